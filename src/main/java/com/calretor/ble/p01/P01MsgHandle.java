/*
 * Drives a P01 lock over Bluetooth as static, step-by-step flows. Each public operation clears
 * workActionList, registers one WorkAction per step under a WORK_ name, and then sends the first
 * command, or leaves it to getEncryNum. handleP01 receives every reply and hands it to the step
 * stored under currworkName. That step checks the reply's byte length and the status in characters
 * 2–3 of cmdStr, saves what it parsed into shared static fields, builds the next command with
 * P01CmdBuilder and starts the next step. Outcomes reach the UI only as broadcasts named by the
 * P01_ constants. Because the map and fields are shared, registering a new flow drops the previous
 * flow's steps, while encryStr and password carry over.
 */
package com.calretor.ble.p01;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.bean.P01MangerPsw;
import com.calretor.bean.P01TobeAuthUpBean;
import com.calretor.bean.P01UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.WorkAction;
import com.calretor.util.RandomUtils;
import com.calretor.util.TimeUtils;
import com.calretor.util.Util;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so there is one conversation state for the whole app. A new operation
 * should follow the same pattern as the flows below: clear the map, put one WorkAction per step,
 * have each callback check length and status before starting the next step, and then trigger the
 * first command.
 */
public class P01MsgHandle {
    // <editor-fold defaultstate="collapsed" desc="状态">
    public static final String P01_RESET_LOCK = "P01_RESET_LOCK";  //恢复出厂设置
    /**
     * Broadcast actions passed to sendBroadcast to report how a flow ended or progressed. Each
     * value equals its constant's name, so receivers register for exactly these strings.
     */
    public static final String P01_ADD_LOCK_CHECK_MANGER_PWD = "P01_ADD_LOCK_CHECK_MANGER_PWD";  //校验本地管理密码
    public static final String P01_ADD_LOCK_CONFIG_MANGER_PWD = "P01_ADD_LOCK_CONFIG_MANGER_PWD";  //设置新的管理密码
    public static final String P01_ADD_LOCK_SUCCESS = "P01_ADD_LOCK_SUCCESS";  //添加锁完成
    public static final String P01_ADD_LOCK_FAIL = "P01_ADD_LOCK_FAIL";  //添加锁失败
    public static final String P01_ADD_PWD_SUCCESS = "P01_ADD_PWD_SUCCESS";  //添加密码完成
    public static final String P01_ADD_PWD_FAIL = "P01_ADD_PWD_FAIL";  //添加密码失败
    public static final String P01_ADD_FINGER_SUCCESS = "P01_ADD_FINGER_SUCCESS";  //添加指纹完成
    public static final String P01_ADD_FINGER_FAIL = "P01_ADD_FINGER_FAIL";  //添加指纹失败
    public static final String P01_GET_RECORD_LOADING = "P01_GET_RECORD_LOADING";  //获取记录中
    public static final String P01_GET_RECORD_SUCCESS = "P01_GET_RECORD_SUCCESS";  //获取记录完毕
    public static final String P01_GET_RECORD_FAIL = "P01_GET_RECORD_FAIL";  //获取记录失败
    public static final String P01_ADD_FINGER_ONE = "P01_ADD_FINGER_ONE";  //添加指纹第一次
    public static final String P01_ADD_FINGER_TOW = "P01_ADD_FINGER_TOW";  //添加指纹第二次
    public static final String P01_ADD_FINGER_THR = "P01_ADD_FINGER_THR";  //添加指纹第三次
    public static final String P01_ADD_CARD_SUCCESS = "P01_ADD_CARD_SUCCESS";  //添加卡完成
    public static final String P01_ADD_CARD_FAIL = "P01_ADD_CARD_FAIL";  //添加卡失败
    public static final String P01_SY_INFO_SUCCESS = "P01_SY_INFO_SUCCESS";  //上传待同步授权完成
    public static final String P01_SY_INFO_FAIL = "P01_SY_INFO_FAIL";  //上传待同步授权失败
    public static final String P01_DEL_ZMK_SUCCESS = "P01_DEL_ZMK_SUCCESS";  //删除指密卡完成
    public static final String P01_DEL_ZMK_FAIL = "P01_DEL_ZMK_FAIL";  //删除指密卡失败
    public static final String P01_SY_INFO_END = "P01_SY_INFO_END";  //上传待同步授权 --结束
    public static final String P01_OPENLOCK_SUCCESS = "P01_OPENLOCK_SUCCESS";  //APP开锁完成
    public static final String P01_SY_TIME_SUCCESS = "P01_SY_TIME_SUCCESS";  //app同步时间完成
    public static final String P01_SY_TIME_FAIL = "P01_SY_TIME_FAIL";  //app同步时间失败
    public static final String P01_OPENLOCK_FAIL = "P01_OPENLOCK_FAIL";  //APP开锁失败
    public static final String P01_SEND_OTA_SUCCESS = "P01_SEND_OTA_SUCCESS";  // 用于OTA  发送ota指令成功
    public static final String P01_SEND_OTA_FAIL = "P01_SEND_OTA_FAIL";  // 用于OTA  发送ota指令失败

    public static final String P01_GET_VERSION_SUCCESS = "P01_GET_VERSION_SUCCESS";  //APP同步时间，顺便获取版本
    public static final String P01_GET_VERSION_FAIL = "P01_GET_VERSION_FAIL";  //APP同步时间，顺便获取版本失败
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="工作状态">
    public static final String WORK_GET_ENCRY_NUM = "WORK_GET_ENCRY_NUM";  //获取加密序号
    /**
     * Step names. They serve both as keys in workActionList and as the value of currworkName that
     * handleP01 uses to pick the callback for an incoming reply.
     */
    public static final String WORK_GET_POWER = "WORK_GET_POWER";  //获取电量

    public static final String WORK_RESET_DEV = "WORK_RESET_DEV";  //恢复出厂设置
    public static final String WORK_INTI_KEY = "WORK_INTI_KEY";  //初始密钥
    public static final String WORK_AUTH_YZ = "WORK_AUTH_YZ";    //授权验证
    public static final String WORK_MANGER_PWD = "WORK_MANGER_PWD";   //设置管理密码
    public static final String WORK_UPDATE_KEY = "WORK_UPDATE_KEY";     //更新通讯密钥
    public static final String WORK_UPDATE_OFF_KEY = "WORK_UPDATE_OFF_KEY";     //更新离线密钥
    public static final String WORK_SYNC_TIME = "WORK_SYNC_TIME";    //同步时间

    public static final String WORK_DIS_CONNECT = "WORK_DIS_CONNECT";    //断开连接
    public static final String WORK_ADD_LOCK_CONFIG = "WORK_ADD_LOCK_CONFIG";    //初始化锁

