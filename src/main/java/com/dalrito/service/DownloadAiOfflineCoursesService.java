/*
 * An IntentService that runs one command per intent, chosen by the "DOING" extra: fetch and store
 * per-member offline course files, load today's course for the current user, upload offline course
 * records, or fetch and then upload. When the stored next-call time has passed, the fetch path
 * asks the API for a list of course file paths and records it in CoursePathCSVDB. It then
 * downloads each due file and parses it into fourteenDayCourseDB through
 * FourteenDayCourseWriteSQL. Every settled item counts down waitDownloadCount, and reaching zero
 * pushes the next-call time 14 days ahead. onHandleIntent sets savePath, mConfig and now_app_name
 * before any other method reads them.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.CoursePathCSVData;
import com.dalrito.data.DailyData;
import com.dalrito.data.FourteenDayCourseData;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.util.DownloadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadAiOfflineCoursesService extends IntentService {
    private String TAG = "DownloadAiOfflineCourses";
    private Config mConfig;

    /**
     * Items still to fetch: replaced by the API result or by the database query, and cleared in
     * FourteenDayCourseWriteSQL's finally block.
     */
    private ArrayList<CoursePathCSVData> waitDownloadItem = new ArrayList<>();
    /**
     * Countdown of unsettled items; set to the list size before downloads start and lowered by
     * setOneDownloadDone.
     */
    private int waitDownloadCount = 0;
    private String appPageName = "com.soda.health";
    /**
     * Default root, used below Android 10; onHandleIntent replaces it with the app-specific
     * external files directory on Android 10 and later.
     */
    private String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();    // 取得根目錄路徑
    /**
     * Appended to the root, so on Android 10 and later this "/Android/data/..." chain nests inside
     * the app's own files directory.
     */
    private String path = "/Android/data/" + appPageName + "/files/OfflineCourses/";
    private String savePath;
    private String now_app_name = "";

    /**
     * Set only in setDownloadCourse's success callback, from the value just written to mConfig; on
     * the resume path through setCheckCourseDownloadState it keeps its initial 0.
     */
    private long nextUpdateTimestamps = 0;
    
    public DownloadAiOfflineCoursesService(){
        super("DownloadAiOfflineCourses");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // The caller must supply this extra; one of four command words selects a branch below, and
        // any other word does nothing.
        String dataString_ = workIntent.getStringExtra("DOING");

        // From Android 10 on, the app-specific external directory is used as the root in place of
        // the shared storage root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            SDCardRoot = getExternalFilesDir(null).getAbsolutePath();
        }

        // The last folder is the decrypted community name; buildPathCheck only creates folders
        // down to OfflineCourses, not this one.
        savePath = SDCardRoot + path + ApiEncrypt.decryptData(Variable.NowSystem.community_name);
        mConfig = Config.getInstance(this);
        // The boolean result is not used here; the call only makes sure the parent folders exist.
        buildPathCheck();

        // ProtectMode 0 selects "soda" and any other value selects "me-soda"; this name is sent to
        // the API and matched against "app_name" in the course files.
        if(Variable.ProtectMode == 0) now_app_name = "soda";
        else now_app_name = "me-soda";

        if(dataString_.contentEquals("download")){
            if(getNeedDownloadNewestCourse() == true){
                setDownloadCourse(now_app_name);
                // readUserCourse later passes this flag to getTodayOfflineCourse; the "readItem"
                // branch sets it to false before reading.
                mConfig.setLastOfflineDays(true);
            }else {
                //確定是否還有項目等待下載
                setCheckCourseDownloadState();
            }
        }else if(dataString_.contentEquals("readItem")){
            // Must run before readUserCourse, which reads this flag back through mConfig.
            mConfig.setLastOfflineDays(false);
            readUserCourse(now_app_name);
        }else if(dataString_.contentEquals("uploadItem")){
            setUploadOfflineCourse(now_app_name);
        }else if(dataString_.contentEquals("DownloadAndUpload")){
            if(getNeedDownloadNewestCourse() == true){
                setDownloadCourse(now_app_name);
                mConfig.setLastOfflineDays(true);
            }else {
                //確定是否還有項目等待下載
                setCheckCourseDownloadState();
            }

            // The upload runs whether or not a download was started in the branch above.
            setUploadOfflineCourse(now_app_name);
        }
    }

    /**
     * Creates the three nested folders in order, and needRecheck ends as the result of the last
     * mkdirs that ran. If all three already exist it returns false.
     */
    private boolean buildPathCheck(){
        boolean needRecheck = false;

        File dataDir = new File(SDCardRoot + "/Android/data/" + appPageName);
        if(!dataDir.exists()) needRecheck = dataDir.mkdirs();

        File filesDir =  new File(SDCardRoot + "/Android/data/" + appPageName + "/files");
        if(!filesDir.exists()) needRecheck = filesDir.mkdirs();

        File pathDir =  new File(SDCardRoot + "/Android/data/" + appPageName + "/files/OfflineCourses");

        if(!pathDir.exists()) needRecheck = pathDir.mkdirs();

        return needRecheck;
    }

    /**
     * Asks the API for the list of course file paths for app_name. On failure it only logs, so the
     * stored next-call time stays where it was and the next "download" command tries again.
     */
    public void setDownloadCourse(String app_name){

        if(Variable.DEBUG_MODE) Log.d("202108", "DownloadCourse");

        ApiConnection.getAiOfflineCourse(this, app_name, new ApiConnection.OnGetAiOfflineCourse() {
            @Override
            public void onRequestSuccess(ArrayList<CoursePathCSVData> waitDownloadItem_) {

                if(Variable.DEBUG_MODE) Log.d("202108", "CoursePathCSVData size : " + waitDownloadItem_.size());

                waitDownloadItem = waitDownloadItem_;
                waitDownloadCount = waitDownloadItem.size();

                // Stamping the next-call time with now keeps getNeedDownloadNewestCourse true on
                // later calls until setOneDownloadDone pushes it 14 days ahead.
                long nextTime = System.currentTimeMillis();
                mConfig.setNextCallDownloadOfflineDays(nextTime);
                nextUpdateTimestamps = mConfig.getNextCallDownloadOfflineDays();
                // Rows are stored with the same timestamp, so setCheckCourseDownloadState can pick
                // up unfinished items if this run does not settle them all.
                Variable.CoursePathCSVDB.insertMultipleData(waitDownloadItem, nextTime);

                // Must come after waitDownloadCount is set, because each settled item lowers that
                // count.
                setDownloadOfflineCourses();
            }

            @Override
            public void onRequestFail(String error) {
                if(Variable.DEBUG_MODE) Log.d("202108", "getAiOfflineCourse fail : " + error);
            }

            @Override
            public void onNetworkOrServerFailed(String error) {
                if(Variable.DEBUG_MODE) Log.d("202108", "getAiOfflineCourse Network fail : " + error);
            }
        });
    }

    /**
     * Resumes unfinished downloads recorded in CoursePathCSVDB. With no rows the count stays 0,
     * nothing is downloaded, and the next-call time is not moved.
     */
    public void setCheckCourseDownloadState(){
        long nowTimestamps = System.currentTimeMillis();
        //確認是否有未下載完的課程內容
        waitDownloadItem = Variable.CoursePathCSVDB.getUnDownloadCourseCSV(nowTimestamps);

        waitDownloadCount = waitDownloadItem.size();

        if(waitDownloadCount > 0){
            // Index 0 is present here because the count was checked to be above zero.
            Log.d("202110", "Member_id decode:" + waitDownloadItem.get(0).getMember_id_decode());
            setDownloadOfflineCourses();
        }
    }

    private boolean getNeedDownloadNewestCourse(){
        long currentTimeMillis = System.currentTimeMillis();
        long record_nextCallDownloadOfflineDays = mConfig.getNextCallDownloadOfflineDays();

        Log.d("202110", "now:" + currentTimeMillis + "  record:" + record_nextCallDownloadOfflineDays);

        // Strictly greater: when the time equals the stored value no download is needed yet. For
        // example, stored 5000 and now 5001 gives true.
        if(currentTimeMillis > record_nextCallDownloadOfflineDays){
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, 14);
            long after14DayTimeMillis = calendar.getTimeInMillis();
            if(Variable.DEBUG_MODE) Log.d("currentTimeMillis", "now:" + currentTimeMillis + "  after:" + after14DayTimeMillis);

            return true;
        }else{
            return false;
        }
    }

    /**
     * Adds 14 calendar days to the current time. Adding to DAY_OF_YEAR rolls over into the next
     * year, so 25 December becomes 8 January.
     */
    private void setDownloadFinishThanUpdateDownloadTime(){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, 14);
        long mTimeInMillis = calendar.getTimeInMillis();
        mConfig.setNextCallDownloadOfflineDays(mTimeInMillis);
    }

    /**
     * Loads today's course for the logged-in member from that member's downloaded file into
     * Parameter.dailyData. When the file exists but holds no entry for today, or fails to parse,
     * the preset course is used instead. A missing file leaves Parameter unchanged.
     */
    public void readUserCourse(String app_name){

        //歸零或新建今日推薦課程資料
        Variable.fourteenDayCourseDB.getTodayOfflineCourse(Variable.UserDB.Member_Code, mConfig.getLastOfflineDays());

        //取得此用戶的課程資料
        boolean HaveData = false;
        // The file has a ".csv" name but its content is parsed as a JSON array. The name is the
        // decrypted member code, matching the name setDownloadOfflineCourses gives each download.
        String filename = ApiEncrypt.decryptData(Variable.UserDB.getMemberCode()) + ".csv";
        File file = new File(savePath + "/" + filename);

        if(file.exists()){
            StringBuilder text = new StringBuilder();

            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();

                String jsStringContent = text.toString();

                JSONArray mjsonArray = new JSONArray(jsStringContent);
                // Only the first top-level element is searched here, while setWriteSQL walks every
                // element.
                JSONObject mJSONObject = mjsonArray.getJSONObject(0);

                JSONArray mJSONArray = mJSONObject.getJSONArray("data");

                for (int j = 0; j < mJSONArray.length(); j++) {
                    mJSONObject = mJSONArray.getJSONObject(j);
                    String mapp_name = mJSONObject.getString("app_name");

                    if(mapp_name.contentEquals(app_name)){
                        JSONArray daily_training_listString = mJSONObject.getJSONArray("daily_training_list");

                        for (int k = 0; k < daily_training_listString.length(); k++) {
                            mJSONObject = daily_training_listString.getJSONObject(k);

                            String daily_date_ymd = mJSONObject.getString("prescription_date");

                            // Dates are compared as plain strings, so the file's format must match
                            // Variable.GatDate() character for character.
                            if(daily_date_ymd.contentEquals(Variable.GatDate())){
                                JSONArray daily_training_data = mJSONObject.getJSONArray("daily_training_data");

                                Gson gson = new Gson();
                                String json = daily_training_data.toString();
                                // The anonymous TypeToken subclass keeps the generic element type,
                                // so Gson builds DailyData objects rather than generic maps.
                                Type listType = new TypeToken<ArrayList<DailyData>>(){}.getType();

                                ArrayList<DailyData> DailyDataList = gson.fromJson(json, listType);

                                Parameter.dailyData = DailyDataList;

                                HaveData = true;

                                break;
                            }
                        }

                    }

                    // Leaves the outer loop too once today's entry is found, because the inner
                    // break only exits the daily loop.
                    if(HaveData) break;
                }
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            } catch (JSONException je) {
                je.printStackTrace();
            }

            // HaveData is set only after Parameter.dailyData is assigned, so a parse error before
            // that point also leads to the preset course.
            if(!HaveData){
                Parameter.setPresetCourse();
            }
        }
    }

    /**
     * Each branch of the loop leads to one setOneDownloadDone call, either directly or from the
     * download callback. The loop runs over a copy because setWriteSQL clears waitDownloadItem
     * while the loop may still be running.
     */
    public void setDownloadOfflineCourses(){
        ArrayList<CoursePathCSVData> downloadCourseCSV = new ArrayList<>(waitDownloadItem);
        // One reference time for the whole pass, so every item is judged against the same moment.
        long waitTime = System.currentTimeMillis();

        for (int i = 0; i < downloadCourseCSV.size(); i++) {
            CoursePathCSVData courseCSV = downloadCourseCSV.get(i);
            if(!courseCSV.getCourse_csv_path().contentEquals("")){

                long nextDownloadTimestamps = Variable.CoursePathCSVDB.getNextUpdateTimestamps(courseCSV.getMember_id_decode());

                // An item is due when its stored time is at or before waitTime. For example,
                // stored 1000 with waitTime 1500 downloads, while stored 2000 is skipped and
                // counted as settled.
                if(nextDownloadTimestamps <= waitTime) {

                    // FourteenDayCourseWriteSQL strips ".csv" from this name to get back the
                    // member code.
                    String file_name = courseCSV.getMember_code_decode() + ".csv";

                    //呼叫此功能完成下載後，將執行其後段功能
                    DownloadUtil.get().downloadOfflineCourses(courseCSV.getCourse_csv_path(), savePath, file_name, courseCSV, new DownloadUtil.OnDownloadOfflineCourseListener() {
                        @Override
                        public void onDownloadSuccess(String filename, CoursePathCSVData thisdownloadcourseCSV) {
                            //進行下載後的CSV檔案內容整理並寫入DB
                            FourteenDayCourseWriteSQL mFourteenDayCourseWriteSQL = new FourteenDayCourseWriteSQL(filename);
                            mFourteenDayCourseWriteSQL.setWriteSQL();

                            // Stamps this member's row with the run's timestamp, so
                            // getUnDownloadCourseCSV can tell it apart from unfinished rows.
                            Variable.CoursePathCSVDB.downloadFinishUpdateTimestamps(thisdownloadcourseCSV.getMember_id_decode(), nextUpdateTimestamps);

                            setOneDownloadDone();
                        }

                        @Override
                        public void onDownloading(int progress, String filename) {
                            //不需處理檔案使否下載完成
                        }

                        @Override
                        public void onDownloadFileSize(long total) {

                        }

                        @Override
                        public void onDownloadFailed() {
                            //不需處理檔案使否下載完成
                            setOneDownloadDone();
                        }
                    });
                } else {
                    setOneDownloadDone();
                }
            } else {
                setOneDownloadDone();
            }
        }
    }

    /**
     * The count starts at the full list size. Each item settled (downloaded, failed, or skipped for
     * an empty path or a later timestamp) takes one off, so the 14-day push happens once every
     * listed item is settled.
     */
    private void setOneDownloadDone(){
        waitDownloadCount = waitDownloadCount - 1;
        // An empty list never reaches this method, because the loop in setDownloadOfflineCourses
        // runs zero times, so the 14-day push does not happen for it.
        if(waitDownloadCount == 0) setDownloadFinishThanUpdateDownloadTime();
    }

    /**
     * An inner class, because it reads the outer savePath, now_app_name and waitDownloadItem.
     */
    public class FourteenDayCourseWriteSQL{

        private String memCode = "";
        private String fileName = "";

        public FourteenDayCourseWriteSQL(String fileName_){
            fileName = fileName_;
            // String.replace removes every ".csv" in the name, not only the trailing one.
            memCode = fileName.replace(".csv", "");
        }

        /**
         * Parses the downloaded file and inserts one FourteenDayCourseData row per kept day for
         * each "data" entry whose app_name matches. The member code is re-encrypted before it is
         * stored.
         */
        public void setWriteSQL(){

            File file = new File(savePath + "/" + fileName);

            if(file.exists()){
                try {
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }
                    br.close();

                    String jsStringContent = text.toString();

                    JSONArray mjsonArray = new JSONArray(jsStringContent);
                    JSONObject mJSONObject;
                    JSONArray mJSONArray;

                    String firstdayData = "";

                    for(int n = 0; n < mjsonArray.length(); n++){
                        mJSONObject = mjsonArray.getJSONObject(n);
                        mJSONArray = mJSONObject.getJSONArray("data");

                        for (int j = 0; j < mJSONArray.length(); j++) {
                            mJSONObject = mJSONArray.getJSONObject(j);
                            String mapp_name = mJSONObject.getString("app_name");
                            // Reset for each "data" entry, so sorting restarts at 1 for each
                            // matching entry.
                            int Training_Sort = 1;

                            if(mapp_name.contentEquals(now_app_name)){
                                JSONArray daily_training_listString = mJSONObject.getJSONArray("daily_training_list");

                                // Keeps at most the last 15 days. With 20 entries start is 5, so k
                                // runs from 5 to 19; with 10 entries start is -5, clamped to 0, so
                                // all 10 are kept.
                                int start = daily_training_listString.length()-1-14;
                                if(start < 0) start = 0;

                                for (int k = start; k < daily_training_listString.length(); k++) {

                                    mJSONObject = daily_training_listString.getJSONObject(k);
                                    String Training_Date = mJSONObject.getString("prescription_date");
                                    JSONArray daily_training_data = mJSONObject.getJSONArray("daily_training_data");
                                    FourteenDayCourseData courseData = new FourteenDayCourseData();

                                    courseData.setTraining_Date(Training_Date);
                                    courseData.setTraining_Sort(Training_Sort);
                                    courseData.setMember_Code(ApiEncrypt.encryptData(memCode));
                                    courseData.setTraining_Content(daily_training_data.toString());

                                    //此部份為紀錄前天的資料用
                                    if(k == start) firstdayData = courseData.getTraining_Content();
                                    else courseData.setPreTraining_Content(firstdayData);

                                    Variable.fourteenDayCourseDB.InsertData(courseData);

                                    Training_Sort = Training_Sort + 1;
                                }

                            }
                        }
                    }
                } catch (FileNotFoundException fe) {
                    fe.printStackTrace();
                } catch (IOException ie) {
                    ie.printStackTrace();
                } catch (JSONException je) {
                    je.printStackTrace();
                } finally {
                    // Cleared whenever the file existed, even after a parse error.
                    // setDownloadOfflineCourses loops over a copy, so its loop goes on.
                    waitDownloadItem.clear();
                }
            }
        }
    }

    /**
     * Sends records not yet uploaded; on success marks them uploaded and calls itself to send any
     * that remain. Recursion stops when none are left, when marking returns false, or on a failed
     * request. A null database makes it return at once.
     */
    private void setUploadOfflineCourse(String app_name) {

        if(Variable.offlineCourseDB == null) return;

        ArrayList needUploadItem = Variable.offlineCourseDB.getUnUploadItem();

        if(needUploadItem.size() > 0){
            ApiConnection.SetAiOfflineCourse(this, app_name, needUploadItem, new ApiConnection.OnSetAiOfflineCourse() {
                @Override
                public void onRequestSuccess() {
                    // Only a true result leads to the next round, so a failed update does not
                    // resend the same items.
                    if(Variable.offlineCourseDB.setUpdateMultipleOfflineCourse(needUploadItem)){
                        setUploadOfflineCourse(app_name);
                    }
                }

                @Override
                public void onRequestFail(String error) {

                }

                @Override
                public void onNetworkOrServerFailed(String error) {

                }
            });
        }
    }
}
