/*
 * Drives a padlock over Bluetooth as a set of static flows that share one state. getEncryNum asks
 * the lock for a 16-byte reply, from which handleGlock takes the counter string and the battery
 * level. swActionType then starts whichever flow addLock, openGLock or testOpenLockAction chose
 * earlier. Each flow clears workActionList, registers its WorkAction steps by work name and starts
 * the first one; handleGlock passes later replies to the step named by currworkName, and a step's
 * callback may start the next. Results leave as broadcast intents, and flows advance encryStr as
 * they build commands, so the counter must be read first.
 */
package com.calretor.ble.glock;

import android.content.Intent;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.WorkAction;
import com.calretor.util.RandomUtils;
import com.orhanobut.logger.Logger;

import java.util.HashMap;

public class GlockMsgHandle {
    /**
     * Step whose reply handleGlock expects. WORK_GET_ENCRY_NUM takes a separate path there; any
     * other name is looked up in workActionList.
     */
    private static String currworkName = "";//工作名称
    /**
     * Eight-hex-digit counter taken from the lock's 16-byte reply and advanced by encryStrAddOne.
     * While it is empty, openLockAction returns without sending anything.
     */
    private static String encryStr = "";//加密序号
    private static String devMac = "";
    private static String password = "";//锁的密码
    private static String newPassword = "";//锁的新密码
    /**
     * Battery level, read from byte 12 of the 16-byte counter reply or from byte 4 of the
     * seven-byte power reply.
     */
    private static int power = 0; //电量
    /**
     * When set, getEncryNum returns without sending.
     */
    private static boolean istest; //测试模式

    /**
     * Flow that swActionType starts once the counter reply arrives. It is set by addLock,
     * openGLock, actionGetPower, testOpenLockAction and setActionType.
     */
    private static String actionType = "";
    public static final String TYPE_ADD_LOCK_HAS_BIND = "TYPE_ADD_LOCK_HAS_BIND";//添加一把之前绑定过的锁
    public static final String TYPE_ADD_LOCK_UN_BIND = "TYPE_ADD_LOCK_UN_BIND";//添加一把没绑定过的锁
    public static final String TYPE_OPEN_LOCK = "TYPE_OPEN_LOCK";//开锁
    public static final String TYPE_GET_RECORD = "TYPE_GET_RECORD";//获取开锁记录
    public static final String TYPE_GET_POWER = "TYPE_GET_POWER";//获取挂锁电量

    public static final String GL_ADD_LOCK_SUCCESS = "GL_ADD_LOCK_SUCCESS";//添加设备成功
    public static final String GL_ADD_LOCK_CHANGE_PWD_SUCCESS = "GL_ADD_LOCK_CHANGE_PWD_SUCCESS";//添加设备修改密码成功 - 需要上报服务器
    public static final String GL_ADD_LOCK_FAIL = "GL_ADD_LOCK_FAIL";//添加设备失败
    public static final String GL_OPEN_LOCK_SUCCESS = "GL_OPEN_LOCK_SUCCESS";//挂锁开锁成功
    public static final String GL_OPEN_LOCK_FAIL = "GL_OPEN_LOCK_FAIL";//挂锁开锁失败
    public static final String GL_DEV_ERREOR = "GL_DEV_ERREOR";//挂锁开锁失败 设备不匹配
    public static final String GL_GET_POWER_SUCCESS = "GL_GET_POWER_SUCCESS";//获取电量成功

    /**
     * Holds the steps of the current flow. Each flow clears it first, so a reply for a name from
     * an earlier flow finds no step.
     */
    private static HashMap<String, WorkAction> workActionList = new HashMap<>();//工作名称，工作类



    public static final String WORK_OPEN_GLOCK = "WORK_OPEN_GLOCK";//开挂锁
    public static final String WORK_ADD_LOCK_CONFIG = "WORK_ADD_LOCK_CONFIG";//确认指令
    public static final String WORK_GET_DEV_CODE = "WORK_GET_DEV_CODE";
    public static final String WORK_GET_LOCAL_PWD = "WORK_GET_LOCAL_PWD";
    public static final String WORK_GET_ENCRY_NUM = "WORK_GET_ENCRY_NUM";

    public static final String WORK_GET_POWER = "WORK_GET_POWER";//获取挂锁电量
    public static final String WORK_INTI_KEY = "WORK_INTI_KEY";//初始修改密码
    public static final String WORK_UPDATE_KEY = "WORK_UPDATE_KEY";//修改本地密码


    public static void init() {
    }


