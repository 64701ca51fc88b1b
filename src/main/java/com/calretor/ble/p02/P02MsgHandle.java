/*
 * Runs multi-step command exchanges with a Bluetooth lock and reports each outcome to the app as a
 * broadcast Intent. The flow methods, such as addPwd or syncTime, clear the shared workActionList
 * and register one WorkAction per step, keyed by a WORK_* name. sendData records that name in
 * currworkName and writes the bytes through BluetoothService. handleP02 then hands the reply to
 * the action registered under the same name, which usually sends the next step. Most flows start
 * with a WORK_GET_ENCRY_NUM step and wait for getEncryNum, since later commands are built from the
 * encryStr and password kept in static fields. Only one exchange can run at a time: a reply is
 * matched to the last name sent, not to its own contents.
 */
package com.calretor.ble.p02;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.bean.P01MangerPsw;
import com.calretor.bean.P01TobeAuthUpBean;
import com.calretor.bean.P01UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.WorkAction;
import com.calretor.ble.p01.P01CmdAnalysis;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.util.RandomUtils;
import com.calretor.util.TimeUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 界面命令统管理
 */
public class P02MsgHandle {


    /**
     * The constants from here through P02_SEND_CARD_FAIL are used as Intent actions for the
     * broadcasts the flows send. Receivers tell outcomes apart by action. Some flows add extras:
     * "repeat", "currcount", "totalcount", "authid" and "openlockBack".
     */
    public static final String P01_ADD_LOCK_CHECK_MANGER_PWD = "P01_ADD_LOCK_CHECK_MANGER_PWD";//检查是否有管理员密码，且是否正确
    public static final String P01_ADD_LOCK_CONFIG_MANGER_PWD = "P01_ADD_LOCK_CONFIG_MANGER_PWD";//锁配置添加管理员密码
    public static final String P01_ADD_LOCK_SUCCESS = "P01_ADD_LOCK_SUCCESS";//锁初始化成功
    public static final String P01_ADD_LOCK_FAIL = "P01_ADD_LOCK_FAIL";//锁初始化失败
    public static final String P01_ADD_PWD_SUCCESS = "P01_ADD_PWD_SUCCESS";//添加密码成功
    public static final String P01_ADD_PWD_FAIL = "P01_ADD_PWD_FAIL";//添加密码失败
    public static final String P01_ADD_FINGER_SUCCESS = "P01_ADD_FINGER_SUCCESS";//添加指纹成功
    public static final String P01_ADD_FINGER_FAIL = "P01_ADD_FINGER_FAIL";//添加指纹失败
    public static final String P01_ADD_FINGER_ONE = "P01_ADD_FINGER_ONE";//添加指纹第一次录入
    public static final String P01_ADD_FINGER_TOW = "P01_ADD_FINGER_TOW";//添加指纹第二次录入
    public static final String P01_ADD_FINGER_THR = "P01_ADD_FINGER_THR";//添加指纹第三次录入
    public static final String P01_ADD_CARD_SUCCESS = "P01_ADD_CARD_SUCCESS";//添加卡成功
    public static final String P01_ADD_CARD_FAIL = "P01_ADD_CARD_FAIL";//添加卡失败
    public static final String P01_GET_RECORD_SUCCESS = "P01_GET_RECORD_SUCCESS";//获取记录成功
    public static final String P01_GET_RECORD_FAIL = "P01_GET_RECORD_FAIL";//获取记录失败
    public static final String P01_GET_RECORD_LOADING = "P01_GET_RECORD_LOADING";//获取记录进度
    public static final String P01_SY_TIME_SUCCESS = "P01_SY_TIME_SUCCESS";//同步时间成功
    public static final String P01_SY_TIME_FAIL = "P01_SY_TIME_FAIL";//同步时间失败
    public static final String P01_SY_INFO_SUCCESS = "P01_SY_INFO_SUCCESS";//同步授权成功
    public static final String P01_SY_INFO_FAIL = "P01_SY_INFO_FAIL";//同步授权失败
    public static final String P01_SY_INFO_END = "P01_SY_INFO_END";//同步授权结束
    public static final String P01_OPENLOCK_FAIL = "P01_OPENLOCK_FAIL";//APP开锁失败
    public static final String P01_OPENLOCK_SUCCESS = "P01_OPENLOCK_SUCCESS";  //APP开锁成功
    public static final String P01_DEL_ZMK_SUCCESS = "P01_DEL_ZMK_SUCCESS";//删除指密卡成功
    public static final String P01_DEL_ZMK_FAIL = "P01_DEL_ZMK_FAIL";    //删除指密卡失败
    public static final String P01_GET_VERSION_SUCCESS = "P01_GET_VERSION_SUCCESS";//获取版本成功
    public static final String P01_GET_VERSION_FAIL = "P01_GET_VERSION_FAIL";//获取版本失败
    public static final String P01_SEND_OTA_SUCCESS = "P01_SEND_OTA_SUCCESS";//开启ota成功
    public static final String P01_SEND_OTA_FAIL = "P01_SEND_OTA_FAIL"; //开启ota失败
    public static final String P01_RESET_LOCK = "P01_RESET_LOCK";//重置锁
    public static final String P02_SWITCH_MODEL_SUCCESS = "P01_SWITCH_MODEL_SUCCESS";//切换工作模式成功
    public static final String P02_SWITCH_MODEL_FAIL = "P01_SWITCH_MODEL_FAIL";//切换工作模式失败
    public static final String P02_SEND_CARD_SUCCESS = "P01_SWITCH_MODEL_SUCCESS";//发卡成功
    public static final String P02_SEND_CARD_FAIL = "P01_SWITCH_MODEL_FAIL";//发卡失败
    /**
     * WORK_* values name the steps of the flows. They are the keys of workActionList and the
     * values held in currworkName. Two steps of one flow must use different names, because a
     * second put with the same key replaces the first action.
     */
    public static final String WORK_ADD_PWD = "WORK_ADD_PWD";//添加密码
    public static final String WORK_AUTH_YZ = "WORK_AUTH_YZ";//认证
    public static final String WORK_DEL_PWD = "WORK_DEL_PWD";  //删除指密卡
    public static final String WORK_CLEAN_RECORD = "WORK_CLEAN_RECORD";  //清空记录
    public static final String WORK_READ_MANGER_PWD = "WORK_READ_MANGER_PWD";//查管理员密码
    public static final String WORK_MANGER_PWD = "WORK_MANGER_PWD";//设置管理员密码
    public static final String WORK_GET_ENCRY_NUM = "WORK_GET_ENCRY_NUM"; //获取加密序列号
    public static final String WORK_RESET_DEV = "WORK_RESET_DEV"; //重置设备
    public static final String WORK_RESET_DEV_INTI = "WORK_RESET_DEV_INTI"; //4个FF 重置设备
    public static final String WORK_UPDATE_KEY = "WORK_UPDATE_KEY"; //修改通讯密钥
    public static final String WORK_UPDATE_OFF_KEY = "WORK_UPDATE_OFF_KEY"; //修改离线密钥
    public static final String WORK_UPDATE_JD_KEY = "WORK_UPDATE_JD_KEY"; //修改酒店密钥
    public static final String WORK_INTI_KEY = "WORK_INTI_KEY"; //初始化通讯密钥
    public static final String WORK_GET_LOCAL_PWD = "WORK_GET_LOCAL_PWD"; //获取本地密码
    public static final String WORK_ADD_FINGER = "WORK_ADD_FINGER"; //添加指纹
    public static final String WORK_READ_FINGER = "WORK_READ_FINGER"; //读取指纹
    public static final String WORK_WRITE_FINGER = "WORK_WRITE_FINGER"; //写到指纹芯片
    public static final String WORK_ADD_CARD = "WORK_ADD_CARD"; //添加卡
    public static final String WORK_READ_CARD = "WORK_READ_CARD"; //读取卡
    public static final String WORK_GET_POWER = "WORK_GET_POWER"; //获取电量
    public static final String WORK_GET_RECORD_COUNT = "WORK_GET_RECORD_COUNT"; //获取未上传记录
    public static final String WORK_GET_RECORD_INFO = "WORK_GET_RECORD_INFO"; //获取记录
    public static final String WORK_SYNC_TIME = "WORK_SYNC_TIME";//同步时间
    public static final String WORK_APP_OPEN_LOCK = "WORK_APP_OPEN_LOCK";//app开锁
    public static final String WORK_SYNC_INFO = "WORK_SYNC_INFO";//同步授权信息
    public static final String WORK_OPEN_GLOCK = "WORK_OPEN_GLOCK";
    public static final String WORK_OPEN_OTA = "WORK_OPEN_OTA";//开启ota
    public static final String WORK_CLOSE_OTA = "WORK_CLOSE_OTA";//关闭ota
    public static final String WORK_SWITCH_MODEL = "WORK_SWITCH_MODEL";//切换工作模式
    public static final String WORK_SWITCH_MODEL_ROLL_BACK = "WORK_SWITCH_MODEL_ROLL_BACK";//切换工作回滚
    public static final String WORK_SEND_CARD_30 = "WORK_SEND_CARD_30"; //发卡第一段
    public static final String WORK_SEND_CARD_31 = "WORK_SEND_CARD_31"; //发卡第二段
    public static final String WORK_SEND_CARD_32 = "WORK_SEND_CARD_32"; //发卡第三段