    public static final String WORK_OPEN_GLOCK = "WORK_OPEN_GLOCK";    //打开国密
    public static final String WORK_GET_LOCAL_PWD = "WORK_GET_LOCAL_PWD";   //获取本地密码
    public static final String WORK_ADD_PWD = "WORK_ADD_PWD";   //添加密码
    public static final String WORK_DEL_PWD = "WORK_DEL_PWD";   //删除指密卡
    public static final String WORK_READ_FINGER = "WORK_READ_FINGER";   //读指纹
    public static final String WORK_WRITE_FINGER = "WORK_WRITE_FINGER";   //写指纹
    public static final String WORK_ADD_FINGER = "WORK_ADD_FINGER";   //添加指纹
    public static final String WORK_READ_CARD = "WORK_READ_CARD";   //读卡
    public static final String WORK_ADD_CARD = "WORK_ADD_CARD";   //添加卡

    public static final String WORK_GET_RECORD_COUNT = "WORK_GET_RECORD_COUNT";   //获取未上传记录数量
    public static final String WORK_GET_RECORD_INFO = "WORK_GET_RECORD_INFO";   //获取记录详细信息
    public static final String WORK_CLEAN_RECORD = "WORK_CLEAN_RECORD";   //清空记录

    public static final String WORK_SYNC_INFO = "WORK_SYNC_INFO";   //同步待更新授权
    public static final String WORK_APP_OPEN_LOCK = "WORK_APP_OPEN_LOCK";   //app开锁
    public static final String WORK_OPEN_OTA = "WORK_OPEN_OTA";   //打开OTA

    public static final String WORK_READ_MANGER_PWD = "WORK_READ_MANGER_PWD";   //读取管理密码
    public static final String WORK_CLOSE_OTA = "WORK_CLOSE_OTA";   //关闭OTA


    // </editor-fold>

    private static HashMap<String, WorkAction> workActionList = new HashMap<>();
    /**
     * Key of the step that should receive the next reply. It is written by sendData, getEncryNum
     * and setCurrworkName; handleP01 only reads it.
     */
    private static String currworkName = "";
    /**
     * Communication key sent with most commands. Each public flow overwrites it with its pwd
     * argument. In addLockReset it is set to "FFFFFFFF" after the reset and later to newPassword
     * once the key change succeeds.
     */
    private static String password = "";
    private static String encryStr = "";   //设备的加密序号 有了这个么所有操作都要附带 密钥+加密序号
    private static String devMac = ""; //设备的mac地址
    /**
     * Set to RandomUtils.getNNum(8) in the AUTH_YZ step of addLockReset, and copied into password
     * only after the lock accepts the change. It stays empty until then and is read back through
     * getNewPassword.
     */
    private static String newPassword = ""; //更新密钥的时候的新密钥
    /**
     * Set to RandomUtils.getNNum(10) after the admin password is accepted, and sent with type
     * "03". It is exposed through getOffLinePwd.
     */
    private static String offLinePwd = ""; //离线密钥
    /**
     * The value the user entered in setAdminPwd. It is stored before the match check, so it holds
     * the input even when the check fails.
     */
    private static String adminPwd = ""; //管理密码
    /**
     * Four characters taken from cmdStr positions 4–8 of an add reply. A later successful add
     * overwrites it.
     */
    private static String zmkNo = "";  //增加指密卡的时候，需要记录内存分配序号
    /**
     * Battery level parsed from the 17-byte encryption-number reply. getDevVerSion and closeOta do
     * not refresh it, so it keeps the value from the last flow that did.
     */
    private static int power = 0;
    /**
     * Parsed only in addLockReset and getDevVerSion. It stays null until one of them receives a
     * 17-byte reply.
     */
    private static String[] version;
    /**
     * Filled by the READ_MANGER_PWD step of addLockReset. setAdminPwd dereferences it, so it must
     * run after that step has succeeded, or it throws NullPointerException.
     */
    private static P01MangerPsw mangerPwd;  //管理密码
    private static boolean istest;


    /**
     * Single entry point for device replies. The reply goes to whatever step is registered under
     * currworkName at that moment, not to the flow that sent the request.
     */
    public static void handleP01(String cmdStr, byte[] data) {
        Logger.d("handleP01 指令返回：" + currworkName + "========" + cmdStr);

        // If a new flow has cleared the map since the request, or the name was never registered in
        // the current flow, get returns null and the reply is only logged.
        WorkAction workAction = workActionList.get(currworkName);
        if (workAction != null) {
            workAction.workCallback(currworkName, cmdStr, data);
        } else {
            Logger.d("=====currworkName 为空");
        }
    }


    /**
     * Records the step name before sending, so the reply that follows is dispatched to the
     * matching callback in handleP01.
     */
    private static void sendData(String wn, byte[] data) {
        currworkName = wn;
        BluetoothService.getInstance().sendA3Cmd(data);
    }


    public static void init() {
    }

    /**
     * Progress code passed to readFinger while adding a fingerprint. It moves from "00" to "01" to
     * "02" for the three reads, and is set to "11" for the write command.
     */
    private static String fingerType = "00";

    /**
     * Starts every flow whose first step is registered under WORK_GET_ENCRY_NUM; the setup method
     * only registers steps, so the caller must invoke this afterwards. It sets currworkName
     * directly, without going through the map. The 17-byte reply is where those first steps read
     * encryStr, power and sometimes version.
     */
    public static void getEncryNum() {
        currworkName = WORK_GET_ENCRY_NUM;
        byte[] data = P01CmdBuilder.getFirmwareVersion();
        BluetoothService.getInstance().sendA3Cmd(data);
    }

    // <editor-fold defaultstate="collapsed" desc="添加设备">
    private static boolean isHasMangerPwd; //是否有本地管理密码

    /**
     * Continues addLockReset after the app has asked for the admin password in response to
     * P01_ADD_LOCK_CONFIG_MANGER_PWD or P01_ADD_LOCK_CHECK_MANGER_PWD. When the lock already has a
     * password, the input must equal the stored string with every lowercase f removed. For
     * example, stored "654321ffffff" must match "654321". On a mismatch only P01_ADD_LOCK_FAIL is
     * broadcast. On a match, or when the lock has no password, the set-admin command is sent with
     * mangerPwd's type and the flow moves to WORK_MANGER_PWD.
     */
    public static void setAdminPwd(String adminPwd) {
        P01MsgHandle.adminPwd = adminPwd;
        // replace removes every 'f' in the string, not only trailing padding. A stored
        // "1f2f3fffffff" therefore compares as "123".
        String pwd = mangerPwd.getPwdStr().replace("f", "");
        if (isHasMangerPwd && !P01MsgHandle.adminPwd.equals(pwd)) {
            Logger.d("=====密码对不上：原/新" + mangerPwd.getPwdStr() + ":" + adminPwd);
            sendBroadcast(P01_ADD_LOCK_FAIL);
            return;
        }
        byte[] data = P01CmdBuilder.setAdminPwd(password, encryStr, mangerPwd.getType(), P01MsgHandle.adminPwd);
        workActionList.get(WORK_MANGER_PWD).setData(data).start();
    }