    /**
     * 处理挂锁返回的指令
     */
    public static void handleGlock(String parseHexStr2Str, byte[] value) {
        Logger.d("handleGlock 指令返回：" + currworkName + "========" + parseHexStr2Str);
        // The counter reply is handled here rather than through a WorkAction. A reply of any
        // length other than 16 is only logged, and no flow starts.
        if(currworkName.equals(WORK_GET_ENCRY_NUM)){//获取序列号需要特殊处理
            if (value.length == 16) {
                encryStr = GlockCmdAnalysis.getEncryNumStr(value);
                power =  Integer.parseInt(GlockCmdAnalysis.byteToHex(value[12]), 16);

                Logger.d( "========encryStr:" + encryStr);
                Logger.d( "========power   :" + power);
                swActionType();
            } else {
                Logger.d("========获取加密序号错误");
            }
        }else{
            WorkAction workAction = workActionList.get(currworkName);
            // A reply whose name has no registered step is dropped without a broadcast.
            if (workAction != null) {
                workAction.workCallback(currworkName, parseHexStr2Str, value);
            }
        }
    }

    public  static void setActionType(String actionType) {
         GlockMsgHandle.actionType = actionType;
    }

    public static void swActionType() {
        Logger.d( "========actionType " + actionType );
        // Runs the flow chosen before the counter arrived; an unknown actionType is only logged.
        switch (actionType) {
            case TYPE_ADD_LOCK_UN_BIND://添加一把没绑定过的锁
                addLockUnbind();
                break;
            case TYPE_ADD_LOCK_HAS_BIND://添加一把之前绑定过的锁
                addLockReset();
                break;
            case TYPE_OPEN_LOCK:
                openLockAction();
                break;
            case TYPE_GET_POWER:

                break;
            default:
                Logger.d( "========没这个action ： " + actionType);
                break;
        }
    }

    /**
     * 添加锁：密码为空时按之前绑定过的锁处理，否则按没绑定过的锁处理
     */
    public static void addLock(String mPassword, String devMac) {
        // An empty or null password selects the rebind flow, which sets a fresh password with the
        // initial-password command. Otherwise the given password is kept as the old password that
        // changePwd needs.
        if (TextUtils.isEmpty(mPassword)) {
            actionType = TYPE_ADD_LOCK_HAS_BIND;
        } else {
            password = mPassword;
            actionType = TYPE_ADD_LOCK_UN_BIND;
        }
        // Stored so the add-lock flows can check the serial the lock reports against the code
        // derived from this address.
        GlockMsgHandle.devMac = devMac;
    }