    /**
     * Registered only by disConnectP01, which sends the disconnect under this name.
     */
    public static final String WORK_DIS_CONNECT = "WORK_DIS_CONNECT"; //断开连接


    //所有指令回调集合
    private static HashMap<String, WorkAction> workActionList = new HashMap<>();
    /**
     * Name of the last command sent, which handleP02 uses to find the action for the next reply.
     * It starts empty and no step is registered under an empty key, so a reply that arrives before
     * any send is only logged.
     */
    private static String currworkName = "";
    /**
     * Key passed to the command builders. Each flow method overwrites it. addLockReset switches it
     * to FFFFFFFF after a reset and to newPassword once the key change succeeds. cleanRecord and
     * rollBackSwitchModel reuse whatever value is left here.
     */
    private static String password = "";//开锁密码
    private static String adminPwd = "";//管理员密码
    /**
     * Assigned only in addLockReset's hotel-key step, from RandomUtils.getNNum(8). Callers read it
     * through getNewPassword.
     */
    private static String newPassword = "";//通讯密钥
    private static String offLinePwd = "";//离线密码
    private static P01MangerPsw mangerPwd;//管理员密码
    /**
     * Parsed from the 17-byte reply to getEncryNum, and passed with password to most builders. It
     * stays across flows until cleanEncryStr empties it. openLock and delZMK treat an 8-character
     * value as already fetched.
     */
    private static String encryStr = "";
    /**
     * The WORK_READ_FINGER callback checks this value, not the reply, to decide which read has
     * just finished.
     */
    private static String fingerType = "00";//指纹录入步骤：00、01、02读取，11写入
    /**
     * Four characters taken from characters 4–7 of address after a password, fingerprint or card
     * is written or added. Read through getZmkNo.
     */
    private static String zmkNo = "";//指密卡编号
    /**
     * Two characters from characters 4–5 of a successful card read. Passed as the type argument of
     * addZMC.
     */
    private static String cardType = ""; //卡类型
    /**
     * Sixteen characters from characters 6–21 of a successful card read.
     */
    private static String cardInfo = ""; //卡号
    /**
     * Refreshed from the 17-byte encryption-number reply by the flows that call
     * P01CmdAnalysis.getPower.
     */
    private static int power = 0;//设备电量
    /**
     * Set only by addLockReset and getDevVerSion, so it stays null until one of them gets a
     * 17-byte reply.
     */
    private static String[] version;//版本号
    private static boolean isHasMangerPwd = false; //是否有管理员
    /**
     * Number of stored records reported by the WORK_GET_RECORD_COUNT reply, parsed from four hex
     * characters.
     */
    private static int totalRecordCount = 0;
    /**
     * Records received since the last count request. It is reset to 0 only when the count is
     * non-zero.
     */
    private static int currRecordCount = 0;//判断是否收完了记录
    private static int currRecordPageCount = 0;//当前页已收记录数，每页12条
    /**
     * The live list returned by getUploadRecordList. It is cleared when a count arrives and, in
     * readRecord, again before each next page. Receivers therefore see only the current page once
     * P01_GET_RECORD_SUCCESS is broadcast.
     */
    private static List<P01UploadRecord> uploadRecordList = new ArrayList<>();//需要上传的数据集合
    /**
     * Holds the caller's list by reference once a syncInfo method assigns it. authIndex points
     * into it.
     */
    private static List<P01TobeAuthUpBean.DataBean> dataBeanList = new ArrayList<>();   //需要上传的授权数据集合
    /**
     * Advances once per WORK_SYNC_INFO reply, whether the reply succeeds or fails.
     */
    private static int authIndex = 0;        //当前授权数据下标
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that first
     * initializes this class. The fingerprint steps and the record timeout run there.
     */
    private static Handler handler = new Handler();

    private static boolean istest = false;

    public static void init() {


    }

    //所有指令回调
    public static void handleP02(String address, byte[] data) {
        Logger.d("handleP02 指令返回：" + currworkName + "========" + address);

        // The lookup uses the last name sent, not the reply content. A reply that arrives after a
        // newer flow cleared the map, or for a name the current flow never registered, finds null
        // and is only logged.
        WorkAction workAction = workActionList.get(currworkName);
        if (workAction != null) {
            workAction.workCallback(currworkName, address, data);
        } else {
            Logger.d("=====currworkName 为空");
        }
    }

    /**
     * 发送指令
     *
     * @param workName
     */
    private static void sendData(String workName, byte[] data) {
        // The name must be recorded before the write: the reply can only reach the right step if
        // currworkName already holds this name when it arrives.
        currworkName = workName;
        BluetoothService.getInstance().sendA3Cmd(data);//发送A3系列指令
    }


    /**
     * 获取加密序列号
     */
    public static void getEncryNum() {
        // Starts most flows. Its reply goes to the WORK_GET_ENCRY_NUM action of whichever flow was
        // registered last, which parses encryStr and sends that flow's first real command. A flow
        // method therefore has to be called before this. Setting currworkName directly has the
        // same effect as going through sendData.
        currworkName = WORK_GET_ENCRY_NUM;
        byte[] data = P01CmdBuilder.getFirmwareVersion();

        BluetoothService.getInstance().sendA3Cmd(data);//发送A3系列 发送指令报文
    }