    /**
     * Registers the full add-lock sequence: encryption number, factory reset, read the admin
     * password, then pause for setAdminPwd. After that come set the admin password, set the
     * offline key, grant the owner, change the communication key, sync time and disconnect. Any
     * failed check broadcasts P01_ADD_LOCK_FAIL, except the admin-password read, which broadcasts
     * P01_RESET_LOCK. Nothing is sent here; getEncryNum starts the flow. An empty or null pwd
     * means the default key "FFFFFFFF".
     */
    public static void addLockReset(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            password = "FFFFFFFF";
        } else {
            password = pwd;
        }
        workActionList.clear();

//------------------------------------------------------------------------------ 流程1：获取加密序号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Only a 17-byte reply counts as valid. Besides encryStr and power, this flow also
                // keeps the version, and then sends the reset command built from the current
                // password and encryStr.
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    version = P01CmdAnalysis.getVersion(cmdStr);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    Logger.d("========version :" + Arrays.toString(version));
                    byte[] data2 = P01CmdBuilder.resetSetting(password, encryStr, "FF");
                    workActionList.get(WORK_RESET_DEV).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 2：恢复出厂设置
        workActionList.put(WORK_RESET_DEV, new WorkAction(WORK_RESET_DEV, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // The reply is not checked, so any answer to the reset advances the flow. The
                // password is set back to "FFFFFFFF" because every later command in this flow is
                // built from it.
                Logger.d("========重置设备完成-->读管理密码");
                password = "FFFFFFFF";
                byte[] data2 = P01CmdBuilder.getOpenLockInfo("FFFF");
                workActionList.get(WORK_READ_MANGER_PWD).setData(data2).start();
            }
        });

//------------------------------------------------------得到加密序号 2：读取管理密码 --2.5
        workActionList.put(WORK_READ_MANGER_PWD, new WorkAction(WORK_READ_MANGER_PWD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Accepts only a 20-byte reply with status "00". A stored value of all f's or
                // "123456ffffff" is treated as no password: type "01" is set and the UI is asked
                // for a new one. These two values are tested first, so they never reach the
                // containsHex test. Any other value that containsHex flags leads to a reset
                // prompt; the rest is treated as an existing password that the user must confirm.
                if (data.length == 20 && cmdStr.substring(2, 4).equals("00")) {//管理密码
                    Logger.d("========读取管理密码成功-->设置管理密码");
                    mangerPwd = P01CmdAnalysis.getMangerPWD(password, encryStr, cmdStr);
                    Logger.d("========mangerPwd===" + mangerPwd.getPwdStr());
                    if (mangerPwd.getPwdStr().equals("ffffffffffff") || mangerPwd.getPwdStr().equals("123456ffffff")) { //如果全是f或者是123456ffffff
                        mangerPwd.setType("01");
                        isHasMangerPwd = false;
                        Logger.d("========输入新的管理密码-->弹窗输入");

                        sendBroadcast(P01_ADD_LOCK_CONFIG_MANGER_PWD);
                    } else if (Util.containsHex(mangerPwd.getPwdStr())) { //含有十六进制字符，提示复位
                        Logger.d("========读取管理密码失败-->提示复位");
                        sendBroadcast(P01_RESET_LOCK);
                    } else {  //不是全是f 也不是123456ffffff
                        isHasMangerPwd = true;
                        Logger.d("========校验本地管理密码-->弹窗输入");
                        sendBroadcast(P01_ADD_LOCK_CHECK_MANGER_PWD);
                    }
                } else {
                    Logger.d("========读取管理密码失败-->提示复位");
                    sendBroadcast(P01_RESET_LOCK);
                }
            }
        });

