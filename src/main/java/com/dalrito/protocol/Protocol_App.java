/*
 * Keeps a shared queue of outgoing comma-separated hex frames (B3, a command byte, eight data
 * bytes and a one-byte checksum). A background AsyncTask loop resends the head of that queue
 * through Variable.im_Service every miFrequency milliseconds until a matching reply removes it.
 * The Send_ methods build frames, append checksums and enqueue them, most of them through
 * checkInstruction, which accepts frames only in INIT or COMM mode. Receive reassembles fragments,
 * splits glued frames, verifies the checksum, removes the acknowledged head, moves ProtocolMode (a
 * 0D reply to COMM, 1D to END) and pushes strings to Variable.NowActivity. A ProcessInterrupt
 * posted on the Timer handler switches to TimeOut if no reply cancels it; the loop then closes and
 * has to be restarted through executeFlowTimerTask.
 */
package com.dalrito.protocol;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrito.im.IM_Service;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static members are shared by every instance; constructing another instance replaces the queue
 * and the Timer handler they all use.
 */
public class Protocol_App {
    public final static String TAG = "Protocol_App";
    public static Handler FlowTimer;
    /**
     * Pause in milliseconds between two sends of the loop: 150 from InitParameter and
     * setGeneralMode, 300 from setPKMode.
     */
    public static long miFrequency;//發送評率
    public static Handler Timer;
    /**
     * Set true only by Send_1A and reset to false by InitParameter.
     */
    public static boolean isCorrectBreak;
    /**
     * Written both by caller-thread code and by the background loop; it gates checkInstruction and
     * decides what each loop pass does.
     */
    public PTC ProtocolMode; //發訊模式
    /**
     * Index 0 is the frame currently being resent; it leaves the queue only when a reply
     * acknowledges it, on a 1D reply, or when the queue is cleared.
     */
    public static ArrayList<String> SendMessagArray; //發送訊息陣列
    public int searchString1;
    /**
     * Set back to null by Send2D.run once its frame has been queued.
     */
    public Send2D send2D;
    /**
     * Buffers partial frames between Receive calls until eleven fields are present.
     */
    public String Strss = "";//儲存要parsing的字串
    /**
     * Delay of each ProcessInterrupt in milliseconds; InitParameter sets it to
     * countdownInBluetooth.
     */
    public static int dieCountdown; //APP通訊逾時毫秒數
    public static int countdownInBluetooth = 10000;
    public static int countdownInMain = 5000;
    public boolean reConnect = false;