    /**
     * 1 添加锁---重置锁功能
     * {@link #getEncryNum()}
     * 重置锁 -- 同步时间 -- 更新酒店密钥 -- 更新通讯密钥
     *
     * @param password      通讯密钥，为空时用 4个FF
     * @param hotelPassword 酒店密钥
     * @param devMac        设备MAC地址
     */
    public static void addLockReset(String password, String hotelPassword, String devMac) {

        // TextUtils.isEmpty covers both null and "", and either falls back to FFFFFFFF. That value
        // also decides below which reset name is used.
        if (TextUtils.isEmpty(password)) {
            P02MsgHandle.password = "FFFFFFFF";
        } else {
            P02MsgHandle.password = password;
        }
        // Clearing first drops the steps of any earlier flow, so only this chain can receive
        // replies from now on.
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Only a 17-byte reply counts as the encryption number. Any other length ends the
                // flow with P01_ADD_LOCK_FAIL before the reset is sent.
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    version = P01CmdAnalysis.getVersion(address);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    Logger.d("========version :" + Arrays.toString(version));

                    // With the FFFFFFFF fallback the reset goes as WORK_RESET_DEV_INTI, and its
                    // failure ends the flow with P01_RESET_LOCK. With a caller key it goes as
                    // WORK_RESET_DEV, and its failure retries once with FFFFFFFF.
                    if ("FFFFFFFF".equals(P02MsgHandle.password)) {
                        sendData(WORK_RESET_DEV_INTI, P01CmdBuilder.resetSetting(P02MsgHandle.password, encryStr, "FF"));
                    } else {
                        sendData(WORK_RESET_DEV, P01CmdBuilder.resetSetting(P02MsgHandle.password, encryStr, "FF"));
                    }

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }

            }
        });

        workActionList.put(WORK_RESET_DEV, new WorkAction(WORK_RESET_DEV, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Success is a 4-byte reply whose status pair, characters 2–3 of address, is 00.
                // Most steps in this class use the same test.
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========重置设备成功-->同步时间");
                    // After a reset the lock is addressed with FFFFFFFF. Time sync, hotel key and
                    // key change all build with it until the change is confirmed.
                    P02MsgHandle.password = "FFFFFFFF";
                    sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));

                } else {
                    Logger.d("========重置设备失败-->4个FF初始密钥重置设备");
                    // The retry goes through WORK_RESET_DEV_INTI, whose failure stops the flow, so
                    // a reset is retried at most once.
                    P02MsgHandle.password = "FFFFFFFF";
                    sendData(WORK_RESET_DEV_INTI, P01CmdBuilder.resetSetting(P02MsgHandle.password, encryStr, "FF"));
                }

            }
        });
        workActionList.put(WORK_RESET_DEV_INTI, new WorkAction(WORK_RESET_DEV_INTI, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========重置设备成功-->同步时间");
                    P02MsgHandle.password = "FFFFFFFF";
                    sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));

                } else {
                    Logger.d("========重置设备失败-->提示重置设备");
                    sendBroadcast(P01_RESET_LOCK);
                }

            }
        });
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // The sync result only changes the log line. Both outcomes go on to the hotel-key
                // step.
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->更新酒店密钥");

                } else {
                    Logger.d("========同步时间失败-->更新酒店密钥");
                }
                // Colons are removed from the MAC before it is passed as lockAddress:
                // AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
                String lockAddress = devMac.replace(":", "");
                Logger.d("========lockAddress:" + lockAddress);
                sendData(WORK_UPDATE_JD_KEY, P01CmdBuilder.setJD_CardSYS(P02MsgHandle.password, encryStr, hotelPassword, "00", lockAddress, "00", "00"));
            }
        });


        workActionList.put(WORK_UPDATE_JD_KEY, new WorkAction(WORK_UPDATE_JD_KEY, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========更新酒店密钥成功-->更新加密密钥");
                    // A fresh key is drawn before the change command. It becomes password only
                    // after the lock confirms, so a failed change leaves password at FFFFFFFF.
                    newPassword = RandomUtils.getNNum(8);
                    sendData(WORK_UPDATE_KEY, P01CmdBuilder.changeEncryPwd(encryStr, P02MsgHandle.password, P02MsgHandle.password, newPassword));
                } else {
                    Logger.d("========更新酒店密钥失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }

            }
        });
        workActionList.put(WORK_UPDATE_KEY, new WorkAction(WORK_UPDATE_KEY, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========修改通讯密钥成功-->提交后台");
                    // Adopting the new key keeps later calls that reuse password, such as
                    // cleanRecord, in step with the lock. Callers pick up the value through
                    // getNewPassword after P01_ADD_LOCK_SUCCESS.
                    P02MsgHandle.password = newPassword;
                    sendBroadcast(P01_ADD_LOCK_SUCCESS);
                } else {
                    Logger.d("========修改通讯密钥失败-->失败");
                    sendBroadcast(P01_ADD_LOCK_FAIL);
                }
            }
        });
    }


    /**
     * 2. 添加密码 -- 指密卡
     * {@link #getEncryNum()}
     *
     * @param password 密码
     * @param addPwd   要添加的密码
     * @param userNo   系统用户编号
     * @param timeType 有效期类型
     * @param endTime  有效期截止时间
     */
    public static void addPwd(String password, String addPwd, String userNo, String timeType, String endTime) {
        // Nothing is sent here. Once getEncryNum's reply arrives, one addZMC command is sent with
        // type 01 carrying addPwd.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Any length other than 17 ends the flow with P01_ADD_PWD_FAIL without sending the
                // add.
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    sendData(WORK_ADD_PWD, P01CmdBuilder.addZMC(P02MsgHandle.password, encryStr, userNo, timeType, endTime, "01", addPwd));

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_PWD_FAIL);
                }

            }
        });
        workActionList.put(WORK_ADD_PWD, new WorkAction(WORK_ADD_PWD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Success needs a 6-byte reply with status 00. The four characters after the
                // status are the new item number, kept in zmkNo.
                if (data.length == 6 && address.substring(2, 4).equals("00")) {
                    zmkNo = address.substring(4, 8);
                    Logger.d("========添加密码成功-->" + zmkNo);
                    sendBroadcast(P01_ADD_PWD_SUCCESS);
                } else {
                    Logger.d("========添加密码失败-->");
                    // Status ff adds repeat=true to P01_ADD_PWD_FAIL, so receivers can tell it
                    // apart from other failures that carry no extra.
                    if (address.substring(2, 4).equals("ff")) {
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
     * 3. 添加指纹
     * 步骤：{@link #getEncryNum()} 读三次指纹，写进模块，再添加指纹
     *
     * @param password 密码
     * @param userNo   系统用户编号
     * @param timeType 有效期类型
     * @param endTime  有效期截止时间
     */
    public static void addFinger(String password, String userNo, String timeType, String endTime) {
        // The chain runs: encryption number, reads 00, 01 and 02, write 11, then addZMC with type
        // 03. Each step waits for the previous reply, and any failure broadcasts
        // P01_ADD_FINGER_FAIL.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    // isAddModle stays true through the three reads. A failed read or the write
                    // reply clears it.
                    BluetoothService.isAddModle = true;//指纹添加模式
                    // fingerType survives from any earlier fingerprint flow, and the read callback
                    // branches on it. Resetting it to 00 makes the first reply count as the first
                    // read.
                    fingerType = "00";
                    sendData(WORK_READ_FINGER, P01CmdBuilder.readFinger(true, fingerType));
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }
            }
        });

        workActionList.put(WORK_READ_FINGER, new WorkAction(WORK_READ_FINGER, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // A 4-byte, status-00 reply completes the read named by fingerType. The three
                // checks below are separate ifs, not else-ifs.
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========读指纹成功-->" + fingerType);
                    if (fingerType.equals("00")) {

                        // The switch to 01 happens inside the posted Runnable, not here. While
                        // that Runnable has not run, the 01 and 02 checks below still see 00 in
                        // this pass. Setting the value directly would let the 01 branch run on
                        // this same reply.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerType = "01";
                                sendData(WORK_READ_FINGER, P01CmdBuilder.readFinger(true, fingerType));
                                // P01_ADD_FINGER_ONE goes out only after the second read has been
                                // sent, meaning the first read succeeded.
                                sendBroadcast(P01_ADD_FINGER_ONE);
                            }
                        }, 1);

                    }
                    // Reached by the reply to read 01. It defers the switch to 02 in the same way,
                    // so the 02 check below does not run on this reply.
                    if (fingerType.equals("01")) {

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fingerType = "02";
                                sendData(WORK_READ_FINGER, P01CmdBuilder.readFinger(true, fingerType));
                                // P01_ADD_FINGER_TOW marks the second successful read, sent
                                // together with read 02.
                                sendBroadcast(P01_ADD_FINGER_TOW);
                            }
                        }, 1);

                    }
                    // The reply to read 02 moves straight on to the write, built by readFinger
                    // with code 11 under WORK_WRITE_FINGER. No delay is needed because no check
                    // follows.
                    if (fingerType.equals("02")) {
                        fingerType = "11";
                        sendData(WORK_WRITE_FINGER, P01CmdBuilder.readFinger(true, fingerType));
                    }


                } else {
                    Logger.d("========读指纹失败-->");
                    // A failed read leaves fingerprint mode at once, so the flow does not stay in
                    // that mode after it ends.
                    BluetoothService.isAddModle = false;
                    if (address.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_FINGER_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_FINGER_FAIL);
                    }
                }
            }
        });
        workActionList.put(WORK_WRITE_FINGER, new WorkAction(WORK_WRITE_FINGER, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Fingerprint mode is left on any write reply, before the result is checked.
                BluetoothService.isAddModle = false;
                zmkNo = address.substring(4, 8);
                // Success needs a 6-byte reply, status 00 and a number other than FFFF in either
                // letter case.
                if (data.length == 6 && address.substring(2, 4).equals("00") && !zmkNo.equalsIgnoreCase("FFFF")) {
                    Logger.d("========写指纹成功-->添加指纹" + zmkNo);
                    // The add uses type 03 and the first two characters of the written number
                    // followed by FF. For example, a written number 0512 is added as 05FF.
                    sendData(WORK_ADD_FINGER, P01CmdBuilder.addZMC(P02MsgHandle.password, encryStr, userNo, timeType, endTime, "03", zmkNo.substring(0, 2) + "FF"));
                } else {
                    Logger.d("========写指纹失败-->");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }

            }
        });
        workActionList.put(WORK_ADD_FINGER, new WorkAction(WORK_ADD_FINGER, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 6 && address.substring(2, 4).equals("00")) {
                    Logger.d("========添加指纹成功-->");
                    // zmkNo is replaced by the number the add reply returns, which getZmkNo then
                    // reports.
                    zmkNo = address.substring(4, 8);
                    sendBroadcast(P01_ADD_FINGER_SUCCESS);
                } else {
                    Logger.d("========添加指纹失败-->");
                    sendBroadcast(P01_ADD_FINGER_FAIL);
                }
            }
        });
    }


    /**
     * 4. 添加卡
     * 步骤：{@link #getEncryNum()}
     *
     * @param password 密码
     * @param userNo   系统用户编号
     * @param timeType 有效期类型
     * @param endTime  有效期截止时间
     */
    public static void addCard(String password, String userNo, String timeType, String endTime) {
        // Nothing is sent here. After getEncryNum, the lock enters card mode and reads a card, and
        // the card's own type and number are then added.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    BluetoothService.isAddModle = true;//开启刷卡模式
                    sendData(WORK_READ_CARD, P01CmdBuilder.readCard(true));
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_ADD_CARD_FAIL);
                }
            }
        });
        workActionList.put(WORK_READ_CARD, new WorkAction(WORK_READ_CARD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Card mode is left on any read reply, before the result is checked.
                BluetoothService.isAddModle = false;//关闭刷卡模式
                // A 13-byte, status-00 reply carries the card. Characters 4–5 of address are the
                // type and 6–21 the 16-character number, passed on as addZMC's type and content.
                if (data.length == 13 && address.substring(2, 4).equals("00")) {
                    Logger.d("========读卡成功-->");
                    cardType = address.substring(4, 6);
                    cardInfo = address.substring(6, 22);
                    Logger.d("========卡类型：" + cardType + "卡号==" + cardInfo);
                    sendData(WORK_ADD_CARD, P01CmdBuilder.addZMC(P02MsgHandle.password, encryStr, userNo, timeType, endTime, cardType, cardInfo));
                } else {
                    Logger.d("========读卡失败-->");
                    // Status ff on the read adds repeat=true to P01_ADD_CARD_FAIL. Other failures
                    // send the plain action.
                    if (address.substring(2, 4).equals("ff")) {
                        Intent intent = new Intent(P01_ADD_CARD_FAIL);
                        intent.putExtra("repeat", true);
                        sendBroadcast(intent);
                    } else {
                        sendBroadcast(P01_ADD_CARD_FAIL);
                    }
                }
            }
        });
        workActionList.put(WORK_ADD_CARD, new WorkAction(WORK_ADD_CARD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Success needs a 6-byte reply with status 00, and the new item number goes into
                // zmkNo. The failure branch handles status ff as the read step does.
                if (data.length == 6 && address.substring(2, 4).equals("00")) {

                    Logger.d("========添加卡成功-->");
                    zmkNo = address.substring(4, 8);
                    sendBroadcast(P01_ADD_CARD_SUCCESS);
                } else {
                    Logger.d("========添加卡失败-->");
                    if (address.substring(2, 4).equals("ff")) {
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


    /**
     * 5 从锁中读取记录
     */
    public static void readRecord(String password) {
        // The chain runs: encryption number, record count, then batches of at most 12 records.
        // After each full page the chain waits for cleanRecord's reply before it asks for more.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    // The count request is built without password or encryStr. The encryStr
                    // fetched above is kept for cleanRecord.
                    sendData(WORK_GET_RECORD_COUNT, P01CmdBuilder.getRecordCount());
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }

            }

        });
        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 6 && address.substring(2, 4).equals("00")) {
                    // Clearing here starts each read with an empty list, so earlier pages are not
                    // reported again.
                    uploadRecordList.clear();
                    // The count is four hex characters after the status, for example 001a gives
                    // 26.
                    totalRecordCount = Integer.parseInt(address.substring(4, 8), 16);
                    Logger.d("========获取未上传记录数成功--> " + address.substring(4, 8) + " ==" + totalRecordCount);
                    // With no stored records the flow ends at once with success. This happens
                    // before the counters are reset, and isGetRecordFinish still returns true
                    // because currRecordCount is never negative.
                    if (totalRecordCount == 0) {
                        Logger.d("========没有记录-->结束");
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                        return;
                    }
                    currRecordCount = 0;
                    currRecordPageCount = 0;
                    // A batch is requested with 0100 when more than 12 records remain. Otherwise
                    // it is 010 plus the count in hex: 5 gives 0105 and 12 gives 010c.
                    sendData(WORK_GET_RECORD_INFO, totalRecordCount > 12 ? P01CmdBuilder.getRecordList("0100") : P01CmdBuilder.getRecordList("010" + Integer.toHexString(totalRecordCount)));
                    // The first P01_GET_RECORD_LOADING reports 0 of the total, so receivers learn
                    // the total before any record arrives.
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
        // This step is reached only after cleanRecord sends a delete under WORK_CLEAN_RECORD. The
        // reply to that delete then decides whether to fetch more.
        workActionList.put(WORK_CLEAN_RECORD, new WorkAction(WORK_CLEAN_RECORD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    //判断是否还有未读取的记录
                    if (currRecordCount < totalRecordCount) {
                        Logger.d("========清空记录成功-->读取下一页");
                        //清空完了，继续读取
                        int tempTotal = totalRecordCount - currRecordCount;
                        byte[] recordlist = tempTotal > 12 ? P01CmdBuilder.getRecordList("0100") : P01CmdBuilder.getRecordList("010" + Integer.toHexString(tempTotal));
                        // The list is cleared before the next batch, so it then holds only that
                        // page.
                        uploadRecordList.clear();
                        sendData(WORK_GET_RECORD_INFO, recordlist);
                    } else {
                        // When every counted record has been read, the delete reply ends the chain
                        // without sending anything.
                        Logger.d("========清空记录成功-->完成不处理");
                    }
                } else {
                    Logger.d("========清空记录失败-->提示失败");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        workActionList.put(WORK_GET_RECORD_INFO, new WorkAction(WORK_GET_RECORD_INFO, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Each record comes as its own 16-byte, status-00 reply, parsed by
                // P01CmdAnalysis.getRecordData.
                if (data.length == 16 && address.substring(2, 4).equals("00")) {
                    Logger.d("========获取记录成功-->");
                    // Each record restarts the 5-second timeout, so it fires only if the lock goes
                    // silent in the middle of a batch. It is not armed until the first record
                    // arrives.
                    startTimeOutRecord();
                    P01UploadRecord record = P01CmdAnalysis.getRecordData(address);
                    uploadRecordList.add(record);
                    currRecordCount++;
                    currRecordPageCount++;
                    Logger.d("========当前页数量：" + currRecordPageCount + " (" + currRecordCount + "/" + totalRecordCount + ")");
                    // A LOADING broadcast follows every record, carrying the running count and the
                    // total.
                    Intent intent = new Intent(P01_GET_RECORD_LOADING);
                    intent.putExtra("currcount", currRecordCount);
                    intent.putExtra("totalcount", totalRecordCount);
                    sendBroadcast(intent);
                    // With 26 records, success is broadcast after 12, 24 and 26. The first two are
                    // pages that wait for cleanRecord; the last is the final record. The timer is
                    // stopped each time.
                    if (currRecordCount < totalRecordCount) {// 还没读取完
                        if (currRecordPageCount == 12) {//每12条为一页，先上传
                            // The page counter restarts at 0 for the next page. currRecordCount
                            // keeps running toward the total.
                            currRecordPageCount = 0;
                            Logger.d("========获取记录完成-->上传");
                            handler.removeCallbacks(getRecordTimeOut);
                            sendBroadcast(P01_GET_RECORD_SUCCESS);
                        }
                    } else {
                        Logger.d("========获取记录完成-->上传");
                        handler.removeCallbacks(getRecordTimeOut);
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                    }
                } else {
                    // Any other reply ends the read with P01_GET_RECORD_FAIL. The list and
                    // counters keep what was already received.
                    Logger.d("========记录数据错误-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });
    }

    //记录获取超时
    public static String getRecordTimeOutAction = "getRecordTimeOutAction";

    /**
     * Runs only if no record has arrived for 5000 ms since the last one. It tells receivers
     * through getRecordTimeOutAction and sends nothing to the lock.
     */
    private static Runnable getRecordTimeOut = new Runnable() {
        @Override
        public void run() {
            Logger.d("========获取记录超时，断开");
            sendBroadcast(new Intent(getRecordTimeOutAction));
        }
    };

    /**
     * Removing before posting keeps at most one timeout pending. Repeated calls push the deadline
     * to 5000 ms after the latest record instead of stacking timers.
     */
    private static void startTimeOutRecord() {
        //记录获取超时
        handler.removeCallbacks(getRecordTimeOut);
        handler.postDelayed(getRecordTimeOut, 5000);

    }

    public static void readRecordMain(String password) {
        // Uses the same counting, batch requests and paging as readRecord. It skips the
        // encryption-number step, sends the count request at once and broadcasts no LOADING
        // progress. cleanRecord still builds with whatever encryStr is left over.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 6 && address.substring(2, 4).equals("00")) {
                    uploadRecordList.clear();
                    totalRecordCount = Integer.parseInt(address.substring(4, 8), 16);
                    Logger.d("========获取未上传记录数成功--> " + address.substring(4, 8) + " ==" + totalRecordCount);
                    if (totalRecordCount == 0) {
                        Logger.d("========没有记录-->结束");
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                        return;
                    }
                    currRecordCount = 0;
                    currRecordPageCount = 0;
                    sendData(WORK_GET_RECORD_INFO, totalRecordCount > 12 ? P01CmdBuilder.getRecordList("0100") : P01CmdBuilder.getRecordList("010" + Integer.toHexString(totalRecordCount)));

                } else {
                    Logger.d("========获取未上传记录数失败-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        workActionList.put(WORK_GET_RECORD_INFO, new WorkAction(WORK_GET_RECORD_INFO, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 16 && address.substring(2, 4).equals("00")) {
                    Logger.d("========获取记录成功-->");
                    startTimeOutRecord();
                    P01UploadRecord record = P01CmdAnalysis.getRecordData(address);
                    uploadRecordList.add(record);
                    currRecordCount++;
                    currRecordPageCount++;
                    Logger.d("========当前页数量：" + currRecordPageCount + " (" + currRecordCount + "/" + totalRecordCount + ")");
                    if (currRecordCount < totalRecordCount) {// 还没读取完
                        if (currRecordPageCount == 12) {//每12条为一页，先上传
                            currRecordPageCount = 0;
                            Logger.d("========获取记录完成-->上传");
                            handler.removeCallbacks(getRecordTimeOut);
                            sendBroadcast(P01_GET_RECORD_SUCCESS);
                        }
                    } else {
                        Logger.d("========获取记录完成-->上传");
                        handler.removeCallbacks(getRecordTimeOut);
                        sendBroadcast(P01_GET_RECORD_SUCCESS);
                    }
                } else {
                    Logger.d("========获取记录格式错误-->");
                    sendBroadcast(P01_GET_RECORD_FAIL);
                }
            }
        });

        // The delete reply only logs here, so this chain never requests the page after a full 12.
        // Only the records of the first batch come through it.
        workActionList.put(WORK_CLEAN_RECORD, new WorkAction(WORK_CLEAN_RECORD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========清空记录成功-->完成不处理");
                } else {
                    Logger.d("========清空记录失败-->完成不处理");
                }
            }
        });
        //发送 获取未上传的记录数目
        sendData(WORK_GET_RECORD_COUNT, P01CmdBuilder.getRecordCount());
    }

    /**
     * 清除记录
     *
     * @param recordIndex
     */
    public static void cleanRecord(int recordIndex) {
        // The index is written as hex behind three zeros, for example 12 becomes 000c. The delete
        // uses the password and encryStr left by the current flow. Its reply goes to the
        // WORK_CLEAN_RECORD action that readRecord or readRecordMain registered.
        String index = Integer.toHexString(recordIndex);

        index = "000" + index;
        sendData(WORK_CLEAN_RECORD, P01CmdBuilder.delRecord(P02MsgHandle.password, encryStr, index));
    }

    /**
     * 6 同步时间
     *
     * @param password 开锁密码
     */
    public static void syncTime(String password) {
        // Two steps: encryption number, then time sync. Each outcome is broadcast, and the chain
        // waits for getEncryNum.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_SY_TIME_FAIL);
                }
            }
        });
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Unlike the flows that only log the time sync, this flow reports it through
                // P01_SY_TIME_SUCCESS or P01_SY_TIME_FAIL.
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                    sendBroadcast(P01_SY_TIME_SUCCESS);
                } else {
                    Logger.d("========同步时间失败-->");
                    sendBroadcast(P01_SY_TIME_FAIL);
                }
            }
        });
    }

    /**
     * 7 APP 开门
     *
     * @param password 开锁密码
     */
    public static void openLock(String password, String userId, String userNo) {
        // The chain runs: encryption number, time sync, then the open command built with userId
        // and userNo.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_OPENLOCK_FAIL);
                }
            }
        });

        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                } else {
                    Logger.d("========同步时间失败-->");
                }
                // The open command is sent whichever way the time sync went. Only the open reply
                // decides success or failure.
                sendData(WORK_APP_OPEN_LOCK, P01CmdBuilder.appOpenLock(P02MsgHandle.password, encryStr, userId, userNo));
            }
        });

        workActionList.put(WORK_APP_OPEN_LOCK, new WorkAction(WORK_APP_OPEN_LOCK, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========开锁成功-->");
                    sendBroadcast(P01_OPENLOCK_SUCCESS);
                } else {
                    Logger.d("========开锁失败-->");
                    Intent intent = new Intent(P01_OPENLOCK_FAIL);
                    // On failure, the status pair from characters 2–3 of address is passed as the
                    // extra openlockBack.
                    intent.putExtra("openlockBack", address.substring(2, 4));
                    sendBroadcast(intent);
                }
            }
        });

        // With an 8-character encryStr cached from an earlier exchange, the encryption-number step
        // is skipped and the flow starts at once with the time sync. Otherwise nothing is sent
        // until getEncryNum is called.
        if (encryStr != null && encryStr.length() == 8) {
            sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));
        }

    }

    /**
     * 8 删除指密卡
     * {@link #getEncryNum()}
     *
     * @param password 密码
     * @param userNo   系统用户编号
     * @param zmkNO    指密卡编号
     */
    public static void delZMK(String password, String userNo, String zmkNO) {
        // Deletes one item by number. Its type argument is 00 here, where the add flows pass 01,
        // 03 or the card type.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);
                    sendData(WORK_DEL_PWD, P01CmdBuilder.delZMK(P02MsgHandle.password, encryStr, userNo, "00", zmkNO));

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_DEL_ZMK_FAIL);
                }

            }
        });
        workActionList.put(WORK_DEL_PWD, new WorkAction(WORK_DEL_PWD, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Success needs a 6-byte reply with status 00. Every other reply sends
                // P01_DEL_ZMK_FAIL.
                if (data.length == 6 && address.substring(2, 4).equals("00")) {
                    Logger.d("========删除指密卡成功-->");
                    sendBroadcast(P01_DEL_ZMK_SUCCESS);
                } else {
                    Logger.d("========删除指密卡失败-->");
                    sendBroadcast(P01_DEL_ZMK_FAIL);
                }
            }
        });
        // With a cached 8-character encryStr the delete is sent at once. Without one, the flow
        // waits for getEncryNum.
        if (encryStr != null && encryStr.length() == 8) {
            Logger.d("========已经获取过了encryStr-->同步时间");
            sendData(WORK_DEL_PWD, P01CmdBuilder.delZMK(P02MsgHandle.password, encryStr, userNo, "00", zmkNO));
        }

    }

    /**
     * 9 同步 授权信息--UPDATE--添加数据
     *
     * @param password
     * @param dataBeanList 需要上传的数据
     */
    public static void syncInfoMain(String password, List<P01TobeAuthUpBean.DataBean> dataBeanList) {
        // Sends one setUserAuth command per bean, strictly in list order, each after the previous
        // reply.
        P02MsgHandle.password = password;
        // Keeps the caller's list itself, so the callbacks read whatever that list holds when each
        // reply arrives.
        P02MsgHandle.dataBeanList = dataBeanList;
        authIndex = 0;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);

                    //发送同步指令
                    P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                    sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));

                } else {
                    Logger.d("========获取加密序号错误");
                    // An encryption-number failure ends this variant with P01_SY_INFO_END rather
                    // than a failure action.
                    sendBroadcast(P01_SY_INFO_END);
                }

            }
        });
        workActionList.put(WORK_SYNC_INFO, new WorkAction(WORK_SYNC_INFO, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步授权成功--> id=" + P02MsgHandle.dataBeanList.get(authIndex).getId() + "[" + authIndex + "/" + P02MsgHandle.dataBeanList.size() + "]");
                    Intent intent = new Intent(P01_SY_INFO_SUCCESS);
                    // authid carries the id of the bean the lock just accepted, read before
                    // authIndex moves on.
                    intent.putExtra("authid", "" + P02MsgHandle.dataBeanList.get(authIndex).getId());
                    sendBroadcast(intent);
                    authIndex++;
                    if (authIndex < P02MsgHandle.dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                        sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));

                    }

                } else {
                    Logger.d("========同步授权失败,不提示-->");
                    // authIndex advances on failure too, so a rejected item is skipped, not
                    // retried, and no broadcast names it.
                    authIndex++;
                    if (authIndex < P02MsgHandle.dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                        sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));
                    }
                }
                // This check runs after either branch. With 3 items and replies ok, fail, ok, two
                // SUCCESS broadcasts carry authid and END follows the third reply.
                if (authIndex == P02MsgHandle.dataBeanList.size()) {
                    Logger.d("========同步授权结束-->");
                    sendBroadcast(P01_SY_INFO_END);
                }
            }
        });
    }

    /**
     * 10 设置 授权信息--Setting 一对一 更新授权
     *
     * @param password
     * @param dataBeanList 需要上传的数据
     */
    public static void syncInfoSetting(String password, List<P01TobeAuthUpBean.DataBean> dataBeanList) {
        // Runs the same item-by-item loop as syncInfoMain. The only difference is that an
        // encryption-number failure broadcasts P01_SY_INFO_FAIL instead of P01_SY_INFO_END.
        P02MsgHandle.password = password;
        P02MsgHandle.dataBeanList = dataBeanList;
        authIndex = 0;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    power = P01CmdAnalysis.getPower(data);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========power   :" + power);

                    //发送同步指令
                    P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                    sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_SY_INFO_FAIL);
                }

            }
        });
        workActionList.put(WORK_SYNC_INFO, new WorkAction(WORK_SYNC_INFO, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步授权成功--> id=" + P02MsgHandle.dataBeanList.get(authIndex).getId() + "[" + authIndex + "/" + P02MsgHandle.dataBeanList.size() + "]");
                    Intent intent = new Intent(P01_SY_INFO_SUCCESS);
                    intent.putExtra("authid", "" + P02MsgHandle.dataBeanList.get(authIndex).getId());
                    sendBroadcast(intent);
                    authIndex++;
                    if (authIndex < P02MsgHandle.dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                        sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));

                    }

                } else {
                    Logger.d("========同步授权失败,不提示-->");
                    authIndex++;
                    if (authIndex < P02MsgHandle.dataBeanList.size()) {
                        P01TobeAuthUpBean.DataBean bean = P02MsgHandle.dataBeanList.get(authIndex);
                        sendData(WORK_SYNC_INFO, sendToBeUpdate(P02MsgHandle.password, encryStr, bean));
                    }
                }
                if (authIndex == P02MsgHandle.dataBeanList.size()) {
                    Logger.d("========同步授权结束-->");
                    sendBroadcast(P01_SY_INFO_END);
                }

            }
        });
    }

    /**
     * Builds one setUserAuth command from a bean. Fields the bean leaves empty fall back to
     * F-filled values: weekCount FFFF, and start and end FFFFFFFFFF.
     */
    private static byte[] sendToBeUpdate(String password, String encryStr, P01TobeAuthUpBean.DataBean bean) {
        String userNo = bean.getMdnum();//用户编号
        String userRole = bean.getMrole();//用户角色

        String timeType = bean.getMdtype();//有效期类型
        // A non-empty cycle type replaces the validity type from getMdtype.
        if (!TextUtils.isEmpty(bean.getDcycletype())) {
            timeType = bean.getDcycletype();//周期时间类型
        }

        String weekCount = "FFFF";
        // dcycletime holds two decimal numbers separated by #. Each becomes lowercase hex padded
        // to two digits: 3#15 gives 03 and 0f, so weekCount is 030f.
        if (!TextUtils.isEmpty(bean.getDcycletime())) {
            Logger.d("======getDcycletime===" + bean.getDcycletime());        //格式为 周#日
            String startweek = bean.getDcycletime().split("#")[0];
            String startday = bean.getDcycletime().split("#")[1];
            //16进制转换
            String week = Integer.toHexString(Integer.parseInt(startweek));
            String day = Integer.toHexString(Integer.parseInt(startday));
            if (week.length() == 1) {
                week = "0" + week;
            }
            if (day.length() == 1) {
                day = "0" + day;
            }
            weekCount = week + day;
        }
        String startTime = "FFFFFFFFFF";
        String endTime = "FFFFFFFFFF";
        // Start and end are converted together through TimeUtils.getTimeToBle, based on whether
        // dstart alone is empty.
        if (!TextUtils.isEmpty(bean.getDstart())) {
            startTime = TimeUtils.getTimeToBle(bean.getDstart());
            endTime = TimeUtils.getTimeToBle(bean.getDend());
        }

        Logger.d("=====P01授权信息 ");
        Logger.d("=====userNO ==" + userNo);
        Logger.d("=====userRole==" + userRole);
        Logger.d("=====timeType==" + timeType);
        Logger.d("=====startTime==" + startTime);
        Logger.d("=====endTime==" + endTime);
        byte[] set_userdata_cmd = P01CmdBuilder.setUserAuth(password, encryStr, userNo, userRole, timeType, weekCount, startTime, endTime);

        return set_userdata_cmd;
    }


    /**
     * 10.1 获取设备版本号 成功后更新显示
     *
     * @param password
     */
    public static void getDevVerSion(String password) {
        // The version is taken from the encryption-number reply. A time sync is then sent with the
        // same encryStr.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    version = P01CmdAnalysis.getVersion(address);
                    Logger.d("========encryStr:" + encryStr);
                    Logger.d("========version :" + version[0] + version[1]);
                    // P01_GET_VERSION_SUCCESS is broadcast right after the sync command is sent,
                    // not after its reply. The sync reply below only logs.
                    sendData(WORK_SYNC_TIME, P01CmdBuilder.syncTime(P02MsgHandle.password, encryStr));
                    sendBroadcast(P01_GET_VERSION_SUCCESS);
                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_VERSION_FAIL);
                }

            }

        });
        workActionList.put(WORK_SYNC_TIME, new WorkAction(WORK_SYNC_TIME, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功-->");
                } else {
                    Logger.d("========同步时间失败-->");
                }

            }
        });

    }


    /**
     * 11 开启ota
     *
     * @param password 开锁密码
     */
    public static void OpenOTA(String password) {
        // Sends at once with the cached encryStr, so an earlier exchange must have set it. Success
        // needs a 20-byte reply with status 00.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_OPEN_OTA, new WorkAction(WORK_OPEN_OTA, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                Logger.d("=====ota？？？？？" + data.length + address.substring(2, 4).equals("00"));
                if (data.length == 20 && address.substring(2, 4).equals("00")) {
                    Logger.d("=====打开ota成功");
                    sendBroadcast(P01_SEND_OTA_SUCCESS);
                } else {
                    Logger.d("=====打开ota失败");
                    sendBroadcast(P01_SEND_OTA_FAIL);
                }
            }

        });
        sendData(WORK_OPEN_OTA, P01CmdBuilder.otaSetting(P02MsgHandle.password, encryStr, "01"));
    }


    /**
     * 12关闭ota
     *
     * @param password 开锁密码
     */
    public static void closeOta(String password) {
        // Nothing is sent here. The close command goes out with argument 00 once getEncryNum's
        // reply provides encryStr.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    Logger.d("========encryStr:" + encryStr);
                    sendData(WORK_CLOSE_OTA, P01CmdBuilder.otaSetting(P02MsgHandle.password, encryStr, "00"));

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P01_GET_VERSION_FAIL);
                }

            }

        });
        workActionList.put(WORK_CLOSE_OTA, new WorkAction(WORK_CLOSE_OTA, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                // Only a 4-byte reply is examined, and either status only logs. No broadcast
                // reports the close.
                if (data.length == 4) {
                    if (address.substring(2, 4).equals("00")) {
                        Logger.d("=====关闭ota成功");
                    } else {
                        Logger.d("=====关闭ota失败");
                    }
                }
            }
        });


    }

    /**
     * 13 切换工作模式
     *
     * @param pubNo
     * @param jdKey  酒店密钥
     * @param devMac 设备MAC地址
     */
    public static void changeModel(String password, String pubNo, String jdKey, String devMac) {
        // The hotel-card setting is sent with pubNo, jdKey and the colon-free MAC once
        // getEncryNum's reply arrives. Success and failure are broadcast.
        P02MsgHandle.password = password;
        workActionList.clear();
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    Logger.d("========encryStr:" + encryStr);
                    String lockAddress = devMac.replace(":", "");
                    sendData(WORK_SWITCH_MODEL, P01CmdBuilder.setJD_CardSYS(P02MsgHandle.password, encryStr, jdKey, pubNo, lockAddress, "00", "00"));

                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P02_SWITCH_MODEL_FAIL);
                }

            }

        });
        workActionList.put(WORK_SWITCH_MODEL, new WorkAction(WORK_SWITCH_MODEL, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("=====切换模式成功");
                    sendBroadcast(P02_SWITCH_MODEL_SUCCESS);
                } else {
                    Logger.d("=====切换模式失败");
                    sendBroadcast(P02_SWITCH_MODEL_FAIL);
                }
            }
        });

        // Registered here so that rollBackSwitchModel's reply has a step to land on. It only logs.
        workActionList.put(WORK_SWITCH_MODEL_ROLL_BACK, new WorkAction(WORK_SWITCH_MODEL_ROLL_BACK, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("========切换模式回滚成功");
                } else {
                    Logger.d("========切换模式回滚失败");
                }
            }
        });

    }


    /**
     * 切换工作模式失败-回滚
     */
    public static void rollBackSwitchModel(String devMac, String jdKey, String pubNo) {

        // Reuses password and encryStr from the last changeModel and resends the hotel-card
        // setting with the given jdKey and pubNo. Its reply is handled only while changeModel's
        // steps are still registered; otherwise handleP02 just logs it.
        String lockAddress = devMac.replace(":", "");
        sendData(WORK_SWITCH_MODEL_ROLL_BACK, P01CmdBuilder.setJD_CardSYS(password, encryStr, jdKey, pubNo, lockAddress, "00", "00"));

    }

    /**
     * 14 发卡，分三段发送
     *
     * @param password 开锁密码
     * @param cmd      发卡数据
     */
    public static void sendCard(String password, String cmd) {
        // cmd is split at characters 32 and 64 into three segments, each sent after the previous
        // one's status-00 reply. For example, a 96-character cmd gives three 32-character parts.
        // cmd needs at least 64 characters or substring throws inside the callbacks.
        P02MsgHandle.password = password;
        workActionList.clear();

        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 17) {
                    encryStr = P01CmdAnalysis.getEncryNumStr(address);
                    Logger.d("=====发30");

                    sendData(WORK_SEND_CARD_30, P02SendCardBuild.getSendCard30(cmd.substring(0, 32)));


                } else {
                    Logger.d("========获取加密序号错误");
                    sendBroadcast(P02_SWITCH_MODEL_FAIL);
                }

            }

        });
        workActionList.put(WORK_SEND_CARD_30, new WorkAction(WORK_SEND_CARD_30, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {

                    Logger.d("=====发31");
                    sendData(WORK_SEND_CARD_31, P02SendCardBuild.getSendCard31(cmd.substring(32, 64)));
                } else {
                    Logger.d("=====发卡失败");
                    sendBroadcast(P02_SEND_CARD_FAIL);
                }
            }
        });
        workActionList.put(WORK_SEND_CARD_31, new WorkAction(WORK_SEND_CARD_31, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("=====发32");
                    // BluetoothService.isAddModle is set before the third segment goes out, as the
                    // fingerprint and card flows set it before their reads.
                    BluetoothService.isAddModle = true;
                    sendData(WORK_SEND_CARD_32, P02SendCardBuild.getSendCard32(cmd.substring(64)));
                } else {
                    Logger.d("=====发卡失败");
                    sendBroadcast(P02_SEND_CARD_FAIL);
                }
            }
        });
        workActionList.put(WORK_SEND_CARD_32, new WorkAction(WORK_SEND_CARD_32, null) {
            @Override
            public void workCallback(String workName, String address, byte[] data) {
                if (data.length == 4 && address.substring(2, 4).equals("00")) {
                    Logger.d("=====发卡成功");
                    sendBroadcast(P02_SEND_CARD_SUCCESS);
                } else {
                    Logger.d("=====发卡失败");
                    sendBroadcast(P02_SEND_CARD_FAIL);
                }
            }
        });
    }

    /**
     * 15 断开蓝牙
     */
    public static void disConnectP01() {
        // Steps are replaced and the disconnect command is sent only when
        // BluetoothService.isConnect is true. Otherwise the current flow's steps stay registered.
        if (BluetoothService.isConnect) {
            workActionList.clear();
            workActionList.put(WORK_DIS_CONNECT, new WorkAction(WORK_DIS_CONNECT, null) {
                @Override
                public void workCallback(String workName, String address, byte[] data) {
                    if (data.length == 4 && address.substring(2, 4).equals("00")) {
                        Logger.d("=====断开连接成功");
                    } else {
                        Logger.d("=====断开连接失败");
                    }
                }
            });
            sendData(WORK_DIS_CONNECT, P01CmdBuilder.disConnectDev());
        } else {
            Logger.d("=====P01未连接 不用断开连接");
        }

    }


    /**
     * 清除加密序列号
     */
    public static void cleanEncryStr() {
        // Emptying encryStr makes openLock and delZMK wait for getEncryNum again instead of
        // reusing the cached value.
        encryStr = "";
    }


    /**
     * 发送广播
     *
     * @param intent
     */

    private static void sendBroadcast(Intent intent) {
        // Both overloads broadcast through MyApplication.getContext(), so receivers registered in
        // any component of the app get the same Intent.
        MyApplication.getContext().sendBroadcast(intent);
    }

    private static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        MyApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Changes which registered action handleP02 picks for the next reply without sending anything.
     */
    public static void setCurrworkName(String currworkName) {
        P02MsgHandle.currworkName = currworkName;
    }

    /**
     * Changes the key used by later builder calls that read password directly, such as cleanRecord
     * and rollBackSwitchModel.
     */
    public static void setPassword(String password) {
        P02MsgHandle.password = password;
    }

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

    /**
     * Returns the live list, which is cleared at the next count or next page.
     */
    public static List<P01UploadRecord> getUploadRecordList() {
        return uploadRecordList;
    }

    /**
     * True once the records received reach the reported count. It also holds after a count of 0,
     * since currRecordCount is never negative.
     */
    public static boolean isGetRecordFinish() {
        Logger.d("=====已经取完了吗：  " + currRecordCount + "/" + totalRecordCount);
        return currRecordCount >= totalRecordCount;
    }

    public static int getPower() {
        return power;
    }

    public static String getZmkNo() {
        return zmkNo;
    }

    public static String getCardType() {
        return cardType;
    }

    public static String getCardInfo() {
        return cardInfo;
    }

    /**
     * Null until addLockReset or getDevVerSion has parsed a 17-byte reply.
     */
    public static String[] getVersion() {
        return version;
    }

    public static void setIsTest(boolean istest) {
        P02MsgHandle.istest = istest;
    }
}