//------------------------------------------------------得到加密序号 2：设置管理密码
        workActionList.put(WORK_MANGER_PWD, new WorkAction(WORK_MANGER_PWD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // When the admin password is accepted, a new offline key is generated and sent.
                // The flow then waits for the WORK_UPDATE_OFF_KEY reply.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========更新管理密码成功-->更新离线密钥");
                    offLinePwd = RandomUtils.getNNum(10); //随机生成新离线密钥
                    byte[] data2 = P01CmdBuilder.setOffLinePwd(password, encryStr, "03", offLinePwd);
                    workActionList.get(WORK_UPDATE_OFF_KEY).setData(data2).start();
                } else {
                    Logger.d("========更新管理密码失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 3：更新离线密钥
        workActionList.put(WORK_UPDATE_OFF_KEY, new WorkAction(WORK_UPDATE_OFF_KEY, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Grants the owner using the same argument order as sendToBeUpdate: user number
                // "00", role "00", time type "80", period "FFFF" and start/end "FFFFFFFFFF". These
                // period and date values are the defaults sendToBeUpdate uses when a grant has no
                // period or dates.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========修改离线密钥成功-->授权业主");
                    byte[] data2 = P01CmdBuilder.setUserAuth(password, encryStr, "00", "00", "80", "FFFF", "FFFFFFFFFF", "FFFFFFFFFF");
                    workActionList.get(WORK_AUTH_YZ).setData(data2).start();
                } else {
                    Logger.d("========修改离线密钥失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });


//-------------------------------------------------------------流程2:授权业主
        workActionList.put(WORK_AUTH_YZ, new WorkAction(WORK_AUTH_YZ, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // On success a new key is generated. Note that changeEncryPwd takes encryStr
                // first, unlike the other builders, and passes the current password twice
                // alongside the new one.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========授权业主成功-->更新加密密钥");
                    newPassword = RandomUtils.getNNum(8); //随机生成新固定密钥
                    byte[] data2 = P01CmdBuilder.changeEncryPwd(encryStr, password, password, newPassword);
                    workActionList.get(WORK_UPDATE_KEY).setData(data2).start();

                } else {
                    Logger.d("========授权业主失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 3：更新加密密钥
        workActionList.put(WORK_UPDATE_KEY, new WorkAction(WORK_UPDATE_KEY, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========修改通讯密钥成功-->同步时间");
                    // The new key is copied into password only after the lock confirms it. The
                    // sync-time command below and any later command are then built with the key
                    // the lock now holds.
                    password = newPassword; //这里需要更新一下
                    byte[] data2 = P01CmdBuilder.syncTime(password, encryStr);
                    workActionList.get(WORK_SYNC_TIME).setData(data2).start();
                } else {
                    Logger.d("========修改通讯密钥失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });

//------------------------------------------------------得到加密序号 4：同步时间
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // The time-sync result is only logged. P01_ADD_LOCK_SUCCESS is broadcast either
                // way, because the lock was already configured by the earlier steps. The flow then
                // asks the lock to disconnect.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功");
                } else {
                    Logger.d("========同步时间失败");
                }
                sendBroadcast(P01_ADD_LOCK_SUCCESS);

                byte[] data2 = P01CmdBuilder.disConnectDev();
                workActionList.get(WORK_DIS_CONNECT).setData(data2).start();
            }
        });
        // Registered without overriding workCallback, so the disconnect reply is handled by
        // WorkAction's own default.
        workActionList.put(WORK_DIS_CONNECT, new WorkAction(WORK_DIS_CONNECT, null));
    }

    /**
     * Two steps: the encryption number, then addZMC with type "01" and the new password.
     * getEncryNum starts the flow. A success reply must be 6 bytes, and its characters 4–8 become
     * zmkNo.
     */
    public static void addPwd(String pwd, String addPwd, String userNo, String timeType, String endTime
    ) {
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号 2：开始添加密码
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    byte[] data2 = P01CmdBuilder.addZMC(password, encryStr, userNo, timeType, endTime, "01", addPwd);
                    workActionList.get(WORK_ADD_PWD).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_PWD_FAIL);
                }
            }
        });

        //------------------------------------------------------得到加密序号 2：开始添加密码--2.5
        workActionList.put(WORK_ADD_PWD, new WorkAction(WORK_ADD_PWD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // A status of "ff" is reported as a failure with the extra repeat=true. Any other
                // failure sends the plain P01_ADD_PWD_FAIL.
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00")) {
                    zmkNo = cmdStr.substring(4, 8);
                    Logger.d("========添加密码成功-->" + zmkNo);
                    sendBroadcast(P01_ADD_PWD_SUCCESS);
                } else {
                    Logger.d("========添加密码失败-->");
                    //返回码为ff表示重复
                    if (cmdStr.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_PWD_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_PWD_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Fingerprint enrolment. After the encryption number, three reads are made with codes "00",
     * "01" and "02", then a write with "11", then addZMC with type "03".
     * BluetoothService.isAddModle is true while reading, and is cleared on a read failure or on
     * any write reply. getEncryNum starts the flow.
     */
    public static void addFinger(String pwd, String userNo, String timeType, String endTime) {
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号 2：开始读指纹第一次
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    //开始读指纹
                    BluetoothService.isAddModle = true;
                    fingerType = "00";
                    byte[] data2 = P01CmdBuilder.readFinger(true, fingerType);
                    workActionList.get(WORK_READ_FINGER).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }
            }
        });

        //------------------------------------------------------得到加密序号 2：开始添加指纹--2.5
        workActionList.put(WORK_READ_FINGER, new WorkAction(WORK_READ_FINGER, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Each successful read schedules the next one through the handler after 1 ms, and
                // changes fingerType only inside that runnable. Until the runnable runs, the
                // checks below still see this reply's code, so one reply advances exactly one
                // stage. P01_ADD_FINGER_ONE and _TOW are sent once the next read has been started.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========读指纹成功-->" + fingerType);
                    if (fingerType.equals("00")) { //如果第0次指纹成功，那么继续读1次
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //开始读指纹
                                fingerType = "01";
                                byte[] data2 = P01CmdBuilder.readFinger(true, fingerType);
                                workActionList.get(WORK_READ_FINGER).setData(data2).start();
                                sendBroadcast(P01_ADD_FINGER_ONE);
                            }
                        }, 1);
                    }

                    if (fingerType.equals("01")) { //如果第1次指纹成功，那么继续读2次
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //开始读指纹
                                fingerType = "02";
                                byte[] data2 = P01CmdBuilder.readFinger(true, fingerType);
                                workActionList.get(WORK_READ_FINGER).setData(data2).start();
                                sendBroadcast(P01_ADD_FINGER_TOW);
                            }
                        }, 1);
                    }

                    // The third read goes straight to the write step without the handler. Although
                    // it uses readFinger with code "11", the reply is routed to WORK_WRITE_FINGER.
                    if (fingerType.equals("02")) { //如果第2次指纹成功，那么写指纹
                        fingerType = "11";
                        byte[] data2 = P01CmdBuilder.readFinger(true, fingerType);
                        workActionList.get(WORK_WRITE_FINGER).setData(data2).start();
                    }
                } else {
                    Logger.d("========读指纹失败-->");
                    BluetoothService.isAddModle = false;
                    // As in the other add flows, status "ff" produces a failure broadcast carrying
                    // repeat=true.
                    if (cmdStr.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_FINGER_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_FINGER_FAIL);
                    }

                }
            }
        });

        //------------------------------------------------------得到加密序号 2：指纹写入
        workActionList.put(WORK_WRITE_FINGER, new WorkAction(WORK_WRITE_FINGER, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                BluetoothService.isAddModle = false;
                // zmkNo is taken before the checks, so it is overwritten even by a failed write.
                // Success needs a 6-byte reply, status "00", and a slot other than FFFF in any
                // case.
                zmkNo = cmdStr.substring(4, 8);
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00") && !zmkNo.equalsIgnoreCase("FFFF")) {
                    Logger.d("========写指纹成功-->添加指纹" + zmkNo);
                    // The slot's first two characters plus "FF" form the addZMC content. For
                    // example, slot "0A12" gives "0AFF".
                    byte[] data2 = P01CmdBuilder.addZMC(password, encryStr, userNo, timeType, endTime, "03", zmkNo.substring(0, 2) + "FF");
                    workActionList.get(WORK_ADD_FINGER).setData(data2).start();
                }else {
                    Logger.d("========写指纹失败-->");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }
            }
        });



        //------------------------------------------------------得到加密序号 2：添加指纹
        workActionList.put(WORK_ADD_FINGER, new WorkAction(WORK_ADD_FINGER, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========添加指纹成功-->");
                    zmkNo = cmdStr.substring(4, 8);
                    sendBroadcast(P01_ADD_FINGER_SUCCESS);
                } else {
                    Logger.d("========添加指纹失败-->");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }
            }
        });
    }

    /**
     * Card enrolment: the encryption number, a card read with isAddModle set, then addZMC using
     * the card's own type and number. getEncryNum starts the flow. Failures with status "ff" carry
     * repeat=true.
     */
    public static void addCard(String pwd, String userNo, String timeType, String endTime) {
        password = pwd;
        workActionList.clear();

//------------------------------------------------------得到加密序号 2：开始读卡
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    //开始读卡
                    BluetoothService.isAddModle = true;
                    byte[] data2 = P01CmdBuilder.readCard(true);
                    workActionList.get(WORK_READ_CARD).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_CARD_FAIL);
                }
            }
        });

        //------------------------------------------------------得到加密序号 2：开始添加卡--2.5
        workActionList.put(WORK_READ_CARD, new WorkAction(WORK_READ_CARD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                BluetoothService.isAddModle = false;
                // A valid read is 13 bytes with status "00". Characters 4–6 of cmdStr give
                // cardType and characters 6–22 give the 16-character cardInfo. Both are kept for
                // getCardType and getCardInfo, and isAddModle is cleared before any check.
                if (data.length == 13 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========读卡成功-->");
                    cardType = cmdStr.substring(4, 6);
                    cardInfo = cmdStr.substring(6, 22);
                    Logger.d("========卡类型：" + cardType + "卡号==" + cardInfo);
                    byte[] data2 = P01CmdBuilder.addZMC(password, encryStr, userNo, timeType, endTime, cardType, cardInfo);
                    workActionList.get(WORK_ADD_CARD).setData(data2).start();
                } else {
                    Logger.d("========读卡失败-->");
                    if (cmdStr.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_CARD_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_CARD_FAIL);
                    }

                }
            }
        });


        //------------------------------------------------------得到加密序号 2：添加卡
        workActionList.put(WORK_ADD_CARD, new WorkAction(WORK_ADD_CARD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========添加卡成功-->");
                    zmkNo = cmdStr.substring(4, 8);
                    sendBroadcast(P01_ADD_CARD_SUCCESS);
                } else {
                    Logger.d("========添加卡失败-->");
                    if (cmdStr.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_CARD_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_CARD_FAIL);
                    }

                }
            }
        });
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="主页面操作">
    //读取记录需要的字段
    private static int totalRecordCount = 0;
    private static int currRecordCount = 0; //当前总的记录
    private static int currRecordPageCount = 0;  //当前页总的记录数，最多12次
    /**
     * Holds only the records of the page being read. It is cleared when a count reply arrives and,
     * in readRecord, before each further page is requested. getUploadRecordList returns this same
     * list object.
     */
    private static List<P01UploadRecord> uploadRecordList = new ArrayList<>();


    /**
     * syncInfoMain and syncInfoSetting store the caller's list reference here, so the caller's
     * list is the one that is indexed.
     */
    private static List<P01TobeAuthUpBean.DataBean> dataBeanList = new ArrayList<>();
    private static int authIndex = 0;   //同步待同步给设备授权的index

    /**
     * Paged record reading with progress. The steps are encryption number, record count, then
     * record replies in pages of up to 12. A P01_GET_RECORD_LOADING broadcast carries currcount
     * and totalcount. After each page the caller handles the records and calls cleanRecord, whose
     * WORK_CLEAN_RECORD step here requests the next page. getEncryNum starts the flow.
     */
    public static void readRecord(String pwd) {
        password = pwd;
        workActionList.clear();

//------------------------------------------------------得到加密序号 2：开始
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    byte[] data2 = P01CmdBuilder.getRecordCount();
                    workActionList.get(WORK_GET_RECORD_COUNT).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        //------------------------------------开始获取记录
        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00")) {
                    // Here the list is cleared before the zero check, so a zero-record result
                    // leaves the list empty. readRecordMain does the same.
                    uploadRecordList.clear(); //先清空已读取的记录
                    // The count is four hex characters, so "001e" becomes 30. That gives pages of
                    // 12, 12 and 6. The first request uses "0100" when more than 12 records wait,
                    // or "010" plus one hex digit otherwise; for example, 5 gives "0105" and 12
                    // gives "010c".
                    totalRecordCount = Integer.parseInt(cmdStr.substring(4, 8), 16);
                    Logger.d("========获取未上传记录数成功--> " + cmdStr.substring(4, 8) + " ==" + totalRecordCount);
                    if (totalRecordCount == 0) {
                        Logger.d("========没有记录-->结束");
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                        return;
                    }
                    currRecordCount = 0;
                    currRecordPageCount = 0;
                    byte[] data2;
                    if (totalRecordCount > 12) {
                       data2 = P01CmdBuilder.getRecordList("0100");
                    } else {
                       data2 = P01CmdBuilder.getRecordList("010"+Integer.toHexString(totalRecordCount));
                    }
                    workActionList.get(WORK_GET_RECORD_INFO).setData(data2).start();
                    Intent intent = new Intent(P01_GET_RECORD_LOADING);
                    intent.putExtra("currcount", 0);
                    intent.putExtra("totalcount", totalRecordCount);
                    sendBroadcast(intent);
                } else {
                    Logger.d("========获取未上传记录数失败-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        //-----------------------------------------------开始获取记录详细信息
        workActionList.put(WORK_GET_RECORD_INFO, new WorkAction(WORK_GET_RECORD_INFO, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Each record must be a 16-byte reply. Every record restarts the 5-second timer,
                // so the timeout fires only when no record arrives for 5 seconds. With 30 records,
                // P01_GET_RECORD_SUCCESS is sent after records 12, 24 and 30, and the timer is
                // cancelled each time.
                if (data.length == 16 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========获取记录成功-->");
                    startTimeOutRecord();  //启动超时记录
                    P01UploadRecord record = P01CmdAnalysis.getRecordData(cmdStr);
                    uploadRecordList.add(record);
                    currRecordCount++;
                    currRecordPageCount++;
                    Logger.d("========当前页数量：" + currRecordPageCount + " (" + currRecordCount + "/" + totalRecordCount + ")");
                    Intent intent = new Intent(P01_GET_RECORD_LOADING);
                    intent.putExtra("currcount", currRecordCount);
                    intent.putExtra("totalcount", totalRecordCount);
                    sendBroadcast(intent);
                    if (currRecordCount < totalRecordCount) { //还需要继续获取
                        // At a page boundary nothing new is requested here. Reading resumes only
                        // when cleanRecord succeeds, which prevents the next page from overwriting
                        // records that have not yet been uploaded.
                        if (currRecordPageCount == 12) {  //表示一页完成了
                            currRecordPageCount = 0;
                            Logger.d("========获取记录完成-->上传");
                            handler.removeCallbacks(getRecordTimeOut); //停止超时记录
                            sendBroadcast(P01_GET_RECORD_SUCCESS);
                        }
                    } else {  //全部处理完成
                        Logger.d("========获取记录完成-->上传");
                        handler.removeCallbacks(getRecordTimeOut); //停止超时记录
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                    }
                } else {
                    Logger.d("========记录数据错误-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        //-----------------------------------------------清空记录--2.5
        workActionList.put(WORK_CLEAN_RECORD, new WorkAction(WORK_CLEAN_RECORD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                // Requests the rest after a successful clear, capped at one page. For example,
                // with 30 total and 12 read, the remaining 18 gives "0100"; with 24 read, the
                // remaining 6 gives "0106". The list is cleared first so it holds only the new
                // page. When nothing remains, the clear is the final step.
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    if (currRecordCount < totalRecordCount) {
                        Logger.d("========清空记录成功-->读取下一页");
                        int needCount = totalRecordCount - currRecordCount;
                        byte[] data2;
                        if (needCount > 12) {
                            data2 = P01CmdBuilder.getRecordList("0100");
                        } else {
                            data2 = P01CmdBuilder.getRecordList("010"+Integer.toHexString(needCount));
                        }
                        uploadRecordList.clear(); //先清空已读取的记录
                        workActionList.get(WORK_GET_RECORD_INFO).setData(data2).start();
                    } else {
                        Logger.d("========清空记录成功-->完成不处理");
                    }
                } else {
                    Logger.d("========清空记录失败-->提示失败");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });
    }



    /**
     * Broadcast action sent by getRecordTimeOut. Both record flows cancel the timer when a page or
     * the whole read completes.
     */
    public static String getRecordTimeOutAction = "getRecordTimeOutAction";  //当获取记录的时候超时
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that initialises this class. Both the record timeout and the delayed fingerprint reads run
     * there.
     */
    private static Handler handler = new Handler();
    /**
     * Broadcasts getRecordTimeOutAction. The record callbacks remove it at page end, and
     * startTimeOutRecord re-posts it after every record.
     */
    private static Runnable getRecordTimeOut = new Runnable() {
        @Override
        public void run() {
            Logger.d("========获取记录超时，断开");
            Intent intent = new Intent(getRecordTimeOutAction);
            sendBroadcast(intent);
        }
    };

    //如果超过了5秒还没有再次获取记录，那么久将超时发送出去
    private static void startTimeOutRecord() {
        // Removing the pending runnable first keeps at most one timeout queued. Without it, every
        // record would add another callback that fires later.
        handler.removeCallbacks(getRecordTimeOut);
        handler.postDelayed(getRecordTimeOut, 5000);
    }

    /**
     * Record reading without the encryption-number step and without LOADING broadcasts. It sends
     * the count request itself at the end. Its clean step only logs, so the next page is not
     * requested after a clear. cleanRecord still builds its command from the stored encryStr,
     * which this flow does not refresh.
     */
    public static void readRecordMain(String pwd) {
        password = pwd;
        workActionList.clear();

        //-------------------------------流程3：获取未上传记录数
        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 6 && cmdStr.substring(2, 4).equals("00")) {
                    uploadRecordList.clear(); //先清空已读取的记录
                    totalRecordCount = Integer.parseInt(cmdStr.substring(4, 8), 16);
                    Logger.d("========获取未上传记录数成功--> " + cmdStr.substring(4, 8) + " ==" + totalRecordCount);
                    if (totalRecordCount == 0) {
                        Logger.d("========没有记录-->结束");
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                        return;
                    }
                    currRecordCount = 0;
                    currRecordPageCount = 0;
                    byte[] data2;
                    if (totalRecordCount > 12) {
                        data2 = P01CmdBuilder.getRecordList("0100");
                    } else {
                        data2 = P01CmdBuilder.getRecordList("010"+Integer.toHexString(totalRecordCount));
                    }
                    workActionList.get(WORK_GET_RECORD_INFO).setData(data2).start();
                } else {
                    Logger.d("========获取未上传记录数失败-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        //-----------------------------------------------流程4：开始获取记录详细信息
        workActionList.put(WORK_GET_RECORD_INFO, new WorkAction(WORK_GET_RECORD_INFO, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 16 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========获取记录成功-->");
                    startTimeOutRecord(); //启动5秒超时
                    P01UploadRecord record = P01CmdAnalysis.getRecordData(cmdStr);
                    uploadRecordList.add(record);
                    currRecordCount++;
                    currRecordPageCount++;
                    Logger.d("========当前页数量：" + currRecordPageCount + " (" + currRecordCount + "/" + totalRecordCount + ")");
                    if (currRecordCount < totalRecordCount) { //还需要继续获取
                        if (currRecordPageCount == 12) {  //表示一页完成了
                            currRecordPageCount = 0;
                            Logger.d("========获取记录完成-->上传");
                            handler.removeCallbacks(getRecordTimeOut); //停止超时记录
                            sendBroadcast(P01_GET_RECORD_SUCCESS);
                        }
                    } else {  //全部处理完成
                        Logger.d("========获取记录完成-->上传");
                        handler.removeCallbacks(getRecordTimeOut); //停止超时记录
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                    }
                } else {
                    Logger.d("========获取记录格式错误-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        //-----------------------------------------------清空记录--2.5
        workActionList.put(WORK_CLEAN_RECORD, new WorkAction(WORK_CLEAN_RECORD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========清空记录成功-->完成不处理");
                } else {
                    Logger.d("========清空记录失败-->完成不处理");
                }
            }
        });

        // Unlike most flows, this one starts on its own, sending the count request once all steps
        // are registered.
        byte[] data = P01CmdBuilder.getRecordCount();
        workActionList.get(WORK_GET_RECORD_COUNT).setData(data).start();
    }

    /*
* 删除记录
* */
    public static void cleanRecord(int index) {
        // Builds "000" plus the index in hex, which gives four characters for indexes 0 to 15; for
        // example, 12 gives "000c". The command goes to whichever WORK_CLEAN_RECORD the last
        // readRecord or readRecordMain registered. If the current flow has none, get returns null
        // and the call throws NullPointerException.
        String passToSend = "000" + Integer.toHexString(index);
        byte[] data2 = P01CmdBuilder.delRecord(password, encryStr, passToSend);
        workActionList.get(WORK_CLEAN_RECORD).setData(data2).start();
    }


    //单独的同步时间,,如果完成，表示当前已经连接好了
    public static void syncTime(String pwd) {
        // Two steps: encryption number, then the time sync. Only the last step broadcasts
        // P01_SY_TIME_SUCCESS, and any failed check broadcasts P01_SY_TIME_FAIL. getEncryNum
        // starts the flow.
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号2：同步时间
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    byte[] data2 = P01CmdBuilder.syncTime(password, encryStr);
                    workActionList.get(WORK_SYNC_TIME).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_SY_TIME_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 3：同步时间--2.5
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                    sendBroadcast(P01_SY_TIME_SUCCESS);
                } else {
                    Logger.d("========同步时间失败-->");
                    sendBroadcast(P01_SY_TIME_FAIL);
                }
            }
        });
    }


    //app开锁
    public static void openLock(String pwd, String userId, String userNo) {
        // Three steps: encryption number, time sync, then the unlock command built with userId and
        // userNo. The time-sync result is only logged, and the flow goes on to unlock either way.
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号2：同步时间
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    byte[] data2 = P01CmdBuilder.syncTime(password, encryStr);
                    workActionList.get(WORK_SYNC_TIME).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_OPENLOCK_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 3：app开锁--2.5
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                } else {
                    Logger.d("========同步时间失败-->");
                }
                byte[] data2 = P01CmdBuilder.appOpenLock(password, encryStr, userId, userNo);
                workActionList.get(WORK_APP_OPEN_LOCK).setData(data2).start();
            }
        });