    /**
     * 设置挂锁参数（确认指令）
     * 设置成功--修改UI   添加锁完成
     */
    public static void setConfig(){
        Logger.d( "========setConfig ");
        workActionList.clear();
        // The counter is advanced before it is built into the confirmation command.
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = GlockCmdBuilder.writeConfirmation(encryStr, newPassword);

        workActionList.put(WORK_ADD_LOCK_CONFIG, new WorkAction(WORK_ADD_LOCK_CONFIG, cmd) {
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                // Success means a four-byte reply with 00 in characters 2 to 3 of data. Only then
                // does the stored password become newPassword.
                if(value.length == 4 && data.substring(2, 4).equals("00")){
                    Logger.d("========确认指令成功->显示成功");
                    GlockMsgHandle.password = newPassword;
                    sendBroadcast(GL_ADD_LOCK_SUCCESS);
                }else{
                    Logger.d("========确认指令失败->显示失败");
                    sendBroadcast(GL_ADD_LOCK_FAIL);
                }
            }
        });
        workActionList.get(WORK_ADD_LOCK_CONFIG).start();
    }

    /**
     * 添加一把之前绑定过的锁
     * 流程： 对比设备序号是否相同
     * -是：用初始密码指令修改密码
     * -否：显示失败
     */
    private static void addLockReset() {
        workActionList.clear();
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = GlockCmdBuilder.getDevCode();

        // A 12-byte reply with status 00 carries the device serial in characters 4 to 19. It is
        // compared with what GlockCmdBuilder.getEncryCode derives from devMac.
        workActionList.put(WORK_GET_DEV_CODE, new WorkAction(WORK_GET_DEV_CODE, cmd) {
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                if(value.length == 12 && data.substring(2, 4).equals("00")){
                    Logger.d("========获取序号成功开始对比");
                    if(data.substring(4, 20).equals(GlockCmdBuilder.getEncryCode(devMac))){
                        Logger.d("========序号校验成功->修改密码");
                        // Advanced a second time before the initial-password command, so after
                        // this flow the counter is two past the value read from the lock.
                        encryStr = encryStrAddOne(encryStr);
                        newPassword = RandomUtils.getNNum(8);
                        byte[] cmd = GlockCmdBuilder.buildIntiPassword(encryStr,newPassword);
                        // WORK_UPDATE_KEY was registered with null data and receives its command
                        // here. Both steps must therefore be in the list before the first one
                        // starts.
                        workActionList.get(WORK_UPDATE_KEY).setData(cmd);
                        workActionList.get(WORK_UPDATE_KEY).start();
                    }else{
                        Logger.d("========序号校验失败->显示失败");
                        sendBroadcast(GL_ADD_LOCK_FAIL);
                    }
                }else{
                    Logger.d("========获取序号失败->显示失败");
                    sendBroadcast(GL_ADD_LOCK_FAIL);
                }
            }
        });
        workActionList.put(WORK_UPDATE_KEY, new WorkAction(WORK_UPDATE_KEY, null) {//修改密码指令
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                if(value.length == 4 && data.substring(2, 4).equals("00")){
                    Logger.d("========修改密码成功->上报服务器");
                    password = newPassword;
                    sendBroadcast(GL_ADD_LOCK_CHANGE_PWD_SUCCESS);
                }else{
                    Logger.d("========修改密码失败->显示失败");
                    sendBroadcast(GL_ADD_LOCK_FAIL);
                }
            }
        });
        // Started only after every step is registered, because the callbacks fetch later steps
        // from workActionList by name.
        workActionList.get(WORK_GET_DEV_CODE).start();
    }

    /**
     * 添加一把没绑定过的锁
     * 流程： 对比设备序号是否相同
     * -是：修改密码，失败时用初始密码指令再试一次
     * -否：显示失败
     */
    private static void addLockUnbind() {
        workActionList.clear();
        // Unlike the rebind flow, this flow does not advance the counter before the serial
        // request.
        byte[] cmd = GlockCmdBuilder.getDevCode();

        workActionList.put(WORK_GET_DEV_CODE, new WorkAction(WORK_GET_DEV_CODE, cmd) {
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                if(value.length == 12 && data.substring(2, 4).equals("00")){
                    Logger.d("========获取序号成功开始对比");
                    if(data.substring(4, 20).equals(GlockCmdBuilder.getEncryCode(devMac))){
                        Logger.d("========序号校验成功->修改密码");
                        newPassword = RandomUtils.getNNum(8);
                        encryStr = encryStrAddOne(encryStr);
                        // Changing the password needs the old password stored by addLock as well
                        // as the new random one.
                        byte[] cmd = GlockCmdBuilder.changePwd(encryStr, password, newPassword);
                        workActionList.get(WORK_UPDATE_KEY).setData(cmd);
                        workActionList.get(WORK_UPDATE_KEY).start();
                    }else{
                        Logger.d("========序号校验失败->显示失败");
                        sendBroadcast(GL_ADD_LOCK_FAIL);
                    }
                }else{
                    Logger.d("========获取序号失败->显示失败");
                    sendBroadcast(GL_ADD_LOCK_FAIL);
                }
            }
        });
        workActionList.put(WORK_UPDATE_KEY, new WorkAction(WORK_UPDATE_KEY, null) {//修改密码指令
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                if(value.length == 4 && data.substring(2, 4).equals("00")){
                    Logger.d("========修改密码成功->上报服务器");
                    password = newPassword;
                    sendBroadcast(GL_ADD_LOCK_CHANGE_PWD_SUCCESS);
                }else{
                    // On failure the flow falls back once to the initial-password command with the
                    // same newPassword, after advancing the counter again. If that also fails, the
                    // flow broadcasts GL_ADD_LOCK_FAIL.
                    Logger.d("========修改密码失败->用初始密码再试一次");
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = GlockCmdBuilder.buildIntiPassword(encryStr, newPassword);
                    workActionList.get(WORK_INTI_KEY).setData(cmd);
                    workActionList.get(WORK_INTI_KEY).start();
                }
            }
        });
        workActionList.put(WORK_INTI_KEY, new WorkAction(WORK_INTI_KEY, null) {//初始密码指令
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                if(value.length == 4 && data.substring(2, 4).equals("00")){
                    Logger.d("========修改密码成功->上报服务器");
                    password = newPassword;
                    sendBroadcast(GL_ADD_LOCK_CHANGE_PWD_SUCCESS);
                }else{
                    Logger.d("========修改密码失败->显示失败");
                    sendBroadcast(GL_ADD_LOCK_FAIL);
                }
            }
        });
        workActionList.get(WORK_GET_DEV_CODE).start();
    }

    /***
     * 开启挂锁
     */
    public static void openGLock(String password) {
        GlockMsgHandle.password = password;
        actionType = TYPE_OPEN_LOCK;
        // When not connected nothing is sent now. The open only runs if swActionType later runs
        // after a counter reply, because actionType already names it.
        if(BluetoothService.isConnect){
            openLockAction();
        }
    }

    private static void openLockAction() {
        if(TextUtils.isEmpty(encryStr)){
            Logger.d( "======encryStr==null");
            return;
        }
        workActionList.clear();
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = GlockCmdBuilder.openLock(encryStr, password, "00");
        //开锁
        workActionList.put(WORK_OPEN_GLOCK, new WorkAction(WORK_OPEN_GLOCK, cmd) {
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                // Each of these replies is five bytes long. Status 00 means opened, f2 means the
                // device does not match, and anything else, including other lengths, means
                // failure.
                if(value.length == 5 && data.substring(2, 4).equals("00")){
                    Logger.d("========挂锁开锁成功->显示成功");
                    sendBroadcast(GL_OPEN_LOCK_SUCCESS);
                }else if(value.length == 5 && data.substring(2, 4).equals("f2")){
                    Logger.d("========挂锁开锁失败,设备不匹配->显示失败");
                    sendBroadcast(GL_DEV_ERREOR);
                }else{
                    Logger.d("========挂锁开锁失败->显示失败");
                    sendBroadcast(GL_OPEN_LOCK_FAIL);
                }
            }
        });
        workActionList.get(WORK_OPEN_GLOCK).start();
    }

    /**
     * 获取电量
     */
    public static void actionGetPower() {
        actionType = TYPE_GET_POWER;
        workActionList.clear();
        // The counter is advanced here even though getDevPower takes no arguments.
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = GlockCmdBuilder.getDevPower();
        workActionList.put(WORK_GET_POWER, new WorkAction(WORK_GET_POWER, cmd) {
            @Override
            public void workCallback(String workName, String data, byte[] value) {
                // Only a seven-byte reply with status 00 updates power and broadcasts. A failure
                // sends no broadcast, so listeners keep the last value.
                if(value.length == 7 && data.substring(2, 4).equals("00")){
                    power = Integer.parseInt(GlockCmdAnalysis.byteToHex(value[4]), 16);
                    Logger.d(  "========挂锁获取电量成功" + power + "-->修改UI");
                    sendBroadcast(GL_GET_POWER_SUCCESS);
                }else{
                    Logger.d(  "========挂锁获取电量失败-->不显示");
                }
            }
        });
        workActionList.get(WORK_GET_POWER).start();
    }



    /**
     * 开锁 测试用
     */
    public static void testOpenLockAction(String password) {
        GlockMsgHandle.password = password;
        workActionList.clear();
        byte[] cmd = GlockCmdBuilder.getFirmwareVersion();
        // Registered with no overridden callback, because handleGlock handles replies for this
        // name in its own branch whenever currworkName equals it.
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, cmd));
        workActionList.get(WORK_GET_ENCRY_NUM).start();
        // Set after the step starts; swActionType reads it only when the counter reply reaches
        // handleGlock.
        actionType = TYPE_OPEN_LOCK;
    }

    private static void sendBroadcast(String action) {
        Intent intent = new Intent(action);
        // The intent carries only the action name. Receivers read values such as power or the new
        // password through the static getters.
        MyApplication.getContext().sendBroadcast(intent);
    }

    public static void getEncryNum() {
        if(istest) {
            Logger.d("=======测试模式");
            return;
        }
        // Set before sending so the reply takes the counter branch in handleGlock. This command
        // goes straight to the service instead of through a WorkAction.
        currworkName = WORK_GET_ENCRY_NUM;
        byte[] cmd = GlockCmdBuilder.getFirmwareVersion();
        BluetoothService.getInstance().sendA3Cmd(cmd);
    }

    /**
     * Treats the counter as hex, adds one and left-pads to eight digits, e.g. "0000000f" becomes
     * "00000010", and "ffffffff" wraps to "00000000". An empty string throws
     * NumberFormatException, so a counter must be read from the lock before the first increment.
     */
    private static String encryStrAddOne(String encryStr){
        // Parsing as long avoids failure above 7fffffff, and casting to int keeps the low 32 bits.
        // For example, "ffffffff" becomes -1, plus one gives 0, and toHexString then yields "0".
        int i = (int) Long.parseLong(encryStr, 16);
        encryStr = Integer.toHexString(i + 1);
        // toHexString drops leading zeros, so for example "10" needs six zeros of padding. Since
        // int values print as at most eight hex digits, the result is always exactly eight
        // characters.
        int length = 8 - encryStr.length();

        for (int j = 0; j < length; j++) {
            encryStr = "0" + encryStr;
        }
        return encryStr;
    }
    /**
     * handleGlock routes each reply by the name set most recently, whether here or in getEncryNum.
     */
    public static void setCurrworkName(String currworkName) {
        GlockMsgHandle.currworkName = currworkName;
    }

    public static void setPassword(String password) {
        GlockMsgHandle.password = password;
    }

    public static String getNewPassword() {
        return newPassword;
    }

    public static int getPower() {
        return power;
    }

    public static void setIsTest(boolean istest) {
        GlockMsgHandle.istest = istest;
    }


}
