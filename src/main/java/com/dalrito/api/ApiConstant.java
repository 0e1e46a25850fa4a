/*
 * Endpoint paths for the app's server API, plus a process-wide switch between Real and Test modes.
 * Relative "api/..." paths are package-private, while the public paths start at "/spoz/" and some
 * contain segments named like member_id, start_date or language. Several names share one string.
 * The getters pick a path from nowURL, which changes only through setRealAPI and setTestAPI. The
 * Real and Test constants they choose between hold identical strings.
 */
package com.dalrito.api;

public class ApiConstant {
    private enum URLAPI {Real,Test};
    /**
     * Static, so one mode applies to every caller in the process; it is Real at each process
     * start.
     */
    private static URLAPI nowURL = URLAPI.Real;
    static final String API_URL = "/spoz/";
    static final String GET_MEMBER = "api/area_login";
    static final String GET_MEMBER_P = "api/login";
    static final String SET_MEMBER ="api/edit_member";
    public static final String API_URL_Daily_Report = "/spoz/login/member_daily_report/web/start_date/end_date/";
    public static final String API_URL_Daily_Tack_Real = "/spoz/login/member_daily_task/";
    public static final String API_URL_Daily_Tack_Test = "/spoz/login/member_daily_task/";
    public static final String API_URL_HEALTH_Test = "/spoz/login/member_profile/";
    public static final String API_URL_HEALTH = "/spoz/login/member_profile/";
    public static final String API_URL_WEB_LOGIN = "/spoz/app/area_index/soda/";
    public static final String API_URL_WEB_LOGIN_P = "/spoz/app/index/soda/";
    public static final String API_URL_WEB_LOGIN_Test_P = "/spoz/app/index/soda/";
    public static final String API_URL_LOGIN = "https://service.example/spoz/api/area_login";
    static final String GetAITrainingRecords = "api/get_ai_training_day";
    static final String SetAITrainingRecords = "api/set_ai_training_day";
    static final String SET_AI_OFFLINE_COURSE = "api/set_ai_offline_course";
    public static final String Check_The_Test_Record_URL = "/spoz/ai_app/member_inspection_record/member_id/tw";
    public static final String Expert_Record_URL = "/spoz/ai_app/member_dementia_new_report/member_id/app_name/dementia/language";
    static final String GetMemberService = "api/get_member_service";
    static final String SET_BILLING_CONTRACT = "api/set_contract";
    static final String GET_BILLING_CONTRACT = "api/get_iap_processed_order";
    public static final String DailyLogin = "/spoz/login";
    static final String GET_GMAIL_CAN_BUY = "api/get_isBindOtherEmail";

    static final String GET_REPLY_TIME = "api/reply_timestamps";


    // 測驗
    static final String GET_DETECTION_TRAINING_UPLOAD = "api/get_detection_training_upload";
    static final String SET_DETECTION_TRAINING_UPLOAD = "api/set_detection_training_upload";
    static final String GET_AI_OFFLINE_COURSE = "api/get_ai_offline_course";
    static final String GET_DETECTION_STATUS = "api/get_detection_status";

    // 訓練
    static final String GET_TRAINING_CHART = "api/get_training_chart";

    // 版本資訊
    static final String GET_APP_IDENTIFIER = "api/get_app_identifier";
    static final String GET_APP_VERSION = "api/get_app_version";

    // 更新時間戳
    static final String GET_UPDATE_TIME = "api/reply_timestamps";

    static final String GET_API_VERSION = "api/get_api_version";
    static final String GET_TRAINING_RECORDS = "api/get_training_records";
    static final String SET_TRAINING_RECORDS = "api/set_training_records";
    static final String SET_TRAINING_DETAILS = "api/set_training_details";
    // 模組運動紀錄
    static final String GET_WORKOUTS_RECORDS = "api/get_training_records";
    static final String SET_WORKOUTS_RECORDS = "api/set_training_records";
    static final String Set_Training_Records = "api/set_training_records";
    public static void setRealAPI(){
        nowURL = URLAPI.Real;

    }
    public static void setTestAPI(){

        nowURL = URLAPI.Test;

    }
    /**
     * Maps the mode to a number: Real gives 0 and Test gives 1; the default branch also yields 1.
     */
    public static int getNowAPIType(){
        switch (nowURL){
            case Real:
                return 0;
            case Test:
            default:
                return 1;
        }
    }

    /**
     * Both modes return the same path, since the two constants hold the same string;
     * getHealthPostURL below behaves likewise.
     */
    public static String getDailyTackURL(){
        switch (nowURL){
            case Real:
                return API_URL_Daily_Tack_Real;
            case Test:
            default:
                return API_URL_Daily_Tack_Test;
        }

    }

    public static String getHealthPostURL(){
        switch (nowURL){
            case Real:
                return API_URL_HEALTH;
            case Test:
            default:
                return API_URL_HEALTH_Test;
        }



    }
    /**
     * Every case, Test included, returns the person login path, so the mode has no effect here.
     */
    public static String getPersonLogin(){
        switch (nowURL){
            case Test:
            case Real:
            default:
                return API_URL_WEB_LOGIN_P;
        }


    }


}