//-----------------------------------------------开始app开锁
        workActionList.put(WORK_APP_OPEN_LOCK, new WorkAction(WORK_APP_OPEN_LOCK, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========开锁成功-->");
                    sendBroadcast(P01_OPENLOCK_SUCCESS);
                } else {
                    Logger.d("========开锁失败-->");
                    Intent intent = new Intent(P01_OPENLOCK_FAIL);
                    // The lock's two-character status is passed to receivers as openlockBack, so
                    // they can tell failure reasons apart.
                    intent.putExtra("openlockBack", cmdStr.substring(2, 4));  //保存开锁的返回码
                    sendBroadcast(intent);
                }
            }
        });

        //已经有加密序号时直接同步时间
        if (encryStr != null && encryStr.length() == 8) {
            // When encryStr from an earlier flow is still 8 characters long, the flow starts
            // immediately at the time sync and skips the encryption-number request. If it is not,
            // the caller must call getEncryNum. cleanEncryStr forces the longer path.
            byte[] data2 = P01CmdBuilder.syncTime(password, encryStr);
            workActionList.get(WORK_SYNC_TIME).setData(data2).start();
        }
    }


    /*
    * 业主删除指密卡
    * */
    public static void delZMK(String pwd, String userNo, String zmkNO) {
        // Deletes a stored password, fingerprint or card identified by userNo and zmkNO, passing
        // the fixed "00" argument. A status of "00" broadcasts P01_DEL_ZMK_SUCCESS, and anything
        // else broadcasts P01_DEL_ZMK_FAIL.
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号 1：获取加密序号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    byte[] data2 = P01CmdBuilder.delZMK(password, encryStr, userNo, "00", zmkNO);
                    workActionList.get(WORK_DEL_PWD).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_DEL_ZMK_FAIL);
                }
            }
        });

        //------------------------------------------------------得到加密序号 2：删除指密卡
        workActionList.put(WORK_DEL_PWD, new WorkAction(WORK_DEL_PWD, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========删除指密卡成功-->");
                    sendBroadcast(P01_DEL_ZMK_SUCCESS);
                } else {
                    Logger.d("========删除指密卡失败-->");

                    sendBroadcast(P01_DEL_ZMK_FAIL);
                }
            }
        });

        if (encryStr != null && encryStr.length() == 8) { //这个表示第一个流程已经走过了
            Logger.d("========已经获取过了encryStr-->同步时间");
            // Uses the same shortcut as openLock. The delete command is sent straight away with
            // the cached encryStr, and the GET step registered above is then only reached through
            // getEncryNum.
            byte[] data2 = P01CmdBuilder.delZMK(password, encryStr, userNo, "00", zmkNO);
            workActionList.get(WORK_DEL_PWD).setData(data2).start();
        }

    }

    /**
     * Sends each pending grant in dataBeans in order, one command per reply. A success broadcasts
     * P01_SY_INFO_SUCCESS with the grant's id as authid, and a failure is skipped silently.
     * P01_SY_INFO_END is sent once every grant has been answered, or if the encryption-number
     * reply is invalid. The list must be non-empty: the first step reads index 0 unguarded.
     */
    public static void syncInfoMain(String pwd, List<P01TobeAuthUpBean.DataBean> dataBeans) {
        password = pwd;
        dataBeanList = dataBeans;
        authIndex = 0;
        workActionList.clear();

        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    //开启同步
                    P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                    byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                    workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_SY_INFO_END);
                }
            }
        });