    /**
     * Send intervals in milliseconds for PK and general mode.
     */
    private final int FrequencyPK = 300;
    private final int FrequencyGeneral = 150;
    private int ProcessFlowCounter = 0;
    /**
     * While true, a pending ProcessInterrupt that fires does nothing; acknowledged replies and END
     * set it, and the loop clears it when it posts a new timer.
     */
    private static boolean ProcessInterruptReset;
    /**
     * The pending timeout, or null when none is pending.
     */
    private ProcessInterrupt processInterrupt = null;
    /**
     * Both handlers bind to the Looper of the constructing thread, so this must run on a thread
     * that has one. The queue is created before InitParameter because ClearData empties it.
     */
    public Protocol_App() {
        Timer = new Handler();
        flowTimerHandler = new Handler();
        SendMessagArray = new ArrayList<String>();
        InitParameter();
    }
    /**
     * Performs one pass of the step that FlowTimerTask repeats. Afterwards it starts the existing
     * task if that task is closed and the mode is still INIT or COMM.
     */
    private final Runnable ProcessFlow = new Runnable() {

        public void run() {
            // Any connectStatus above 1 forces END before the switch, here and in the loop.
            if (IM_Service.connectStatus > 1) {
                ProtocolMode = PTC.PROTOCOL_END;
            }
            switch (ProtocolMode) {
                case PROTOCOL_INIT:
                case PROTOCOL_COMM:
                    if (SendMessagArray.size() > 0) {
                        if (processInterrupt == null) {
                            if (Variable.DEBUG_MODE)
                                Log.d(TAG, "processInterrupt is new");
                            Timer.postDelayed(processInterrupt = new ProcessInterrupt(), dieCountdown);
                        }
                        String msg = "";
                        try {
                            if (SendMessagArray != null && !SendMessagArray.isEmpty()) {
                                if (SendMessagArray != null && !SendMessagArray.isEmpty()) {
                                    if(SendMessagArray != null && !SendMessagArray.isEmpty()) {
                                        if (SendMessagArray != null && !SendMessagArray.isEmpty() && SendMessagArray.size() > 0) {
                                            msg = SendMessagArray.get(0);
                                        }
                                    }
                                }
                            }
                            if (Variable.DEBUG_MODE)
                                Log.d(TAG, "msg length=" + msg.length());
                            // If the queue emptied after the size check, msg is still empty and
                            // the pass ends here as well.
                            if (msg.length() < 4) {
                                if (Variable.DEBUG_MODE)
                                    Log.d(TAG, "msg length=" + msg.length());
                                return;
                            }
                        } catch (Exception e) {
                            if (Variable.DEBUG_MODE)
                                Log.e(TAG, "msg.length() error:" + e.getMessage().toString());
                            return;
                        }
                        // This follows the same every-other-pass rule for 3-family frames that the
                        // loop uses.
                        if (msg.charAt(3) == '3') {
                            if (!Variable.GetMsgFlag) {
                                Variable.GetMsgFlag = true;
                                SendMessage(msg);
                            } else {
                                Variable.GetMsgFlag = false;
                            }
                        } else {
                            SendMessage(msg);
                        }
                    }
                    break;


                case PROTOCOL_TimeOut:
                    if (Variable.DEBUG_MODE)
                        Log.d(TAG, "Get PROTOCOL_TimeOut Message");
                    // TimeOut and END both stop the loop and clear the queue; only END also
                    // cancels the pending timeout.
                    flowTimerTask.setCloseApp();
                    Variable.NowActivity.UpdatedInterface("TimeOut");
                    SendMessagArray.clear();
                    break;
                case PROTOCOL_END:
                    flowTimerTask.setCloseApp();
                    Variable.NowActivity.UpdatedInterface("ConnectionEND");
                    ProcessInterruptReset = true;
                    Timer.removeCallbacks(processInterrupt);
                    processInterrupt = null;
                    SendMessagArray.clear();
                    break;
                case PROTOCOL_ERROR:
                    break;

                default:
                    break;

            }
            if (ProtocolMode == PTC.PROTOCOL_INIT ||ProtocolMode == PTC.PROTOCOL_COMM) {
                if(flowTimerTask.getCloseApp()) {
                    flowTimerTask.execute(0);
                }
            }
        }
    };

    /**
     * Restores the defaults. Because the mode is OPEN when ClearData runs, the queue is emptied
     * too.
     */
    public void InitParameter() {
        miFrequency = FrequencyGeneral;
        dieCountdown = countdownInBluetooth;
        isCorrectBreak = false;
        ProtocolMode = PTC.PROTOCOL_OPEN;
        ClearData();
    }


    // PK模式發送頻率
    public void setPKMode() {
        // Takes effect at the loop's next sleep, since doInBackground reads miFrequency on every
        // pass.
        miFrequency = FrequencyPK;
    }
    // 一般模式發送頻率
    public void setGeneralMode() {
        miFrequency = FrequencyGeneral;
    }

    public void setDisConnectCountdown(int countdown) {
        // Read only when a new ProcessInterrupt is posted, so a timeout that is already pending
        // keeps its old delay.
        dieCountdown = countdown;
    }

