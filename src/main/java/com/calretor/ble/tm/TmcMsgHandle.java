/*
 * Runs multi-step command exchanges with a lock over Bluetooth, keeping all progress in static
 * fields that every operation shares. Each public operation resets that state, registers
 * WorkAction callbacks in workActionList keyed by step name, and sends a first command. Replies
 * arrive through handleTM, which passes each fragment to the callback registered under
 * currworkName. That callback appends the fragment to backAllStr until the buffer reaches an
 * expected length, then reads a hex status byte at a fixed offset and either advances pNo and
 * sends the next step or broadcasts a result Intent. Flows given a list of TmTobeAuthBean entries
 * first send each entry through setAuthData and the startAuth callbacks, then continue from
 * NextCallback.noNext. Because the state is shared, starting a new operation replaces the
 * callbacks and buffers of the one before it.
 */
package com.calretor.ble.tm;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.bean.P01UploadRecord;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.WorkAction;
import com.calretor.gb.R;
import com.calretor.util.MyMMKVLog;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TmcMsgHandle {
    /**
     * Maps a step name to the callback that parses that step's reply. Most operations clear it
     * first, so only the current flow's steps can receive data.
     */
    private static HashMap<String, WorkAction> workActionList = new HashMap<>();
    /**
     * Key used by handleTM to pick the callback for the next incoming fragment. It is set by
     * sendData, by direct assignment before sendTMCmd, or by a callback that moves the flow to its
     * next step.
     */
    private static String currworkName = "";
    /**
     * Two hex characters taken from a successful add-password, add-card or add-finger reply and
     * exposed through getPwdAddNo; the delete and add flows reset it to "" before sending.
     */
    private static String pwdAddNo = "";
    /**
     * Four-character sequence number passed into every command. Each flow restarts it at "0000" or
     * "0001", and TmcCmdBuilder.noAddOne advances it before most follow-up commands.
     */
    private static String pNo = "";
    /**
     * Result of TmcCmdBuilder.getStrUTF8 on a name with width 40; it is passed into the commands
     * that build a lock identifier.
     */
    private static String lockId = "";
    /**
     * Hex text assembled from reply fragments. Each callback appends to it and acts only when the
     * total length equals the expected frame length, so it has to be emptied before each new
     * command, or the next reply would be appended to the old one and never match.
     */
    private static String backAllStr = "";
    /**
     * User id given to addLock and reused by the later steps of that chain.
     */
    private static String userId = "";
    /**
     * Set by addLock and by delDevReset; the reset callback reads it again when it resends.
     */
    private static String AuthUserID = "";
    /**
     * Starts as the addLock argument and is replaced by the 32 hex characters returned by the
     * WORK_GET_PUBKEY step.
     */
    private static String pubKey = "";
    /**
     * Eight hex characters sent with each authenticated command. Every flow starts it at
     * "00000000"; when a reply carries status "06" the code copies a new value from that reply and
     * resends.
     */
    private static String TOKEN = "";
    /**
     * Filled from the WORK_GET_PRIKEY reply (32 hex characters) or by getCardList; the add-card
     * result callback uses it to decrypt the result.
     */
    private static String CommKey = "";
    /**
     * Filled from the WORK_GET_PRIKEY reply and exposed through getSignKey; the other flows take
     * their own SignKey parameter.
     */
    private static String SignKey = "";
    private static String offLineKey = "";//离线密码
    /**
     * Role byte as two hex characters: roleType 0 gives "ff", 1 gives "01", and any other value
     * gives "00".
     */
    private static String mRoleId = "";
    /**
     * One reply byte parsed as hex, so it ranges from 0 to 255; for example "5a" gives 90.
     */
    private static int power = 0;//电量
    /**
     * Eight hex characters copied unchanged from the device-info reply; null until a device-info
     * reply succeeds.
     */
    private static String dhardver = null;//硬件版本
    /**
     * Device-info bytes written as dot-separated pairs; null until a device-info reply succeeds.
     */
    private static String dsoftver = null;//软件版本
    /**
     * Filled by getRecordList and returned directly by the public getRecordList(), so callers see
     * later clears and refills.
     */
    private static List<P01UploadRecord> recordList = new ArrayList<>();//TM上传的记录条目


    //命令名称定义
    public final static String WORK_GET_PUBKEY = "WORK_GET_PUBKEY";//获取公钥
    /**
     * Step names double as workActionList keys and as values of currworkName; a reply reaches a
     * callback only when both strings are equal.
     */
    public final static String WORK_GET_PRIKEY = "WORK_GET_PRIKEY";//获取私钥
    public final static String WORK_SET_ADMIN = "WORK_SET_ADMIN";//设置管理员
    public final static String WORK_SYNC_TIME = "WORK_SYNC_TIME";//同步时间
    public final static String WORK_GET_DEVINFO = "WORK_GET_DEVINFO";//获取设备信息
    public final static String WORK_OPEN_LOCK = "WORK_OPEN_LOCK";//开锁
    public final static String WORK_GET_RECORD_COUNT = "WORK_GET_RECORD_COUNT";//获取记录条数
    public final static String WORK_GET_RECORD = "WORK_GET_RECORD";//获取记录详情
    public final static String WORK_AUTH_ADD = "WORK_AUTH_ADD";//TM授权添加
    public final static String WORK_AUTH_DEL = "WORK_AUTH_DEL";//TM授权删除

    public final static String WORK_ADD_PWD = "WORK_ADD_PWD";//添加密码
    public final static String WORK_DEL_PWD = "WORK_DEL_PWD";//删除密码
    public final static String WORK_CARD_ADD_START = "WORK_CARD_ADD_START";//开始读门卡
    public final static String WORK_CARD_ADD_RESULT = "WORK_CARD_ADD_RESULT";//添加门卡结果
    public final static String WORK_CARD_DEL = "WORK_CARD_DEL";//删除门卡
    public final static String WORK_CARD_LIST = "WORK_CARD_LIST";//获取门卡列表
    public final static String WORK_FINGER_ADD_START = "WORK_FINGER_ADD_START";//开始添加指纹
    public final static String WORK_FINGER_ADD_RESULT = "WORK_FINGER_ADD_RESULT";//返回添加指纹结果
    public final static String WORK_FINGER_DEL = "WORK_FINGER_DEL";//删除指纹
    public final static String WORK_FINGER_LIST = "WORK_CARD_LIST";//获取指纹列表

    /**
     * Step name used only by delDevReset, which registers and sends it.
     */
    public final static String WORK_RESET_DEV = "WORK_RESET_DEV";//删除锁时，重置锁

    /**
     * Broadcast actions. sendBroadcast wraps them in Intents sent through the application context,
     * and some failure paths add a "tm_error_code" extra.
     */
    public final static String TM_GET_VER_SUCCESS = "TM_GET_VER_SUCCESS";//获取设备信息成功
    public final static String TM_GET_VER_FAIL = "TM_GET_VER_FAIL";//获取设备信息失败

    public final static String TM_ADD_PWD_SUCCESS = "TM_ADD_PWD_SUCCESS";//添加密码结果成功
    public final static String TM_ADD_PWD_FAIL = "TM_ADD_PWD_FAIL";//添加密码结果失败
    public final static String TM_ADD_CARD_SUCCESS = "TM_ADD_CARD_SUCCESS";//添加门卡结果成功
    public final static String TM_ADD_CARD_FAIL = "TM_ADD_CARD_FAIL";//添加门卡结果失败

    /**
     * One pair of actions is shared by the password, card and fingerprint delete flows.
     */
    public final static String TM_DEL_ZMK_SUCCESS = "TM_DEL_ZMK_SUCCESS";//删除密码/门卡/指纹成功
    public final static String TM_DEL_ZMK_FAIL = "TM_DEL_ZMK_FAIL";//删除密码/门卡/指纹失败

    public final static String TM_ADD_FINGER_SUCCESS = "TM_ADD_FINGER_SUCCESS";//添加指纹成功
    public final static String TM_ADD_FINGER_FAIL = "TM_ADD_FINGER_FAIL";//添加指纹失败


    public final static String TM_ADD_LOCK_SUCCESS = "TM_ADD_LOCK_SUCCESS";//添加锁成功
    public final static String TM_ADD_LOCK_FAIL = "TM_ADD_LOCK_FAIL";//添加锁失败

    public final static String TM_AUTH_SUCCESS = "TM_AUTH_SUCCESS";//授权成功
    public final static String TM_AUTH_FAIL = "TM_AUTH_FAIL";// 授权失败

    public final static String TM_OPEN_LOCK_SUCCESS = "TM_OPEN_LOCK_SUCCESS";//开锁成功
    public final static String TM_OPEN_LOCK_FAIL = "TM_OPEN_LOCK_FAIL";//开锁失败

    /**
     * Sent both when records were parsed and, in readRecord, when the lock reports zero records.
     */
    public final static String TM_RECORD_GET = "TM_RECORD_GET";// 获取记录成功

    public final static String TM_SY_TIME_SUCCESS = "TM_SY_TIME_SUCCESS";//同步时间成功
    public final static String TM_SY_TIME_FAIL = "TM_SY_TIME_FAIL";//同步时间失败

    public final static String TM_RESET_LOCK_SUCCESS = "TM_RESET_LOCK_SUCCESS";//删除锁，重置锁成功
    public final static String TM_RESET_LOCK_FAIL = "TM_RESET_LOCK_FAIL";//删除锁，重置锁失败
    /**
     * Sent after the card-read start succeeds; at that point currworkName already points at
     * WORK_CARD_ADD_RESULT, so the later result reply goes to that callback.
     */
    public final static String TM_ADD_CARD_RE_CONNECT = "TM_ADD_CARD_RE_CONNECT";//门卡添加启动，需要重新连接


    public static void init() {

    }

    /**
     * 统一接收蓝牙返回的数据
     */
    public static void handleTM(String TMResult, byte[] sourceData) {
        // Every reply fragment enters here, and the callback decides whether the buffered frame is
        // complete.
        Logger.d("handleSB 指令返回：" + currworkName + "========" + TMResult);
        WorkAction workAction = workActionList.get(currworkName);
        // With no callback under currworkName (for example after a clear, or a name never
        // registered), the fragment is only logged and backAllStr is left unchanged.
        if (workAction != null) {
            workAction.workCallback(currworkName, TMResult, sourceData);
        } else {
            Logger.d("=====currworkName 为空");
        }
    }

    /**
     * Pairs a step name with its command so the reply is routed to that step's callback.
     */
    public static void sendData(String workName, byte[] sendstr) {
        // Set before the send so that a reply arriving through handleTM already finds the new
        // step.
        currworkName = workName;
        BluetoothService.getInstance().sendTMCmd(sendstr);
    }

    /**
     * 重置锁
     */
    public static void resetDev(String devName) {
        //重置获取公钥
        byte[] publicKey = TmcCmdBuilder.getPublicKey(pNo, lockId);//获取锁公钥
        // Registers no callback and reuses whatever pNo and lockId are current, so the
        // WORK_GET_PUBKEY reply is parsed only if addLock's callbacks are still in workActionList.
        String workName = "WORK_GET_PUBKEY";
        sendData(workName, publicKey);
        backAllStr = "";
    }

    /**
     * 添加锁的过程指令回复
     * 获取公钥指令
     * 获取私钥指令
     * 设置启用管理员指令
     * 同步时间指令
     * 获取锁信息指令
     */
    public static void addLock(String devName, String pwd, String userId, String AuthUserID, String pubKey) {
        // Prepares the five-step chain pubkey → prikey → set admin → sync time → device info.
        // Nothing is sent here; the chain starts when a WORK_GET_PUBKEY command goes out, as
        // resetDev sends using the pNo and lockId set below.
        workActionList.clear();
        backAllStr = "";
        CommKey = "";
        SignKey = "";
        // Stored in static fields because the callbacks registered below read them later, when the
        // replies arrive.
        TmcMsgHandle.userId = userId;
        TmcMsgHandle.AuthUserID = AuthUserID;
        TmcMsgHandle.pubKey = pubKey;
        lockId = TmcCmdBuilder.getStrUTF8(devName, 40);
        // Every successful step advances this with noAddOne before the next command, so each
        // command in the chain carries the next sequence number.
        pNo = "0000";//pNo
        // Stays at zeros unless the set-admin reply carries status "06".
        TOKEN = "00000000";

        //组装获取公钥返回
        workActionList.put("WORK_GET_PUBKEY", new WorkAction("WORK_GET_PUBKEY", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Fragments accumulate until the frame is exactly 66 characters. Shorter lengths
                // fall through both branches and the callback waits for more data.
                backAllStr = backAllStr + data;
                Logger.d("=====获取公钥:len=" + backAllStr.length());
                Logger.d("=====获取公钥: " + backAllStr);
                // Status byte sits at characters 28–30; "00" means success, and the key is the 32
                // hex characters from 30 to 62.
                if (backAllStr.length() == 66 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取公钥成功");
                    TmcMsgHandle.pubKey = backAllStr.substring(30, 62);
                    // Advanced before building the next command so the prikey request carries the
                    // next sequence number.
                    pNo = TmcCmdBuilder.noAddOne(pNo);
                    Logger.d("=====pubkey:" + TmcMsgHandle.pubKey);
                    Logger.d("=====序号=" + pNo);
                    workName = "WORK_GET_PRIKEY";
                    byte[] sb = TmcCmdBuilder.getPrivateKey(pNo, lockId, TmcMsgHandle.userId, TmcMsgHandle.pubKey);//获取私钥
                    sendData(workName, sb);
                    // Emptied after sending so the prikey reply starts from an empty buffer.
                    backAllStr = "";
                } else if (backAllStr.length() == 66 && !backAllStr.substring(28, 30).equals("00")) {
                    // Failure broadcasts carry no error code here, and the chain stops because no
                    // next command is sent.
                    Logger.d("=====获取公钥失败");
                    sendBroadcast(TM_ADD_LOCK_FAIL);
                }

            }
        });

        //组装获取私钥返回
        workActionList.put("WORK_GET_PRIKEY", new WorkAction("WORK_GET_PRIKEY", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // The prikey reply is complete at 98 characters, with the status again at 28–30.
                backAllStr = backAllStr + data;
                Logger.d("=====获取私钥:len=" + backAllStr.length());
                if (backAllStr.length() == 98 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取私钥成功");
                    // Two 32-character fields follow the status: CommKey at 30–62 and SignKey at
                    // 62–94.
                    CommKey = backAllStr.substring(30, 62);
                    SignKey = backAllStr.substring(62, 94);
                    pNo = TmcCmdBuilder.noAddOne(pNo);
                    Logger.d("=====获取私钥TOKEN==" + TOKEN);
                    // pwd comes from addLock's parameter and TOKEN is still the starting zeros on
                    // this first set-admin attempt.
                    workName = "WORK_SET_ADMIN";
                    //设置启用管理员
                    byte[] sb = TmcCmdBuilder.authAdmin(pNo, pwd, lockId, TmcMsgHandle.userId, TOKEN, TmcMsgHandle.pubKey);//授权启用管理员
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 98 && !backAllStr.substring(28, 30).equals("00")) {
                    // The raw status byte is turned into readable text by getTmErrorCode and
                    // attached to the failure Intent.
                    String result = backAllStr.substring(28, 30);
                    Logger.d("=====获取私钥失败:" + result);
                    Intent intent = new Intent(TM_ADD_LOCK_FAIL);
                    intent.putExtra("tm_error_code", getTmErrorCode(result));
                    sendBroadcast(intent);
                }
            }
        });


        //组装设置启用管理员返回
        workActionList.put("WORK_SET_ADMIN", new WorkAction("WORK_SET_ADMIN", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Set-admin replies have two sizes: 132 characters on success and 122 characters
                // on failure, both with the status at 116–118.
                backAllStr = backAllStr + data;
                Logger.d("=====设置管理员:len=" + backAllStr.length());
                Logger.d("=====设置管理员: " + backAllStr);
                if (backAllStr.length() == 132 && backAllStr.substring(116, 118).equals("00")) {
                    Logger.d("=====设置管理员成功： " + backAllStr);
                    Logger.d("=====开始同步时间");
                    // Characters 120–128 (eight hex characters) go through getOffLinePwd, and the
                    // result is exposed via getOffLineKey.
                    offLineKey = TmcCmdBuilder.getOffLinePwd(backAllStr.substring(120, 128));//离线密码
                    // Only the success path advances pNo; the "06" retry below resends with the
                    // same sequence number.
                    pNo = TmcCmdBuilder.noAddOne(pNo);
                    workName = "WORK_SYNC_TIME";
                    byte[] sb = TmcCmdBuilder.syncTime(pNo, lockId, TmcMsgHandle.userId);//开始同步时间
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 122 && backAllStr.substring(116, 118).equals("06")) {//06鉴权失败，重发
                    // On status "06" the code takes the new TOKEN from characters 108–116 of the
                    // 122-character reply and rebuilds the same set-admin command with it.
                    Logger.d("=====06鉴权失败，重发");
                    TOKEN = backAllStr.substring(108, 116);
                    workName = "WORK_SET_ADMIN";
                    byte[] sb = TmcCmdBuilder.authAdmin(pNo, pwd, lockId, TmcMsgHandle.userId, TOKEN, TmcMsgHandle.pubKey);//授权启用管理员
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 122 && !backAllStr.substring(116, 118).equals("00")) {
                    // Any other status in a 122-character reply ends the chain with a mapped error
                    // code.
                    String result = backAllStr.substring(116, 118);
                    Logger.d("=====设置管理员失败：" + result);
                    Intent intent = new Intent(TM_ADD_LOCK_FAIL);
                    intent.putExtra("tm_error_code", getTmErrorCode(result));
                    sendBroadcast(intent);
                }
            }
        });

        //组装同步时间返回
        workActionList.put("WORK_SYNC_TIME", new WorkAction("WORK_SYNC_TIME", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // A sync-time reply is complete at 34 characters, with the status at 28–30.
                backAllStr = backAllStr + data;
                Logger.d("=====同步时间:len=" + backAllStr.length());
                Logger.d("=====同步时间: " + backAllStr);
                if (backAllStr.length() == 34 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间成功： " + backAllStr);
                    // After time sync the chain asks for device info under the next sequence
                    // number.
                    pNo = TmcCmdBuilder.noAddOne(pNo);
                    //开始获取锁信息
                    workName = "WORK_GET_DEVINFO";
                    byte[] sb = TmcCmdBuilder.getDeviceInfo(pNo, lockId, TmcMsgHandle.userId);//获取锁信息
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 34 && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间失败");
                    sendBroadcast(TM_ADD_LOCK_FAIL);
                }
            }
        });

        //组装获取锁信息返回
        workActionList.put("WORK_GET_DEVINFO", new WorkAction("WORK_GET_DEVINFO", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // A device-info reply is complete at 164 characters.
                backAllStr = backAllStr + data;
                Logger.d("=====获取锁信息:len=" + backAllStr.length());
                Logger.d("=====获取锁信息: " + backAllStr);
                // Layout used below: software version at 30–38, power at 38–40, hardware version
                // at 152–160.
                if (backAllStr.length() == 164 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取锁信息成功： " + backAllStr);
                    // Parses one hex byte, for example "64" → 100.
                    power = Integer.parseInt(backAllStr.substring(38, 40), 16);
                    dsoftver = backAllStr.substring(30, 38);//软件版本
                    dsoftver = dsoftver.replaceAll("(.{2})", ".$1").substring(1);
                    dhardver = backAllStr.substring(152, 160); //硬件版本
                    // This is the only place the add-lock chain reports success, and it happens
                    // only after all five steps succeed.
                    sendBroadcast(TM_ADD_LOCK_SUCCESS);
                } else if (backAllStr.length() == 164 && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取锁信息失败");
                    sendBroadcast(TM_ADD_LOCK_FAIL);
                } else {
                    // Runs for every incomplete fragment and logs the partial status check.
                    Logger.d("=====获取锁信息失败" + backAllStr.substring(28, 30).equals("00"));
                }

            }
        });


    }

    /**
     * 开锁
     */
    public static void openLock(String devName, String userId, int roleType, String SignKey, List<TmTobeAuthBean.DataBean> dataBeanList) {
        // Sends any pending authorizations first, then runs sync time → open lock → record count →
        // records. pNo starts at "0001" here, unlike the "0000" used by most other flows.
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(devName, 40);
        // Index into dataBeanList used by the startAuth callbacks; it must start at zero so the
        // first entry is sent first.
        authIndex = 0;
        TmcMsgHandle.dataBeanList = dataBeanList;
        TOKEN = "00000000";
        pNo = "0001";
        // Same role mapping as readRecord and getCardList; mRoleId is later sent with the
        // record-count request.
        if (roleType == 0) {
            mRoleId = "ff";
        } else if (roleType == 1) {
            mRoleId = "01";
        } else {
            mRoleId = "00";
        }

        // startAuth registers the authorization callbacks. noNext runs once the last entry has
        // been handled and moves the flow on to time sync.
        startAuth(new NextCallback() {
            @Override
            public void noNext() {
                pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                String workName = "WORK_SYNC_TIME";
                byte[] sb = TmcCmdBuilder.syncTime(pNo, lockId, userId);//开始同步时间
                sendData(workName, sb);
                backAllStr = "";
            }
        });

        //组装同步时间返回
        workActionList.put("WORK_SYNC_TIME", new WorkAction("WORK_SYNC_TIME", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Sync-time replies are 34 characters with the status at 28–30.
                backAllStr = backAllStr + data;
                Logger.d("=====同步时间:len=" + backAllStr.length());
                Logger.d("=====同步时间: " + backAllStr);
                // Both branches send the open-lock command, so a failed time sync does not stop
                // the unlock.
                if (backAllStr.length() == 34 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间成功： " + backAllStr);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    workName = "WORK_OPEN_LOCK";
                    byte[] sb = TmcCmdBuilder.openLock(pNo, userId, TOKEN, SignKey);
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 34 && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间失败-->开锁");
                    // pNo is advanced exactly as in the success branch.
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    workName = "WORK_OPEN_LOCK";
                    byte[] sb = TmcCmdBuilder.openLock(pNo, userId, TOKEN, SignKey);
                    sendData(workName, sb);
                    backAllStr = "";
                }
            }
        });

        //组装开锁返回
        workActionList.put("WORK_OPEN_LOCK", new WorkAction("WORK_OPEN_LOCK", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Open-lock replies are 44 characters: TOKEN at 28–36, status at 36–38 and power
                // at 38–40.
                backAllStr = backAllStr + data;
                Logger.d("=====开锁:len=" + backAllStr.length());
                Logger.d("=====开锁: " + backAllStr);
                // Status "06": the new TOKEN is taken from the reply and the open command is
                // resent under an advanced pNo.
                if (backAllStr.length() == 44 && backAllStr.substring(36, 38).equals("06")) {
                    Logger.d("=====开锁失败 06重新鉴权");
                    TOKEN = backAllStr.substring(28, 36);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    workName = "WORK_OPEN_LOCK";
                    byte[] sb = TmcCmdBuilder.openLock(pNo, userId, TOKEN, SignKey);
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 44 && backAllStr.substring(36, 38).equals("00")) {
                    Logger.d("=====开锁成功： " + backAllStr);
                    // Power is read here too, so getPower reflects the last unlock.
                    power = Integer.parseInt(backAllStr.substring(38, 40), 16);
                    Logger.d("=====Tm锁电量： " + power);
                    // Success is broadcast before the record fetch starts, so listeners learn of
                    // the unlock even if the record steps stall.
                    sendBroadcast(TM_OPEN_LOCK_SUCCESS);
                    // Emptied now so the list never mixes records from an earlier unlock with this
                    // one.
                    recordList.clear();
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    workName = "WORK_GET_RECORD_COUNT";
                    // The record count is requested with the role byte chosen from roleType.
                    byte[] sb = TmcCmdBuilder.getRecordCount(pNo, userId, mRoleId);
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 44 && backAllStr.substring(36, 38).equals("04")) {
                    // Status "04" gets its own branch and is placed as the raw code "04" rather
                    // than mapped through getTmErrorCode.
                    Logger.d("=====开锁失败,无授权");
                    Intent intent = new Intent(TM_OPEN_LOCK_FAIL);
                    intent.putExtra("tm_error_code", "04");
                    sendBroadcast(intent);
                } else if (backAllStr.length() == 44 && !backAllStr.substring(36, 38).equals("00")) {
                    // Any other non-"00" status in a 44-character reply.
                    Logger.d("=====开锁失败");
                    sendBroadcast(TM_OPEN_LOCK_FAIL);
                }

            }
        });

        //组装获取记录条数返回
        workActionList.put("WORK_GET_RECORD_COUNT", new WorkAction("WORK_GET_RECORD_COUNT", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Record frames have variable length, so the expected size comes from the header
                // fragment rather than a constant.
                backAllStr = backAllStr + data;
                Logger.d("=====记录条数:len=" + backAllStr.length());
                Logger.d("=====记录条数: " + backAllStr);
                // Only a fragment starting with this marker is treated as the frame header; its
                // characters 16–20 hold the length field.
                if (data.startsWith("ef01ee02")) {
                    String recordLenHex = data.substring(16, 20);
                    Logger.d("=====recordLenHex: " + recordLenHex);
                    // Hex length plus 14, doubled into hex characters: "0010" → (16 + 14) × 2 =
                    // 60.
                    int recordLenInt = (Integer.parseInt(recordLenHex, 16) + 14) * 2;
                    recordLen = recordLenInt;
                    Logger.d("=====recordLen: " + recordLen);
                }
                // recordLen is a shared field, so until a header arrives for this frame the
                // comparison uses whatever value the previous frame left.
                if (backAllStr.length() == recordLen) {
                    // One count byte at characters 42–44, for example "03" → 3.
                    String count = backAllStr.substring(42, 44);
                    int countInt = Integer.parseInt(count, 16);
                    Logger.d("=====记录条数：" + countInt);
                    if (countInt == 0) {
                        Logger.d("=====:没有记录 ");
                        // With zero records this flow stops without broadcasting TM_RECORD_GET,
                        // unlike readRecord.
                        return;
                    }
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    workName = "WORK_GET_RECORD";
                    // The same count byte is sent back so the lock is asked for exactly that many
                    // records.
                    String countStr = backAllStr.substring(42, 44);
                    byte[] sb = TmcCmdBuilder.getRecord(pNo, userId, countStr);//获取记录
                    sendData(workName, sb);
                    backAllStr = "";
                }
            }
        });

        //组装获取记录详情返回
        workActionList.put("WORK_GET_RECORD", new WorkAction("WORK_GET_RECORD", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Same header-driven length handling as the count step.
                backAllStr = backAllStr + data;
                Logger.d("=====记录详情:len=" + backAllStr.length());
                Logger.d("=====记录详情: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String recordLenHex = data.substring(16, 20);
                    Logger.d("=====recordLenHex: " + recordLenHex);
                    int recordLenInt = (Integer.parseInt(recordLenHex, 16) + 14) * 2;
                    recordLen = recordLenInt;
                    Logger.d("=====recordLen: " + recordLen);
                }
                if (backAllStr.length() == recordLen) {
                    // Record data lies between character 36 and four characters before the end.
                    // With recordLen 60 that is characters 36–56: 20 characters, which give one
                    // 14-character record.
                    getRecordList(backAllStr.substring(36, recordLen - 4));//获取记录列表
                    sendBroadcast(TM_RECORD_GET);
                }

            }
        });


        //如果有授权，需要先把所有授权发送TM
        if (dataBeanList == null || dataBeanList.size() == 0) {
            // With no authorizations the unlock is sent at once with pNo "0001"; the name is set
            // directly because sendData is not used here.
            currworkName = WORK_OPEN_LOCK;
            byte[] sb = TmcCmdBuilder.openLock(pNo, userId, TOKEN, SignKey);//开锁
            BluetoothService.getInstance().sendTMCmd(sb);
        } else {
            // Otherwise the first authorization goes out now, and the unlock is sent later from
            // noNext.
            setAuthData(dataBeanList.get(authIndex));
        }
    }

    /**
     * 删除所有记录
     */
    public static void CleanRecord() {
        // Advances whatever pNo the last flow left. No callback is registered and currworkName is
        // unchanged, so the reply goes to the current step's callback.
        pNo = TmcCmdBuilder.noAddOne(pNo);
        byte[] sb = TmcCmdBuilder.delRecord(pNo);
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * Authorization entries for the current flow; setAuthData sends the entry at authIndex.
     */
    private static List<TmTobeAuthBean.DataBean> dataBeanList = new ArrayList<>();
    private static int authIndex = 0;//当前授权索引
    /**
     * Expected record-frame length in hex characters, set from each "ef01ee02" header.
     */
    private static int recordLen = 0;//记录长度
    /**
     * Expected length for the password, card and fingerprint replies, derived from the byte at
     * characters 32–34.
     */
    private static int totalLen = 0;//命令总长度

    //获取记录列表
    private static void getRecordList(String data) {
        Logger.d("=====recordStr = " + data);
        // Cleared first so the list holds only this frame's records.
        recordList.clear();
        // Integer division drops a trailing partial chunk: 42 characters give 3 records, 48 also
        // give 3.
        int count = data.length() / 14;
        Logger.d("=====recordStr count= " + count);
        for (int i = 0; i < count; i++) {
            // Record i occupies characters i·14 to (i+1)·14, which is seven bytes written as hex.
            String record = data.substring(i * 14, (i + 1) * 14);
            Logger.d("====hexStr="+record);
            P01UploadRecord recordData = getRecordData(record);
            recordList.add(recordData);
        }
    }

    private static void startAuth(NextCallback callback) {
        // Both callbacks move through dataBeanList by authIndex and call noNext after the last
        // entry. The setAuthData commands reuse the current pNo, because these callbacks never
        // advance it.
        workActionList.put(WORK_AUTH_ADD, new WorkAction(WORK_AUTH_ADD, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Add replies are 132 characters on success and 122 characters otherwise, with the
                // status at 116–118 and TOKEN at 108–116.
                backAllStr = backAllStr + data;
                Logger.d("=====授权:len=" + backAllStr.length());
                Logger.d("=====授权: " + backAllStr);
                if (backAllStr.length() == 132 && backAllStr.substring(116, 118).equals("00")) {
                    Logger.d("=====授权成功： " + backAllStr);
                    // TM_AUTH_SUCCESS carries the entry's id so listeners can mark that entry as
                    // applied.
                    sendAuthSuccess(dataBeanList.get(authIndex).getId() + "");
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        // The buffer is emptied only when another entry is sent; every noNext in
                        // this class clears it itself.
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                } else if (backAllStr.length() == 122 && backAllStr.substring(116, 118).equals("0e")) {
                    // Status "0e" is treated the same as success: it is reported and the flow
                    // moves to the next entry.
                    sendAuthSuccess(dataBeanList.get(authIndex).getId() + "");
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                } else if (backAllStr.length() == 122 && backAllStr.substring(116, 118).equals("06")) {
                    Logger.d("=====授权失败 state=" + backAllStr.substring(116, 118));
                    // Status "06": the entry is resent with the new TOKEN, and authIndex stays
                    // where it is.
                    TOKEN = backAllStr.substring(108, 116);
                    setAuthData(dataBeanList.get(authIndex));
                    backAllStr = "";
                } else if (backAllStr.length() == 122 && !backAllStr.substring(116, 118).equals("00")) {
                    Logger.d("=====授权失败 state=" + backAllStr.substring(116, 118));
                    // Other statuses skip the entry without a success broadcast and carry on, so
                    // one rejected entry does not stop the operation that follows.
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                }
            }
        });

        workActionList.put(WORK_AUTH_DEL, new WorkAction(WORK_AUTH_DEL, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Delete-authorization replies are 42 characters, with TOKEN at 28–36 and the
                // status at 36–38.
                backAllStr = backAllStr + data;
                Logger.d("=====删除授权:len=" + backAllStr.length());
                Logger.d("=====删除授权: " + backAllStr);
                if (backAllStr.length() == 42 && backAllStr.substring(36, 38).equals("00")) {
                    Logger.d("=====删除授权成功： " + backAllStr);
                    // Success reports the entry and moves on exactly as the add callback does.
                    sendAuthSuccess(dataBeanList.get(authIndex).getId() + "");
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                } else if (backAllStr.length() == 42 && backAllStr.substring(36, 38).equals("06")) {
                    Logger.d("=====删除授权失败 state=" + backAllStr.substring(36, 38));
                    // Status "06": TOKEN is replaced and the same entry is resent.
                    TOKEN = backAllStr.substring(28, 36);
                    setAuthData(dataBeanList.get(authIndex));
                    backAllStr = "";
                } else if (backAllStr.length() == 42 && backAllStr.substring(36, 38).equals("0a")) {
                    // Status "0a" counts as done and is reported as success.
                    Logger.d("=====删除授权失败 0a 已删除");
                    sendAuthSuccess(dataBeanList.get(authIndex).getId() + "");
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                } else if (backAllStr.length() == 42 && !backAllStr.substring(36, 38).equals("00")) {
                    Logger.d("=====删除授权失败");
                    // Any other status skips the entry silently.
                    authIndex = authIndex + 1;
                    if (authIndex < dataBeanList.size()) {
                        setAuthData(dataBeanList.get(authIndex));
                        backAllStr = "";
                    } else {
                        callback.noNext();
                    }
                }
            }
        });
    }

    //授权成功
    private static void sendAuthSuccess(String id) {
        Intent intent = new Intent(TM_AUTH_SUCCESS);
        intent.putExtra("authid", id);
        sendBroadcast(intent);
    }

    private static void setAuthData(TmTobeAuthBean.DataBean dataBean) {
        // Getters used below: mdtype picks add or delete, and mdnum becomes the user id in the
        // command.
        String authId = dataBean.getAuthuserid();
        String userID = dataBean.getMdnum();
        String pubKey = dataBean.getPublickey();
        String userRole = dataBean.getMrole();
        String timeType = dataBean.getMdtype();

        String startTime = "";
        String endTime = "";
        // The time window is read only when dstart is non-empty; otherwise empty start and end
        // strings are passed to authUser.
        if (!TextUtils.isEmpty(dataBean.getDstart())) {
            startTime = dataBean.getDstart();
            endTime = dataBean.getDend();
        }
        Logger.d("=====Tm授权信息 ");
        Logger.d("=====pn==" + pNo);
        Logger.d("=====userRole==" + userRole);
        Logger.d("=====timeType==" + timeType);
        Logger.d("=====startTime==" + startTime);
        Logger.d("=====endTime==" + endTime);
        Logger.d("=====authId==" + authId);
        Logger.d("=====userId==" + userID);
        byte[] sb = null;
        // Only "80" and "81" (add with a time window) and uppercase "FF" (delete) select a
        // command; the comparisons are case-sensitive.
        if (timeType.equals("80") || timeType.equals("81")) {
            // The step name is set before sending so the reply reaches the matching startAuth
            // callback.
            currworkName = WORK_AUTH_ADD;
            sb = TmcCmdBuilder.authUser(pNo, startTime, endTime, lockId, authId, userID, TOKEN, pubKey);//授权普通用户
        } else if (timeType.equals("FF")) {
            currworkName = WORK_AUTH_DEL;
            sb = TmcCmdBuilder.delUser(pNo, lockId, authId, userID, TOKEN, pubKey);//删除授权
        }
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * 添加密码
     */
    public static void addPwd(String devName, String userId, String pwd, String SignKey, List<TmTobeAuthBean.DataBean> dataBeanList) {
        // Sends pending authorizations, then one add-password command; TOKEN is refreshed and the
        // command resent on status "06".
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(devName, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";
        authIndex = 0;
        TmcMsgHandle.dataBeanList = dataBeanList;

        // When authorizations were sent first, noNext sets pwdAddNo to "00"; the direct path
        // below sets it to "00" too.
        startAuth(new NextCallback() {
            @Override
            public void noNext() {
                //发送添加密码指令
                pwdAddNo = "00";
                // pNo is advanced only on this path; the direct path below sends with "0000".
                pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                currworkName = WORK_ADD_PWD;
                byte[] sb = TmcCmdBuilder.addPwd(pNo, userId, pwdAddNo, pwd, TOKEN, SignKey);//添加密码
                BluetoothService.getInstance().sendTMCmd(sb);
                backAllStr = "";
            }
        });

        //组装 添加密码返回
        workActionList.put(WORK_ADD_PWD, new WorkAction(WORK_ADD_PWD, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // The reply length is not fixed here, so it is computed from the header fragment.
                backAllStr = backAllStr + data;
                Logger.d("=====添加密码:len=" + backAllStr.length());
                Logger.d("=====添加密码: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    // One hex byte at characters 32–34 plus 19, doubled into characters: "0a" →
                    // (10 + 19) × 2 = 58.
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====读取密码totalLen= " + TmcMsgHandle.totalLen);
                }
                // Status at 28–30; on success characters 42–44 are kept as pwdAddNo.
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====添加密码成功： " + backAllStr);
                    pwdAddNo = backAllStr.substring(42, 44);
                    Logger.d("=====添加密码成功： pwdAddNo " + pwdAddNo);
                    sendBroadcast(TM_ADD_PWD_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    Logger.d("=====鉴权失败06-->重发");
                    // On "06" the new TOKEN sits at 34–42, a different offset from the
                    // authorization replies.
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====鉴权失败06-->TOKEN=" + TOKEN);
                    pwdAddNo = "00";
                    currworkName = WORK_ADD_PWD;
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    byte[] sb = TmcCmdBuilder.addPwd(pNo, userId, pwdAddNo, pwd, TOKEN, SignKey);//添加密码
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    // Any other status ends the flow, and backAllStr is left unchanged.
                    Logger.d("=====添加密码失败");
                    sendBroadcast(TM_ADD_PWD_FAIL);
                }


            }
        });

        //如果有授权，需要先把所有授权发送TM
        if (dataBeanList == null || dataBeanList.size() == 0) {
            // With no authorizations the add-password command is sent immediately under pNo
            // "0000".
            pwdAddNo = "00";
            currworkName = WORK_ADD_PWD;
            byte[] sb = TmcCmdBuilder.addPwd(pNo, userId, pwdAddNo, pwd, TOKEN, SignKey);//添加密码
            BluetoothService.getInstance().sendTMCmd(sb);
            backAllStr = "";
        } else {
            setAuthData(dataBeanList.get(authIndex));
        }


    }

    /**
     * 删除密码
     */
    public static void delPwd(String pwd, String userId, String num, String SignKey) {
        // One delete-password command with the same header-driven length. Status "00" and "0a"
        // both report success; "06" resends with a new TOKEN.
        workActionList.clear();
        backAllStr = "";
        // lockId here is derived from the pwd argument.
        lockId = TmcCmdBuilder.getStrUTF8(pwd, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";

        //组装 删除密码返回
        workActionList.put(WORK_DEL_PWD, new WorkAction(WORK_DEL_PWD, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====删除密码:len=" + backAllStr.length());
                Logger.d("=====删除密码: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====删除密码totalLen= " + TmcMsgHandle.totalLen);
                }
                // Branch order matters: "06" and "0a" are tested before the catch-all non-"00"
                // failure.
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====删除密码成功： " + backAllStr);
                    // Success leaves backAllStr as it is.
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====06替换token重发-->TOKEN=" + TOKEN);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    currworkName = WORK_DEL_PWD;
                    byte[] sb = TmcCmdBuilder.delPwd(pNo, userId, num, TOKEN, SignKey);//删除密码
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("0a")) {
                    // Status "0a" is reported with the same success action as "00".
                    Logger.d("=====删除密码成功： " + backAllStr);
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====删除密码失败");
                    sendBroadcast(TM_DEL_ZMK_FAIL);
                }
            }
        });

        //发送删除密码指令
        currworkName = WORK_DEL_PWD;
        // Sent under pNo "0000" with the zero TOKEN.
        byte[] sb = TmcCmdBuilder.delPwd(pNo, userId, num, TOKEN, SignKey);//删除密码
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * 添加门卡
     */
    public static void addCard(String card, String userId, String SignKey, List<TmTobeAuthBean.DataBean> dataBeanList) {
        // Adding a card is a two-reply exchange: a start reply, then a result reply that arrives
        // as a fixed 60-character frame. CommKey is not reset here, so it must already hold the
        // value the result is decrypted with.
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(card, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";
        authIndex = 0;
        TmcMsgHandle.dataBeanList = dataBeanList;

        startAuth(new NextCallback() {
            @Override
            public void noNext() {
                //添加门卡指令
                currworkName = WORK_CARD_ADD_START;
                // The card start command goes out under the next pNo after the authorizations.
                pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                byte[] sb = TmcCmdBuilder.addCard(pNo, userId, "00", TOKEN, SignKey);//添加门卡
                BluetoothService.getInstance().sendTMCmd(sb);
                backAllStr = "";
                totalLen = 0;
            }
        });

        //组装 添加门卡开始返回
        workActionList.put(WORK_CARD_ADD_START, new WorkAction(WORK_CARD_ADD_START, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Start replies use the header-driven totalLen, like the password replies.
                backAllStr = backAllStr + data;
                Logger.d("=====开始读门卡:len=" + backAllStr.length());
                Logger.d("=====开始读门卡: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====开始读门卡totalLen= " + TmcMsgHandle.totalLen);
                }
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====开始读门卡成功： " + backAllStr);
                    // The flow switches to the result step and clears both the buffer and totalLen
                    // so the next frame is measured from scratch.
                    currworkName = WORK_CARD_ADD_RESULT;
                    totalLen = 0;
                    backAllStr = "";
                    //通知需要重新连接
                    sendBroadcast(TM_ADD_CARD_RE_CONNECT);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    // On "06" the start command is resent with the new TOKEN and an advanced pNo.
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====06替换token重发-->TOKEN=" + TOKEN);
                    currworkName = WORK_CARD_ADD_START;
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    byte[] sb = TmcCmdBuilder.addCard(pNo, userId, "00", TOKEN, SignKey);//添加门卡
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                    totalLen = 0;
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    // A failed start ends the flow without clearing the buffer.
                    Logger.d("=====开始读门卡失败");
                    sendBroadcast(TM_ADD_CARD_FAIL);
                }
            }
        });

        //组装 添加门卡返回
        workActionList.put(WORK_CARD_ADD_RESULT, new WorkAction(WORK_CARD_ADD_RESULT, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====添加门卡结果:len=" + backAllStr.length());
                Logger.d("=====添加门卡结果: " + backAllStr);
                // The result frame is treated as complete at exactly 60 characters.
                if (backAllStr.length() == 60) {
                    // Characters 24–56 (32 hex characters) are decrypted with SM4Utils.deal under
                    // CommKey.
                    String content = backAllStr.substring(24, 56);
                    String result = SM4Utils.deal(content, CommKey, SM4Utils.SM4_DECRYPT);//解密数据
                    Logger.d("=====添加门卡result =:" + result);
                    // The decrypted text has its status at 4–6; on success characters 10–12 become
                    // pwdAddNo.
                    if (result.substring(4, 6).equals("00")) {
                        pwdAddNo = result.substring(10, 12);
                        sendBroadcast(TM_ADD_CARD_SUCCESS);
                    } else {
                        Logger.d("=====添加门卡失败");
                        sendBroadcast(TM_ADD_CARD_FAIL);
                    }
                    MyMMKVLog.addLog("添加门卡没有丢包哦");
                } else {
                    // Any other length is only logged with its content; the buffer keeps growing.
                    Logger.d("=====添加门卡失败丢包");
                    MyMMKVLog.addLog("添加门卡失败丢包:长度" + backAllStr.length() + ": " + backAllStr);
                }
            }
        });

        //如果有授权，需要先把所有授权发送TM
        if (dataBeanList == null || dataBeanList.size() == 0) {
            // With no authorizations the start command is sent immediately under pNo "0000".
            currworkName = WORK_CARD_ADD_START;
            byte[] sb = TmcCmdBuilder.addCard(pNo, userId, "00", TOKEN, SignKey);//添加门卡
            BluetoothService.getInstance().sendTMCmd(sb);
        } else {
            setAuthData(dataBeanList.get(authIndex));
        }

    }


    /**
     * Workflow callbacks are neither registered nor cleared here. The reply is routed to
     * WORK_CARD_ADD_RESULT, so it is parsed only if addCard's callbacks are still in
     * workActionList.
     */
    public static void getCardList(String userId, int userRole, String commKey) {
        if (userRole == 0) {
            mRoleId = "ff";
        } else if (userRole == 1) {
            mRoleId = "01";
        } else {
            mRoleId = "00";
        }
        Logger.d("=========当前角色：" + mRoleId);
        // Stored for the WORK_CARD_ADD_RESULT callback, which decrypts with this field.
        CommKey = commKey;
        // Continues from whatever pNo the previous operation left.
        pNo = TmcCmdBuilder.noAddOne(pNo);
        currworkName = WORK_CARD_ADD_RESULT;
        byte[] sb = TmcCmdBuilder.getCardList(pNo, userId, mRoleId);//获取门卡列表
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * Same structure as delPwd: header-driven length, with "00" and "0a" counting as success and
     * "06" resending.
     */
    public static void delCard(String card, String userId, String num, String SignKey) {
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(card, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";

        //组装 删除门卡返回
        workActionList.put(WORK_CARD_DEL, new WorkAction(WORK_CARD_DEL, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====删除门卡:len=" + backAllStr.length());
                Logger.d("=====删除门卡: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====删除门卡totalLen= " + TmcMsgHandle.totalLen);
                }

                // The "00" check stands apart from the chain below. Every branch of that chain
                // excludes "00", so a "00" reply produces exactly one success broadcast.
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====删除门卡成功： " + backAllStr);
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                }

                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("0a")) {
                    Logger.d("=====删除门卡成功： " + backAllStr);
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    // TOKEN is at 34–42 and pNo is advanced before the resend.
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====06替换token重发-->TOKEN=" + TOKEN);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    currworkName = WORK_CARD_DEL;
                    byte[] sb = TmcCmdBuilder.delCard(pNo, userId, num, TOKEN, SignKey);//删除门卡
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    // Reached for any complete reply whose status is not "00", "0a" or "06".
                    Logger.d("=====删除门卡失败");
                    sendBroadcast(TM_DEL_ZMK_FAIL);
                }


            }
        });

        //发送删除门卡指令
        currworkName = WORK_CARD_DEL;
        byte[] sb = TmcCmdBuilder.delCard(pNo, userId, num, TOKEN, SignKey);//删除门卡
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * 添加指纹
     */
    public static void addFinger(String fingerName, String userId, String SignKey, String CommKey, List<TmTobeAuthBean.DataBean> dataBeanList) {
        // Adding a fingerprint involves a start reply followed by one or more 60-character result
        // frames, which report either completion or progress.
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(fingerName, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";
        authIndex = 0;
        // Shared with the startAuth callbacks, which read entries by authIndex.
        TmcMsgHandle.dataBeanList = dataBeanList;


        startAuth(new NextCallback() {
            @Override
            public void noNext() {
                //添加指纹指令
                backAllStr = "";
                // The fingerprint start command goes out under the next pNo after the
                // authorizations.
                pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                currworkName = WORK_FINGER_ADD_START;
                byte[] sb = TmcCmdBuilder.addFinger(pNo, userId, TOKEN, SignKey);//添加指纹
                BluetoothService.getInstance().sendTMCmd(sb);
            }
        });

        //组装 添加指纹开始返回
        workActionList.put(WORK_FINGER_ADD_START, new WorkAction(WORK_FINGER_ADD_START, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====开始读指纹:len=" + backAllStr.length());
                Logger.d("=====开始读指纹: " + backAllStr);

                // Start replies use the header-driven totalLen.
                if (data.startsWith("ef01ee02")) {
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====开始读指纹totalLen= " + TmcMsgHandle.totalLen);
                }
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====开始读指纹成功： " + backAllStr);
                    // A successful start sends nothing and broadcasts nothing; the flow only
                    // switches to the result step.
                    currworkName = WORK_FINGER_ADD_RESULT;
                    totalLen = 0;
                    backAllStr = "";
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    // On "06" the start command is resent with the new TOKEN and an advanced pNo.
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====06替换token重发-->TOKEN=" + TOKEN);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    currworkName = WORK_FINGER_ADD_START;
                    byte[] sb = TmcCmdBuilder.addFinger(pNo, userId, TOKEN, SignKey);//添加指纹
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                    totalLen = 0;
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====开始读指纹失败");
                    sendBroadcast(TM_ADD_FINGER_FAIL);
                }


            }
        });


        //组装 添加指纹返回
        workActionList.put(WORK_FINGER_ADD_RESULT, new WorkAction(WORK_FINGER_ADD_RESULT, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // Each complete 60-character frame is decrypted on its own.
                backAllStr = backAllStr + data;
                Logger.d("=====添加指纹:len=" + backAllStr.length());
                Logger.d("=====添加指纹: " + backAllStr);
                if (backAllStr.length() == 60) {
                    String result = backAllStr.substring(24, 56);
                    // CommKey here is the method parameter captured by the anonymous class, not
                    // the static field.
                    String finalResult = SM4Utils.deal(result, CommKey, SM4Utils.SM4_DECRYPT);//解密数据
                    Logger.d("=====添加指纹result =:" + finalResult);
                    // Decrypted characters 6–8 give the stage ("20" finished, "21" in progress)
                    // and 10–12 the status. On completion characters 12–14 become pwdAddNo.
                    if (finalResult.substring(6, 8).equals("20") && finalResult.substring(10, 12).equals("00")) {//读指纹成功
                        pwdAddNo = finalResult.substring(12, 14);
                        sendBroadcast(TM_ADD_FINGER_SUCCESS);
                    } else if (finalResult.substring(6, 8).equals("21") && finalResult.substring(10, 12).equals("00")) {//读指纹中，不需要处理

                        // Progress frames are ignored, and the flow keeps waiting for the final
                        // frame.
                        Logger.d("=====添加指纹中，不需要处理");
                    } else {
                        Logger.d("=====添加指纹失败");
                        sendBroadcast(TM_ADD_FINGER_FAIL);
                    }

                    MyMMKVLog.addLog("添加指纹没有丢包哦");
                    // Cleared after each complete frame so the next progress or result frame is
                    // measured from zero.
                    backAllStr = "";
                } else {
                    // Frames of any other length stay buffered and are logged.
                    MyMMKVLog.addLog("添加指纹失败丢包:长度" + backAllStr.length() + ": " + backAllStr);
                }

            }
        });

        //如果有授权，需要先把所有授权发送TM
        if (dataBeanList == null || dataBeanList.size() == 0) {
            // With no authorizations the start command is sent under pNo "0000".
            currworkName = WORK_FINGER_ADD_START;
            byte[] sb = TmcCmdBuilder.addFinger(pNo, userId, TOKEN, SignKey);//添加指纹
            BluetoothService.getInstance().sendTMCmd(sb);
        } else {
            setAuthData(dataBeanList.get(authIndex));
        }
    }

    /**
     * 删除指纹
     */
    public static void delFinger(String fingerName, String userId, String num, String SignKey) {
        // Same structure as delPwd, using the delete-finger command.
        workActionList.clear();
        backAllStr = "";
        lockId = TmcCmdBuilder.getStrUTF8(fingerName, 40);
        TOKEN = "00000000";
        pNo = "0000";
        totalLen = 0;
        pwdAddNo = "";

        //组装 删除指纹返回
        workActionList.put(WORK_FINGER_DEL, new WorkAction(WORK_FINGER_DEL, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====删除指纹:len=" + backAllStr.length());
                Logger.d("=====删除指纹: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String l = data.substring(32, 34);
                    int len = Integer.parseInt(l, 16) + 19;
                    TmcMsgHandle.totalLen = 2 * len;
                    Logger.d("=====删除指纹totalLen= " + TmcMsgHandle.totalLen);
                }
                // Status at 28–30 of a totalLen-length reply.
                if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====删除指纹成功： " + backAllStr);
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("06")) {
                    // TOKEN is at 34–42, and pNo is advanced before the resend.
                    TOKEN = backAllStr.substring(34, 42);
                    Logger.d("=====06替换token重发-->TOKEN=" + TOKEN);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    currworkName = WORK_FINGER_DEL;
                    byte[] sb = TmcCmdBuilder.delFinger(pNo, userId, num, TOKEN, SignKey);//删除指纹
                    BluetoothService.getInstance().sendTMCmd(sb);
                    backAllStr = "";
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && backAllStr.substring(28, 30).equals("0a")) {
                    // "0a" is reported as success, like "00".
                    Logger.d("=====删除指纹成功： " + backAllStr);
                    sendBroadcast(TM_DEL_ZMK_SUCCESS);
                } else if (backAllStr.length() == TmcMsgHandle.totalLen && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====删除指纹失败");
                    sendBroadcast(TM_DEL_ZMK_FAIL);
                }
            }
        });

        //发送删除指纹指令
        currworkName = WORK_FINGER_DEL;
        // Sent under pNo "0000" with the zero TOKEN.
        byte[] sb = TmcCmdBuilder.delFinger(pNo, userId, num, TOKEN, SignKey);//删除指纹
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * 同步时间
     *
     * @param devName 设备名称
     * @param userId  用户ID
     */
    public static void syncTime(String devName, String userId) {
        // Stand-alone time sync: one command and one 34-character reply, with no authorization
        // pass.
        workActionList.clear();
        backAllStr = "";
        TOKEN = "00000000";
        pNo = "0000";

        //获取同步时间返回
        workActionList.put("WORK_SYNC_TIME", new WorkAction("WORK_SYNC_TIME", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====同步时间:len=" + backAllStr.length());
                Logger.d("=====同步时间: " + backAllStr);
                if (backAllStr.length() == 34 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间成功： " + backAllStr);
                    sendBroadcast(TM_SY_TIME_SUCCESS);
                } else if (backAllStr.length() == 34 && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====同步时间失败");
                    sendBroadcast(TM_SY_TIME_FAIL);
                }
            }
        });

        // The step is set and lockId is built before the command, which uses both.
        currworkName = WORK_SYNC_TIME;
        lockId = TmcCmdBuilder.getStrUTF8(devName, 40);
        byte[] sb = TmcCmdBuilder.syncTime(pNo, lockId, userId);//开始同步时间
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * 获取设备版本
     */
    public static void otaGetVersion(String devName, String userId) {
        // Stand-alone device-info request that fills power, dsoftver and dhardver the same way as
        // the last add-lock step, but with its own broadcast actions.
        workActionList.clear();
        backAllStr = "";
        TOKEN = "00000000";
        pNo = "0000";


        workActionList.put("WORK_GET_DEVINFO", new WorkAction("WORK_GET_DEVINFO", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====获取锁信息:len=" + backAllStr.length());
                Logger.d("=====获取锁信息: " + backAllStr);
                if (backAllStr.length() == 164 && backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取锁信息成功： " + backAllStr);
                    power = Integer.parseInt(backAllStr.substring(38, 40), 16);
                    dsoftver = backAllStr.substring(30, 38);//软件版本
                    // Pairs of characters become dot-separated, as in addLock: "0a0b0c0d" →
                    // "0a.0b.0c.0d".
                    dsoftver = dsoftver.replaceAll("(.{2})", ".$1").substring(1);
                    dhardver = backAllStr.substring(152, 160); //硬件版本
                    sendBroadcast(TM_GET_VER_SUCCESS);
                } else if (backAllStr.length() == 164 && !backAllStr.substring(28, 30).equals("00")) {
                    Logger.d("=====获取锁信息失败");
                    sendBroadcast(TM_GET_VER_FAIL);
                } else {
                    Logger.d("=====获取锁信息失败" + backAllStr.substring(28, 30).equals("00"));
                }
            }
        });

        // Sent under pNo "0000" with the zero TOKEN.
        currworkName = WORK_GET_DEVINFO;
        lockId = TmcCmdBuilder.getStrUTF8(devName, 40);
        byte[] sb = TmcCmdBuilder.getDeviceInfo(pNo, lockId, userId);//获取锁信息
        BluetoothService.getInstance().sendTMCmd(sb);
    }


    /**
     * Broadcast when no record fragment has arrived for 5000 ms during a record fetch.
     */
    public static String getRecordTimeOutAction = "getRecordTimeOutAction";
    /**
     * Created when the class loads, so it posts to the looper of whichever thread first loads the
     * class.
     */
    private static Handler handler = new Handler();
    /**
     * Fires only if startTimeOutRecord's delay runs out before the full record frame arrives.
     */
    private static Runnable getRecordTimeOut = new Runnable() {
        @Override
        public void run() {
            Logger.d("========获取记录超时，断开");
            sendBroadcast(new Intent(getRecordTimeOutAction));
        }
    };

    /**
     * 读取记录
     *
     * @param lockName
     * @param userId
     * @param userRole
     * @param SignKey
     */
    public static void readRecord(String lockName, String userId, int userRole, String SignKey, List<TmTobeAuthBean.DataBean> dataBeanList) {
        // Record fetch without unlocking: authorizations, then count, then records, with pNo
        // starting at "0001" as in openLock.
        workActionList.clear();
        backAllStr = "";
        CommKey = "";
        authIndex = 0;
        lockId = TmcCmdBuilder.getStrUTF8(lockName, 40);
        TmcMsgHandle.dataBeanList = dataBeanList;
        // Cleared up front so a zero-record result broadcasts an empty list.
        recordList.clear();
        TOKEN = "00000000";
        pNo = "0001";
        if (userRole == 0) {
            mRoleId = "ff";
        } else if (userRole == 1) {
            mRoleId = "01";
        } else {
            mRoleId = "00";
        }

        startAuth(new NextCallback() {
            @Override
            public void noNext() {
                // After the authorizations the count request goes out under the next pNo.
                pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                currworkName = WORK_GET_RECORD_COUNT;
                byte[] sb = TmcCmdBuilder.getRecordCount(pNo, userId, mRoleId);
                BluetoothService.getInstance().sendTMCmd(sb);
                backAllStr = "";
            }
        });


        //组装获取记录条数返回
        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====记录条数:len=" + backAllStr.length());
                Logger.d("=====记录条数: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String recordLenHex = data.substring(16, 20);
                    Logger.d("=====recordLenHex: " + recordLenHex);
                    int recordLenInt = (Integer.parseInt(recordLenHex, 16) + 14) * 2;
                    recordLen = recordLenInt;
                    Logger.d("=====recordLen: " + recordLen);
                }
                // Same header-driven length as in openLock: "0010" gives 60 characters.
                if (backAllStr.length() == recordLen) {
                    String count = backAllStr.substring(42, 44);
                    int countInt = Integer.parseInt(count, 16);
                    Logger.d("=====记录条数：" + countInt);
                    // With zero records the flow still broadcasts TM_RECORD_GET, and listeners
                    // then read an empty list.
                    if (countInt == 0) {
                        Logger.d("=====:没有记录 ");
                        sendBroadcast(TM_RECORD_GET);
                        return;
                    }
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    // currworkName is set here and then passed to sendData, which sets it again.
                    currworkName = WORK_GET_RECORD;
                    String countStr = backAllStr.substring(42, 44);
                    byte[] sb = TmcCmdBuilder.getRecord(pNo, userId, countStr);//获取记录
                    sendData(currworkName, sb);
                    backAllStr = "";
                }
            }
        });

        //组装获取记录详情返回
        workActionList.put(WORK_GET_RECORD, new WorkAction(WORK_GET_RECORD, null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                // The 5 s timer is first armed by the first record fragment, not when the request
                // is sent, and each later fragment restarts it.
                startTimeOutRecord();
                backAllStr = backAllStr + data;
                Logger.d("=====记录详情:len=" + backAllStr.length());
                Logger.d("=====记录详情: " + backAllStr);
                if (data.startsWith("ef01ee02")) {
                    String recordLenHex = data.substring(16, 20);
                    Logger.d("=====recordLenHex: " + recordLenHex);
                    int recordLenInt = (Integer.parseInt(recordLenHex, 16) + 14) * 2;
                    recordLen = recordLenInt;
                    Logger.d("=====recordLen: " + recordLen);
                }
                if (backAllStr.length() == recordLen) {
                    // The timer is cancelled once the frame is complete so no timeout follows a
                    // successful fetch.
                    handler.removeCallbacks(getRecordTimeOut);
                    // Payload between characters 36 and recordLen − 4, split into 14-character
                    // records.
                    getRecordList(backAllStr.substring(36, recordLen - 4));//获取记录列表
                    sendBroadcast(TM_RECORD_GET);
                }

            }
        });


        //如果有授权，需要先把所有授权发送TM
        if (dataBeanList == null || dataBeanList.size() == 0) {
            // With no authorizations the count is requested at once with pNo "0001".
            currworkName = WORK_GET_RECORD_COUNT;
            byte[] sb = TmcCmdBuilder.getRecordCount(pNo, userId, mRoleId);
            BluetoothService.getInstance().sendTMCmd(sb);
        } else {
            setAuthData(dataBeanList.get(authIndex));
        }

    }

    private static void startTimeOutRecord() {
        // Removing the pending runnable first keeps a single timer alive, always measured from the
        // latest fragment.
        handler.removeCallbacks(getRecordTimeOut);
        handler.postDelayed(getRecordTimeOut, 5000);
    }

    /**
     * 重置设备
     *
     * @param bluetooth_dev_name
     * @param authuserid
     * @param publickey
     */
    public static void delDevReset(String bluetooth_dev_name, String authuserid, String publickey) {
        // One reset command, retried with a new TOKEN and the next pNo on status "06"; the resend
        // reads the AuthUserID field set below.
        workActionList.clear();
        workActionList.put("WORK_RESET_DEV", new WorkAction("WORK_RESET_DEV", null) {
            @Override
            public void workCallback(String workName, String data, byte[] sourceData) {
                backAllStr = backAllStr + data;
                Logger.d("=====重置设备:len=" + backAllStr.length());
                Logger.d("=====重置设备: " + backAllStr);
                // Reset replies are 42 characters, with TOKEN at 28–36 and the status at 36–38.
                if (backAllStr.length() == 42 && backAllStr.substring(36, 38).equals("00")) {
                    Logger.d("========重置设备成功->");
                    backAllStr = "";
                    sendBroadcast(TM_RESET_LOCK_SUCCESS);
                } else if (backAllStr.length() == 42 && backAllStr.substring(36, 38).equals("06")) {
                    Logger.d("========重置设备失败06重新校验");
                    // The new TOKEN comes from the reply, and pNo is advanced before the resend.
                    TOKEN = backAllStr.substring(28, 36);
                    pNo = TmcCmdBuilder.noAddOne(pNo); //序号+1
                    Logger.d("=====序号=" + pNo);
                    workName = "WORK_RESET_DEV";
                    byte[] sb = TmcCmdBuilder.resetDevice(pNo, lockId, AuthUserID, bluetooth_dev_name, TOKEN, publickey);//重置
                    sendData(workName, sb);
                    backAllStr = "";
                } else if (backAllStr.length() == 42 && !backAllStr.substring(36, 38).equals("00")) {
                    // The buffer is cleared on every final outcome of this flow.
                    Logger.d("========重置设备失败->失败");
                    backAllStr = "";
                    sendBroadcast(TM_RESET_LOCK_FAIL);
                }
            }
        });
        // The step name is set before the state reset and the first send.
        currworkName = "WORK_RESET_DEV";
        pNo = "0000";
        TOKEN = "00000000";
        TmcMsgHandle.AuthUserID = authuserid;
        lockId = TmcCmdBuilder.getStrUTF8(bluetooth_dev_name, 40);
        backAllStr = "";
        byte[] sb = TmcCmdBuilder.resetDevice(pNo, lockId, AuthUserID, bluetooth_dev_name, TOKEN, publickey);//重置
        BluetoothService.getInstance().sendTMCmd(sb);
    }

    /**
     * Builds a bare Intent for the action; the overload below sends an Intent that already carries
     * extras.
     */
    private static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        MyApplication.getContext().sendBroadcast(intent);
    }

    private static void sendBroadcast(Intent intent) {
        MyApplication.getContext().sendBroadcast(intent);
    }


    /**
     * Implemented by each flow to send its main command once startAuth has handled every
     * authorization entry.
     */
    public interface NextCallback {
        void noNext();
    }

    /**
     * 解析Tm记录
     */
    public static P01UploadRecord getRecordData(String s) {
        // Splits one 14-character record: type at 0–2, characters 2–4 unused, user at 4–6, and a
        // hex time from 6 to the end.
        Logger.d("======getRecordData: " + s);
        String type = s.substring(0, 2);
        String userid = s.substring(4, 6);
        String time = s.substring(6);

        // For example "5f5e1000" is 1600000000 seconds.
        time = formatRecordTime(time);
        Logger.d("=======userid:" + userid);
        Logger.d("======日志类型:" + type);
        Logger.d("======操作时间:" + s.substring(6) + "-->" + time);


        P01UploadRecord record = new P01UploadRecord();
        record.setOprType(type);
        record.setOprInfo(userid);
        record.setOprTime(time);
        return record;
    }

    private static String formatRecordTime(String time2) {
        Logger.d("=====time???" + time2);
        // Hex seconds are converted to milliseconds; 1600000000 seconds become 1600000000000 ms.
        long time = Long.parseLong(time2, 16) * 1000L;
        Logger.d("=====time" + time);
        Date date = new Date();
        date.setTime(time);
        // Formatted in the device's default time zone, with a 24-hour clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String format = simpleDateFormat.format(date);
        return format;
    }

    private static String getTmErrorCode(String result) {
        int errorCode = 0;
        // Case-sensitive lookup of two lowercase hex characters; an unknown code such as "10" or
        // "0A" leaves errorCode at 0.
        switch (result) {
            case "01":
                errorCode = R.string.tm_error_01;
                break;
            case "02":
                errorCode = R.string.tm_error_02;
                break;
            case "03":
                errorCode = R.string.tm_error_03;
                break;
            case "04":
                errorCode = R.string.tm_error_04;
                break;
            case "05":
                errorCode = R.string.tm_error_05;
                break;
            case "06":
                errorCode = R.string.tm_error_06;
                break;
            case "07":
                errorCode = R.string.tm_error_07;
                break;
            case "08":
                errorCode = R.string.tm_error_08;
                break;
            case "09":
                errorCode = R.string.tm_error_09;
                break;
            case "0a":
                errorCode = R.string.tm_error_0a;
                break;
            case "0b":
                errorCode = R.string.tm_error_0b;
                break;
            case "0c":
                errorCode = R.string.tm_error_0c;
                break;
            case "0d":
                errorCode = R.string.tm_error_0d;
                break;
            case "0e":
                errorCode = R.string.tm_error_0e;
                break;
            case "0f":
                errorCode = R.string.tm_error_0f;
                break;
            case "11":
                errorCode = R.string.tm_error_11;
                break;
            case "12":
                errorCode = R.string.tm_error_12;
                break;
            case "13":
                errorCode = R.string.tm_error_13;
                break;
            case "14":
                errorCode = R.string.tm_error_14;
                break;
            case "ff":
                errorCode = R.string.tm_error_ff;
                break;
        }
        // Without a matching resource the raw code is returned, so listeners always receive some
        // text.
        if (errorCode == 0) {
            return result;
        }
        return MyApplication.getInstance().getString(errorCode);
    }

    /**
     * Redirects where handleTM sends the next reply without registering anything; a name with no
     * callback in workActionList makes handleTM log and drop the data.
     */
    public static void setCurrworkName(String currworkName) {
        TmcMsgHandle.currworkName = currworkName;
    }

    /**
     * Returns the shared list itself, which later fetches clear and refill.
     */
    public static List<P01UploadRecord> getRecordList() {
        return recordList;
    }

    public static String getLockId() {
        return lockId;
    }

    public static String getPubKey() {
        return pubKey;
    }

    public static String getCommKey() {
        return CommKey;
    }

    public static String getSignKey() {
        return SignKey;
    }

    /**
     * Last value read from a device-info or open-lock reply; 0 before either has succeeded.
     */
    public static int getPower() {
        return power;
    }

    public static String getDhardver() {
        return dhardver;
    }

    public static String getDsoftver() {
        return dsoftver;
    }

    /**
     * Result of getOffLinePwd on the set-admin reply; "" until an add-lock chain succeeds.
     */
    public static String getOffLineKey() {
        return offLineKey;
    }

    /**
     * "" after a delete flow resets it, "00" while a password add is in flight, and the two hex
     * characters from the lock after a successful add.
     */
    public static String getPwdAddNo() {
        return pwdAddNo;
    }
}