//------------------------------------------------------同步待更新授权
        workActionList.put(WORK_SYNC_INFO, new WorkAction(WORK_SYNC_INFO, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步授权成功-->" + " id=" + dataBeanList.get(authIndex).getId() + "[" + authIndex + "/" + dataBeanList.size() + "]");
                    Intent intent = new Intent(P01_SY_INFO_SUCCESS);
                    intent.putExtra("authid", dataBeanList.get(authIndex).getId() + "");
                    sendBroadcast(intent);
                    authIndex++;
                    if (authIndex < dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                        byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                        workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                    }
                } else {
                    Logger.d("========同步授权失败,不提示-->");
                    authIndex++;
                    if (authIndex < dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                        byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                        workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                    }
                }
                // Checked after both branches, so END follows the last grant whether it succeeded
                // or failed. With 3 grants, authIndex reaches 3 on the third reply.
                if (authIndex == dataBeanList.size()) {  //如果结束了
                    Logger.d("========同步授权结束-->");
                    sendBroadcast(P01_SY_INFO_END);
                }
            }
        });
    }


    /**
     * Converts one server grant into a setUserAuth command. A non-empty cycle type replaces the
     * plain time type. A cycle time of "start#end" in decimal becomes two two-digit hex values:
     * "9#18" becomes "09" plus "12", giving "0912". Without a cycle time the value is "FFFF". When
     * a start date is present, both dates go through TimeUtils.getTimeToBle; otherwise both stay
     * "FFFFFFFFFF".
     */
    private static byte[] sendToBeUpdate(String password, String encryStr, P01TobeAuthUpBean.DataBean dataBean) {
        String userNO = dataBean.getMdnum(); //用户编号
        String userRole = dataBean.getMrole(); //用户权限
        String timeType = dataBean.getMdtype(); //时间类型
        if (!TextUtils.isEmpty(dataBean.getDcycletype())) {
            timeType = dataBean.getDcycletype(); //周期使用类型
        }
        String timeDuan = "FFFF";
        if (!TextUtils.isEmpty(dataBean.getDcycletime())) { //周期使用时间段
            Logger.d("======getDcycletime===" + dataBean.getDcycletime());
            // Splitting on "#" expects exactly a start and an end. A value without "#" has no
            // index 1, so the lookup throws ArrayIndexOutOfBoundsException.
            String start = dataBean.getDcycletime().split("#")[0];
            String end = dataBean.getDcycletime().split("#")[1];
            String starHEx = Integer.toHexString(Integer.parseInt(start));
            String endHex = Integer.toHexString(Integer.parseInt(end));
            // Padding adds a single leading zero, so values 0 to 15 become two characters; for
            // example, 9 becomes "09".
            if (starHEx.length() == 1) {
                starHEx = "0" + starHEx;
            }
            if (endHex.length() == 1) {
                endHex = "0" + endHex;
            }
            timeDuan = starHEx + endHex;
        }
        String startTime = "FFFFFFFFFF";
        String endTime = "FFFFFFFFFF";
        if (!TextUtils.isEmpty(dataBean.getDstart())) { //开始时间和结束时间
            // Only the start date is checked for emptiness. The end date is converted whenever a
            // start date exists.
            startTime = TimeUtils.getTimeToBle(dataBean.getDstart());
            endTime = TimeUtils.getTimeToBle(dataBean.getDend());
        }

        Logger.d("=====P01授权信息 ");
        Logger.d("=====userNO ==" + userNO);
        Logger.d("=====userRole==" + userRole);
        Logger.d("=====timeType==" + timeType);
        Logger.d("=====startTime==" + startTime);
        Logger.d("=====endTime==" + endTime);
        return P01CmdBuilder.setUserAuth(password, encryStr, userNO, userRole, timeType, timeDuan, startTime, endTime);
    }

    //设置中心的同步方法
    public static void syncInfoSetting(String pwd, List<P01TobeAuthUpBean.DataBean> dataBeans) {
        // Same grant loop as syncInfoMain. The only difference is that an invalid
        // encryption-number reply broadcasts P01_SY_INFO_FAIL instead of P01_SY_INFO_END. The list
        // must again be non-empty, and getEncryNum starts the flow.
        password = pwd;
        dataBeanList = dataBeans;
        authIndex = 0;
        workActionList.clear();

        //------------------------------------------------------获取加密序号 1：获取加密序号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    power = P01CmdAnalysis.getPower(data); //获取电量
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    //开启同步
                    P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                    byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                    workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_SY_INFO_FAIL);
                }
            }
        });