    /**
     * Starts the handshake: mode INIT, a queued 0A frame and, if the loop is closed, a start after
     * miFrequency ms. ClearData empties the queue only if the mode was OPEN beforehand, so older
     * frames may stay ahead of 0A.
     */
    public void InitTranslationTableNum() {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "InitTranslationTableNum");
        ClearData();
        ProtocolMode = PTC.PROTOCOL_INIT;
        Send_0A();
        if (flowTimerTask.getCloseApp()) {
            flowTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        executeFlowTimerTask();
                    }catch(IllegalStateException error) {
                        // AsyncTask throws IllegalStateException for a task that is running or has
                        // already run; the error is logged and no loop is started.
                        Log.e(TAG, error.getMessage());
                    }
                }
            }, miFrequency);
        }
    }



    /**
     * Works like InitTranslationTableNum, except that forcing OPEN first makes ClearData empty the
     * queue and no 0A frame is queued.
     */
    public void InitReseateTableNumber() {
        ProtocolMode = PTC.PROTOCOL_OPEN;
        ClearData();
        ProtocolMode = PTC.PROTOCOL_INIT;
        if (flowTimerTask.getCloseApp()) {
            flowTimerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeFlowTimerTask();
                }
            }, miFrequency);
        }
    }

    /**
     * Starts the send loop. A loop still running is kept. A closing or finished AsyncTask cannot be
     * executed again, so a fresh one is made.
     */
    private void executeFlowTimerTask() {
        if (!flowTimerTask.getCloseApp()) return;
        // IsNeedCreateNew is set once doInBackground returns; a task that has run or been
        // cancelled is no longer PENDING either.
        if (flowTimerTask.getIsNeedCreateNew() || flowTimerTask.getStatus() != AsyncTask.Status.PENDING) {
            flowTimerTask = new FlowTimerTask();
        }
        // Runs on the pool rather than AsyncTask's default serial executor, where this
        // long-running loop would hold up other tasks started with execute.
        flowTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Forcing OPEN makes ClearData empty the queue. The volatile close flag is then seen by the
     * loop at its next while check, after its current sleep.
     */
    public void setCloseAsyncTask() {
        ProtocolMode = PTC.PROTOCOL_OPEN;
        ClearData();
        if((flowTimerTask!=null)&&(!flowTimerTask.getCloseApp())){
            flowTimerTask.setCloseApp();
        }
    }
    /**
     * The parse buffer is always dropped, but the queue is emptied only in OPEN mode, so frames
     * pending in INIT or COMM survive.
     */
    public void ClearData() {
        if (ProtocolMode == PTC.PROTOCOL_OPEN) {
            if (Variable.DEBUG_MODE)
                Log.d(TAG, "1128 ClearData");
            SendMessagArray.removeAll(SendMessagArray);
        }
        searchString1 = -1;
        Strss = "";
    }




    public void OpenProtocolLoop() {
    }

    /**
     * Logs the frame in debug mode and passes it unchanged to Variable.im_Service; the frame stays
     * at the queue head until a reply removes it.
     */
    public void SendMessage(String mSendString) {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "App:" + mSendString);
        Variable.im_Service.SendMessage(mSendString);
    }

    /**
     * Bound to the constructing thread's Looper; used only to delay the start of the loop.
     */
    private static Handler flowTimerHandler;
    /**
     * Starts in the closed state. executeFlowTimerTask replaces it after it has run, because an
     * AsyncTask can execute only once.
     */
    private FlowTimerTask flowTimerTask = new FlowTimerTask();

    /**
     * Timeout that fires dieCountdown ms after the first unanswered send, on the thread that owns
     * Timer.
     */
    private class ProcessInterrupt implements Runnable {

        /**
         * The constructor runs before the new object is assigned to processInterrupt, so the field
         * still holds the previous value here. With an empty queue it cancels that value and
         * clears the reset flag.
         */
        public ProcessInterrupt() {
            if (Variable.DEBUG_MODE)
                Log.d(TAG, "ProcessInterrupt");
            if (SendMessagArray.size() < 1) {
                Timer.removeCallbacks(processInterrupt);
                processInterrupt = null;
                ProcessInterruptReset = false;
            }
        }

        @Override
        public void run() {
            // Once ProcessInterruptReset is set by a reply or END, a fired timer does nothing.
            // The loop clears it each time it posts a new timer.
            if (ProcessInterruptReset)
                return;
            if (Variable.DEBUG_MODE)
                Log.d(TAG, "3秒無回應 該斷線了");
            // The loop sees TimeOut on its next pass, closes itself and posts a TimeOut message to
            // myHandler.
            ProtocolMode = PTC.PROTOCOL_TimeOut;
            processInterrupt = null;
            // On the Bluetooth, Login and Logo pages the UI is not told, and the queue is left for
            // the loop's TimeOut branch to clear.
            if (Variable.NextPage != Variable.Page.BluetoothActivity && Variable.NextPage != Variable.Page.LoginActivity && Variable.NextPage != Variable.Page.LogoActivity) {
                Variable.NowActivity.UpdatedInterface("TimeOut");
                SendMessagArray.clear();
            }
        }
    }

    /**
     * Synchronized on this instance, the same lock the loop holds while reading the queue head.
     * The recursive calls for split frames re-enter the lock.
     */
    public synchronized void Receive(String mReceiveString) {

        if (Variable.DEBUG_MODE)
            Log.d(TAG, "1210 MCU:" + mReceiveString);

        // An all-zero frame would pass Checksum (sum 0 equals its last field "00"), so it is
        // dropped here.
        if (mReceiveString.equals("00,00,00,00,00,00,00,00,00,00,00")) {
            return;
        }
        if (mReceiveString.split(",").length < 11) {
            // A fragment that starts a frame is stored, and nothing is parsed until more data
            // arrives.
            if (mReceiveString.split(",")[0].equals("B3")) {
                Strss += mReceiveString;
                return;
            } else if (Strss.length() > 0 && mReceiveString.charAt(0) != ',' && Strss.charAt(Strss.length() - 1) != ',') {
                Strss += "," + mReceiveString;
            } else {
                Strss += mReceiveString;
            }
        } else {
            // Eleven or more fields replace any buffered partial data.
            Strss = mReceiveString;
        }
        // Uppercased so the fields compare with the uppercase checksum and command strings.
        Strss = Strss.toUpperCase();
        String[] strAry = Strss.split(",");

        // More than eleven fields means glued frames. ClearData drops the buffer because each
        // piece is fed back through Receive; a field count that is not a multiple of 11 is dropped
        // with it.
        if (strAry.length > 11) {
            if (Variable.DEBUG_MODE)
                Log.d(TAG, "拆:" + Strss);
            ClearData();
            if (strAry.length % 11 == 0) {
                // For example, 22 fields give two frames of eleven.
                int AryLength = strAry.length / 11;
                String[] SealAry = new String[AryLength];
                Arrays.fill(SealAry, "");
                int index = 0;
                for (int i = 0; i < strAry.length; i++) {
                    // B3 marks the start of a frame and restarts the current slot.
                    if (strAry[i].equals("B3")) {
                        SealAry[index] = "";
                    }
                    if(!SealAry[index].equals("")) {
                        SealAry[index] += ",";
                    }
                    SealAry[index] += strAry[i];

                    // 32 characters are 11 two-character fields plus 10 commas, i.e. one complete
                    // frame.
                    if (SealAry[index].length() >= 32) {
                        index += 1;
                        if (index >= AryLength) {
                            break;
                        }
                    }
                }

                for (int i = 0; i < AryLength; i++) {
                    Receive(SealAry[i]);
                }
                return;
            }
        } else if (strAry.length == 11) {
            if (Checksum(strAry)) {
                if (Variable.DEBUG_MODE)
                    Log.d(TAG, "Checksum正確通過:" + Strss + " strAry[1]:" + strAry[1]);
                // A 2D reply is pushed to the UI as "Pat-" plus the data fields (characters 6 to
                // 29). It cancels the timeout but leaves the queue head in place.
                if (strAry[1].equals("2D")) {
                    int tmpLength = 29;
                    if (Strss.length() < tmpLength) {
                        tmpLength = Strss.length();
                        if (Variable.DEBUG_MODE)
                            Log.d(TAG, "Strss length:" + tmpLength);
                    }
                    Variable.NowActivity.UpdatedInterface("Pat-" + Strss.substring(6, tmpLength));
                    ProcessInterruptReset = true;
                    if (processInterrupt != null) {
                        Timer.removeCallbacks(processInterrupt);
                        processInterrupt = null;
                    }
                } else if (strAry[1].equals("1D")) {
                    // The loop runs its END branch on the next pass.
                    ProtocolMode = PTC.PROTOCOL_END;
                    if (SendMessagArray.size() != 0) {
                        SendMessagArray.remove(0);
                    }
                    return;
                } else if (SendMessagArray.size() > 0) {
                    if (Variable.DEBUG_MODE)
                        Log.d(TAG, "1128 SendMessagArray.size()=" + SendMessagArray.size());
                    if (Variable.DEBUG_MODE)
                        Log.d(TAG, "Strss:" + Strss);
                    if (Variable.DEBUG_MODE)
                            Log.d(TAG, "SendMessagArray:" + SendMessagArray.get(0));
                    // A reply matches the head when the first hex digit of its command matches.
                    // For example, head "B3,3A,..." and reply "B3,3D,..." both have '3' at index
                    // 3.
                    if (Strss.charAt(3) == SendMessagArray.get(0).charAt(3)) {
                        // The data bytes must also echo the sent ones, except in a 0D reply, whose
                        // data go to ModuleClass.InitDevice. A mismatch returns and leaves the
                        // head, the timeout and the buffer untouched.
                        if (!Strss.substring(6, 29).equals(SendMessagArray.get(0).substring(6, 29)) && !strAry[1].equals("0D")) {
                            return;
                        }
                        SendMessagArray.remove(0);
                        if (strAry[1].equals("0D")) {
                            ModuleClass.InitDevice(Strss.substring(6, 29));
                            ProtocolMode = PTC.PROTOCOL_COMM;
                            Variable.NowActivity.UpdatedInterface("Connection");
                            // Now that the mode is COMM, Send_3A accepts this all-zero 3A frame.
                            Send_3A("00,00,00,00,00,00,00,00");
                        } else if (strAry[1].equals("3D")) {
                            Variable.NowActivity.UpdatedInterface("Lights");
                            // Clearing the flag lets the next 3-family frame go out on the next
                            // loop pass.
                            Variable.GetMsgFlag = false;
                        } else if (strAry[1].equals("5D")) {

                            // The value that getLongString stored for the last 5A frame becomes
                            // PaserValue.
                            Variable.PaserValue = Variable.TempleValue;
                            if (Variable.DEBUG_MODE)
                                Log.d(TAG, "1204===設定  Variable.PaserValue=" + Variable.PaserValue);
                        }
                    }
                    // Any checksum-valid reply that reaches this point cancels the timeout, even
                    // one whose command digit did not match and left the head queued.
                    ProcessInterruptReset = true;
                    if (processInterrupt != null) {
                        Timer.removeCallbacks(processInterrupt);
                        processInterrupt = null;
                    }
                    OpenProtocolLoop();
                }
            } else {
                if (Variable.DEBUG_MODE)
                    Log.e(TAG, "Checksum錯誤:" + Strss);
            }
            ClearData();
        }
    }

    // B3,0A,00,00,00,00,00,00,00,00.checksum
    public void Send_0A() {
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "Send_0A");

        // Added straight to the queue, bypassing checkInstruction, so it is queued in any mode;
        // its checksum is 0xB3+0x0A = 0xBD.
        String data = "B3,0A,00,00,00,00,00,00,00,00";
        data = getChecksum(data);
        SendMessagArray.add(data);

        OpenProtocolLoop();

    }

    // 既有的斷線
    // B3,1A,00,00,00,00,00,00,00,00.checksum
    public void Send_1A() {
        isCorrectBreak = true;
        String data = "B3,1A,00,00,00,00,00,00,00,00";
        // When this frame reaches the head (its checksummed form ends in CD, 0xB3+0x1A), the loop
        // switches to END, sends it once and then closes.
        checkInstruction(data);
    }

    public void Send_2A(String[] args) {
        if (Variable.DEBUG_MODE)
            Log.d("protocol", "1209 Send_2A ");

        // Overwrites the first two entries of args in place, then joins all entries except the
        // last, dropping the old checksum slot. For example, 11 entries give 10 fields, and
        // checkInstruction appends a new checksum.
        args[0] = "B3";
        args[1] = "2A";
        String tmp = "";
        for (int i = 0; i < args.length - 1; i++) {
            tmp = tmp + args[i];
            if (i < args.length - 2)
                tmp = tmp + ",";
        }
        checkInstruction(tmp);

    }

    // 全部關閉
    public void Send_3A_Close() {
        // Bypasses checkInstruction, so it is queued in any mode and does not displace older 3A
        // frames.
        String data = "B3,3A,00,00,00,00,00,00,00,00";
        data = getChecksum(data);
        SendMessagArray.add(data);
    }


    public void Send_2A_Machine_State() {

        // Queues the same all-zero 3A frame as Send_3A_Close.
        String data = "B3,3A,00,00,00,00,00,00,00,00";
        data = getChecksum(data);
        SendMessagArray.add(data);
    }
    // 開啟與關閉
    public void Send_3A(String args) {

        String Instruction = "B3,3A," + args;
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "Send_3A:" + args);
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "Send_3A:" + Instruction);
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "SendMessagArray size:" + SendMessagArray.size());
        try{
            // Outside INIT and COMM the command is dropped; any exception while queuing is logged
            // and not thrown.
            if(ProtocolMode == PTC.PROTOCOL_COMM || ProtocolMode == PTC.PROTOCOL_INIT) {
                checkInstruction(getChecksum(Instruction));
            }
        }catch(Exception ex){
            if (Variable.DEBUG_MODE)
                Log.e(TAG, "Exception Send_3A error:" + ex.getMessage().toString());
        }
    }

    // 開啟與關閉
    public void Send_3APK(String args) {

        String Instruction = "B3,3A," + args;
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "Send_3A:" + args);
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "Send_3A:" + Instruction);
        if (Variable.DEBUG_MODE)
            Log.e("LuLu", "SendMessagArray size:" + SendMessagArray.size());
        // Unlike Send_3A there is no mode check or exception guard here, but checkInstruction
        // still ignores the frame outside INIT and COMM.
        checkInstruction(getChecksum(Instruction));
    }


    // B3,4A,xx,00,00,00,00,00,00,00

    public void Send_4A(int upid) {

        String Instruction = "B3,4A," + Variable.SetIntegerPlace(upid, 2) + ",00,00,00,00,00,00,00";
        // The frame goes through checkInstruction and is also appended directly to the queue.
        checkInstruction(Instruction);
        SendMessagArray.add(getChecksum(Instruction));

    }

    // B3,5A,xx,xx,xx,xx,xx,xx,xx,xx
    public void Send_5A() {
        // No 5A frame is built unless ProtectFlag is set.
        if (!Variable.ProtectFlag){
            return;
        }
        String Instruction = "B3,5A," + getLongString();
        if (Variable.DEBUG_MODE)
            Log.d(TAG, "1204==========5A command = " + Instruction);
        checkInstruction(Instruction);

    }

    /**
     * Builds eight random lowercase hex bytes joined by commas and keeps the low byte of the sum
     * of bytes 2, 5 and 6 in TempleValue. For example, 0x80, 0x90 and 0x10 sum to 0x120, which is
     * kept as 0x20.
     */
    private String getLongString() {
        String returnString = "";
        int third = 0;
        for (int i = 0; i < 8; i++) {
            int id = (int) (Math.random() * 256);
            returnString += String.format("%02x", id);
            if (i != 7) {
                returnString += ",";
            }
            if ((i==2)||(i==5)||(i==6)) third += id;
        }
        third = third & 0x000000ff;
        Variable.TempleValue =third;

        return returnString;
    }

    /**
     * Parses every field as hex, so a non-hex field throws NumberFormatException. For example,
     * "B3,3A" plus eight "00" fields sums to 0xB3+0x3A = 0xED and gains ",ED".
     */
    public String getChecksum(String mWriteString) {
        String[] strAry = mWriteString.split(",");
        int sum = 0;
        for (String item : strAry) {
            sum += Integer.parseInt(item, 16);
        }

        // Keeps only the low byte, so 0x10D becomes 0x0D.
        sum = sum & 0x000000ff;
        String checksum = Integer.toHexString(sum);
        mWriteString = (mWriteString + "," + checksum).toUpperCase();

        return mWriteString;
    }

    /**
     * Sums every field except the last and compares the result, as two uppercase digits, with the
     * last field.
     */
    public boolean Checksum(String strAry[]) {

        int sum = 0;
        for (int i = 0; i < strAry.length - 1; i++) {
            sum += Integer.parseInt(strAry[i], 16);
        }
        sum = sum & 0x000000ff;
        String checksum = Integer.toHexString(sum);
        checksum = checksum.toUpperCase();
        // Pads a single digit. For example, 0xB3+0x5A = 0x10D masks to 0x0D and is compared as
        // "0D".
        if (checksum.length() == 1) {
            checksum = "0" + checksum;

        }
        if (strAry[strAry.length - 1].equals(checksum)) {
            return true;
        } else {
            return false;
        }
    }

    public void checkInstruction(String mInstruction) {
        // In any mode other than COMM or INIT the call does nothing.
        if (ProtocolMode == PTC.PROTOCOL_COMM || ProtocolMode == PTC.PROTOCOL_INIT) {
            String[] strAry = mInstruction.split(",");
            // 移除佇列中舊的同類3A指令，第一筆(正在送出)保留
            if (SendMessagArray.size() > 1 && strAry[1].equals("3A")) {
                // Walks backwards so each removal does not shift the indices still to visit, and
                // stops before index 0.
                for (int i = SendMessagArray.size() - 1; i > 0; i--) {
                    String[] queued = SendMessagArray.get(i).split(",");
                    if (strAry[1].equals(queued[1])) {
                        SendMessagArray.remove(i);
                    }
                }
            }
            String data = getChecksum(mInstruction);
            SendMessagArray.add(data);
        }
    }

    /**
     * Holds a frame's fields: updata adds deltas to them field by field, and run queues the result
     * through Send_2A.
     */
    public class Send2D implements Runnable {
        public Send2D(String[] send) {
            this.send = send;
        }

        public String[] send;

        @Override
        public void run() {
            Send_2A(send);
            send2D = null;
        }

        /**
         * For each field except the last, adds data[i] to send[i] as hex and pads to two digits,
         * e.g. "01" plus "02" gives "03". It then recomputes the checksum and re-splits, so send
         * ends with a checksum field again; data needs at least send.length - 1 entries.
         */
        public void updata(String[] data) {
            String text = "";
            for (int i = 0; i < send.length - 1; i++) {
                int int1 = Integer.parseInt(send[i], 16);
                int int2 = Integer.parseInt(data[i], 16);
                send[i] = Integer.toHexString(int1 + int2);
                if (send[i].length() < 2) {
                    send[i] = "0" + send[i];
                }
                if (!text.equals("")) {
                    text = text + ",";
                }
                text = text + send[i];
            }
            text = getChecksum(text);
            send = text.split(",");
        }

    }

    /**
     * COMM is entered on a 0D reply. END and TimeOut stop the loop, and myHandler then resets the
     * mode to INIT.
     */
    public enum PTC {
        PROTOCOL_OPEN, PROTOCOL_INIT, PROTOCOL_COMM, PROTOCOL_END, PROTOCOL_TimeOut, PROTOCOL_ERROR
    }

    private class FlowTimerTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * True means the loop is not running; it is volatile because other threads set it while
         * the loop thread reads it.
         */
        private volatile boolean IsCloseApp = true;
        private final int ConnectionEND = 0;
        private final int TimeOut = 1;
        private boolean IsNeedCreateNew = false;
        private Message message;

        public boolean getIsNeedCreateNew() {
            return IsNeedCreateNew;
        }

        private FlowTimerTask() {
        }

        @Override
        protected void onPreExecute() {
            // Runs on the calling thread before doInBackground, so getCloseApp reports the loop as
            // running as soon as executeOnExecutor returns.
            IsCloseApp = false;
        }

        @Override
        protected Boolean doInBackground(Integer... integers) {
            String msg;
            while (!IsCloseApp) {

                if (IM_Service.connectStatus > 1) {
                    ProtocolMode = PTC.PROTOCOL_END;
                }
                switch (ProtocolMode) {
                    case PROTOCOL_INIT:
                    case PROTOCOL_COMM:
                        if (SendMessagArray.size() > 0) {
                            // Posted only when no timeout is pending, so the countdown runs from
                            // the first unanswered send rather than from each resend. Clearing the
                            // reset flag lets the new timer fire.
                            if (processInterrupt == null) {
                                ProcessInterruptReset = false;
                                Timer.postDelayed(processInterrupt = new ProcessInterrupt(), dieCountdown);
                            }
                            msg = "";
                            // Holds the same lock as Receive, so a reply cannot remove the head
                            // while it is being read.
                            synchronized (Protocol_App.this) {
                            if (SendMessagArray == null || SendMessagArray.isEmpty()) {

                            } else if (SendMessagArray != null && !SendMessagArray.isEmpty() && SendMessagArray.size() > 0) {
                                msg = SendMessagArray.get(0);
                                // The checksummed Send_1A frame switches the mode to END; it is
                                // still sent below, and the loop closes on its next pass.
                                if (msg.contentEquals("B3,1A,00,00,00,00,00,00,00,00,CD")) {
                                    ProtocolMode = PTC.PROTOCOL_END;
                                }
                            }
                            }
                            try {
                                if (Variable.DEBUG_MODE)
                                    Log.d(TAG, "msg length=" + msg.length());
                                if (msg.length() < 4) {
                                    if (Variable.DEBUG_MODE)
                                        Log.d(TAG, "msg length=" + msg.length());
                                    // This break leaves only the switch, so the loop still sleeps
                                    // and tries again.
                                    break;
                                }
                            } catch (Exception e) {
                                if (Variable.DEBUG_MODE)
                                    Log.e(TAG, "msg.length() error:" + e.getMessage().toString());
                                break;
                            }
                            // Frames whose command starts with 3 alternate: with the flag false
                            // they are sent and the flag set, with it true they are skipped and
                            // the flag cleared. They therefore go out every second pass, unless a
                            // 3D reply clears the flag sooner.
                            if (msg.charAt(3) == '3') {
                                if (!Variable.GetMsgFlag) {
                                    Variable.GetMsgFlag = true;
                                    SendMessage(msg);
                                } else {
                                    Variable.GetMsgFlag = false;
                                }
                            } else {
                                SendMessage(msg);
                            }
                        }
                        break;
                    case PROTOCOL_TimeOut:
                        Log.d(TAG, "PROTOCOL_TimeOut");

                        setCloseApp();
                        message = new Message();
                        message.what = TimeOut;
                        // UI work is posted to myHandler, which runs on the Looper of the thread
                        // that created this task, not on the loop thread.
                        myHandler.sendMessage(message);
                        SendMessagArray.clear();
                        break;
                    case PROTOCOL_END:
                        Log.d(TAG, "PROTOCOL_END");
                        setCloseApp();
                        message = new Message();
                        message.what = ConnectionEND;
                        myHandler.sendMessage(message);
                        ProcessInterruptReset = true;
                        Timer.removeCallbacks(processInterrupt);
                        processInterrupt = null;
                        SendMessagArray.clear();
                        break;
                }
                // INIT and COMM poll every miFrequency ms (150 or 300); the other modes poll once
                // per second.
                if (ProtocolMode == PTC.PROTOCOL_INIT || ProtocolMode == PTC.PROTOCOL_COMM) {
                    try {
                        Thread.sleep(miFrequency);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Set here as well as in onPostExecute, because a cancelled task gets onCancelled
            // instead of onPostExecute.
            IsNeedCreateNew = true;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(aBoolean);
            IsNeedCreateNew = true;
        }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");
            super.onCancelled();
        }

        public void setCloseApp() {
            IsCloseApp = true;
        }

        public boolean getCloseApp() {
            return IsCloseApp;
        }

        /**
         * Created with the no-argument Handler constructor, so it uses the Looper of the thread
         * that constructs the task.
         */
        private Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);//调用父类的方法
                switch (msg.what) {
                    case ConnectionEND:
                        Variable.NowActivity.UpdatedInterface("ConnectionEND");
                        // cancel(true) interrupts the loop thread if it is still sleeping; the
                        // interruption is caught and the loop exits because its flag is already
                        // set. The mode goes back to INIT so checkInstruction accepts frames
                        // again, but the loop stays closed until executeFlowTimerTask starts a new
                        // task.
                        flowTimerTask.cancel(true);
                        ProtocolMode = PTC.PROTOCOL_INIT;
                        break;
                    case TimeOut:
                        Variable.NowActivity.UpdatedInterface("TimeOut");
                        flowTimerTask.cancel(true);
                        ProtocolMode = PTC.PROTOCOL_INIT;
                        break;
                }
            }
        };
    }
}