//------------------------------------------------------得到加密序号 2：同步待更新授权
        workActionList.put(WORK_SYNC_INFO, new WorkAction(WORK_SYNC_INFO, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步授权成功-->" + " id=" + dataBeanList.get(authIndex).getId() + "[" + authIndex + "/" + dataBeanList.size() + "]");
                    Intent intent = new Intent(P01_SY_INFO_SUCCESS);
                    intent.putExtra("authid", dataBeanList.get(authIndex).getId() + "");
                    sendBroadcast(intent);
                    authIndex++;
                    if (authIndex < dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                        byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                        workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                    }
                } else {
                    Logger.d("========同步授权失败,不提示-->");
                    authIndex++;
                    if (authIndex < dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean dataBean = dataBeanList.get(authIndex);
                        byte[] data2 = sendToBeUpdate(password, encryStr, dataBean); //获取发送的数据
                        workActionList.get(WORK_SYNC_INFO).setData(data2).start();
                    }
                }
                if (authIndex == dataBeanList.size()) {  //如果结束了
                    Logger.d("========同步授权结束-->");
                    sendBroadcast(P01_SY_INFO_END);
                }
            }
        });
    }

    //获取设备的版本信息
    public static void getDevVerSion(String pwd) {
        // Reads encryStr and version from the 17-byte reply but not power, then syncs time.
        // P01_GET_VERSION_SUCCESS is sent as soon as the sync command has been started, without
        // waiting for its reply. The sync result is only logged.
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号 1：获取加密序号和版本
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    version = P01CmdAnalysis.getVersion(cmdStr);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========version :" + version[0] + version[1]);
                    byte[] data2 = P01CmdBuilder.syncTime(password, encryStr);
                    workActionList.get(WORK_SYNC_TIME).setData(data2).start();
                    sendBroadcast(P01_GET_VERSION_SUCCESS);
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_VERSION_FAIL);
                }
            }
        });


        //------------------------------------------------------得到加密序号 2：同步时间
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                } else {
                    Logger.d("========同步时间失败-->");
                }
            }
        });
    }

    /**
     * Has no encryption-number step. The open command is sent immediately with the encryStr left
     * by an earlier flow, using mode "01". Success requires a 20-byte reply with status "00".
     */
    public static void OpenOTA(String pwd) {
        password = pwd;
        workActionList.clear();

        workActionList.put(WORK_OPEN_OTA, new WorkAction(WORK_OPEN_OTA, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                Logger.d("=====ota？？？？？" + data.length + cmdStr.substring(2, 4).equals("00"));
                if (data.length == 20 && cmdStr.substring(2, 4).equals("00")) {
                    Logger.d("=====打开ota成功");
                    sendBroadcast(P01_SEND_OTA_SUCCESS);
                } else {
                    Logger.d("=====打开ota失败");
                    sendBroadcast(P01_SEND_OTA_FAIL);
                }
            }
        });
        byte[] data2 = P01CmdBuilder.otaSetting(password, encryStr, "01");
        workActionList.get(WORK_OPEN_OTA).setData(data2).start();

    }

    //关闭OTA
    public static void closeOta(String pwd) {
        // Fetches a fresh encryption number before sending mode "00", so the caller must call
        // getEncryNum. A bad first reply broadcasts P01_GET_VERSION_FAIL. The close result is only
        // logged, and only for a 4-byte reply.
        password = pwd;
        workActionList.clear();

        //------------------------------------------------------得到加密序号 1：获取加密序号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(cmdStr); //获取加密序号
                    Logger.d("========encryStr:" + encryStr);
                    byte[] data2 = P01CmdBuilder.otaSetting(password, encryStr, "00");
                    workActionList.get(WORK_CLOSE_OTA).setData(data2).start();
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_VERSION_FAIL);
                }
            }
        });


        //------------------------------------------------------得到加密序号 2：关闭OTA
        workActionList.put(WORK_CLOSE_OTA, new WorkAction(WORK_CLOSE_OTA, null) {
            @Override
            public void workCallback(String workName, String cmdStr, byte[] data) {
                if (data.length == 4) {
                    if (cmdStr.substring(2, 4).equals("00")) {
                        Logger.d("=====关闭ota成功");
                    } else {
                        Logger.d("=====关闭ota失败");
                    }
                }
            }
        });
    }


    /**
     * Acts only while BluetoothService.isConnect is true. It replaces the current flow with a
     * single disconnect step whose result is only logged.
     */
    public static void disConnectP01() {
        if (BluetoothService.isConnect) {
            workActionList.clear();
            //------------------------------------------------- 断开连接
            workActionList.put(WORK_DIS_CONNECT, new WorkAction(WORK_DIS_CONNECT, null) {
                @Override
                public void workCallback(String workName, String cmdStr, byte[] data) {
                    if (data.length == 4 && cmdStr.substring(2, 4).equals("00")) {
                        Logger.d("=====断开连接成功");
                    } else {
                        Logger.d("=====断开连接失败");
                    }
                }
            });
            byte[] data = P01CmdBuilder.disConnectDev();
            workActionList.get(WORK_DIS_CONNECT).setData(data).start();
        } else {
            Logger.d("=====P01未连接 不用断开连接");
        }
    }


    /*
    * 清空之前的加密序号
    * */
    public static void cleanEncryStr() {
        // An empty encryStr fails the length-8 test in openLock and delZMK. The next call of
        // either therefore waits for a fresh encryption number through getEncryNum instead of
        // reusing the old one.
        encryStr = "";
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="私有方法">

    private static void sendBroadcast(Intent intent) {
        // Context.sendBroadcast delivers the intent to every registered receiver whose filter
        // matches the action, using the application context so no screen needs to be alive.
        MyApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Shortcut for broadcasts that carry no extras.
     */
    private static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        MyApplication.getContext().sendBroadcast(intent);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getter/setter方法">
    public static void setCurrworkName(String currworkName) {
        // Lets other code redirect the next reply to a named step. Dispatch in handleP01 depends
        // only on this value.
        P01MsgHandle.currworkName = currworkName;
    }


    /**
     * Replaces the key used by later commands without starting a flow. The steps' callbacks read
     * it when they build their next command.
     */
    public static void setPassword(String password) {
        P01MsgHandle.password = password;
    }

    /**
     * Holds the key the lock accepted during addLockReset. It is empty if that flow has not
     * reached the key-change step.
     */
    public static String getNewPassword() {
        return newPassword;
    }

    public static String getOffLinePwd() {
        return offLinePwd;
    }

    public static String getAdminPwd() {
        return adminPwd;
    }

    public static P01MangerPsw getMangerPwd() {
        return mangerPwd;
    }

    public static List<P01UploadRecord> getUploadRecordList() {
        return uploadRecordList;
    }

    /**
     * Returns true once every counted record has been read, and also when the count was 0. The
     * logged ratio uses integer division, so it shows 0 until the end; for example, 12/30 shows 0
     * and 30/30 shows 1.
     */
    public static boolean isGetRecordFinish() {
        Logger.d("=====已经取完了吗：  " + (totalRecordCount == 0 ? 0 : currRecordCount / totalRecordCount));
        return currRecordCount >= totalRecordCount ? true : false;
    }

    /**
     * Returns the last battery value parsed from a 17-byte reply, or 0 if no reply has been parsed
     * yet.
     */
    public static int getPower() {
        return power;
    }

    public static void setIsTest(boolean istest) {
        P01MsgHandle.istest = istest;
    }
    // </editor-fold>

    public static String getZmkNo() {
        // Returns the slot from the most recent add reply. After a failed fingerprint write it
        // holds the write reply's slot characters instead.
        return zmkNo;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getCardInfo() {
        return cardInfo;
    }

    /**
     * Returns the stored array itself, not a copy. It is null until addLockReset or getDevVerSion
     * has parsed a version.
     */
    public static String[] getVersion() {
        return version;
    }

    /**
     * Card type and number from the last successful card read. They are declared here but written
     * only by the READ_CARD step of addCard.
     */
    private static String cardType = "";
    private static String cardInfo = "";
}
