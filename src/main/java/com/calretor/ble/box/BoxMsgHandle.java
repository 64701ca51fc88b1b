/*
 * Runs multi-step command exchanges with a Bluetooth lock box and reports each outcome to the app
 * as a broadcast Intent whose action is one of the string constants below. The setup methods
 * (addDevice, openBoxLock, getRecord and the like) clear the shared workActionList map and
 * register anonymous WorkAction steps keyed by the WORK_* names. Each step's callback checks the
 * reply, advances the static encryStr counter, builds the next command with BoxCmdBuilder and
 * starts the next step, or broadcasts a result. Replies enter through handleBox, which hands them
 * to the step stored under currworkName. Most setups register nothing but steps, so the chain
 * begins when getEncryNum sets currworkName and sends the first request. resetDev and cleanRecord
 * are exceptions: they start a step themselves. All state is static, so a new setup replaces the
 * steps, password and counters of the one before.
 */
package com.calretor.ble.box;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.calretor.application.MyApplication;
import com.calretor.bean.UploadRecord;
import com.calretor.ble.BluetoothService;
import com.calretor.ble.WorkAction;
import com.calretor.util.RandomUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every field and method is static, so all callers share one active flow,
 * one password and one encryStr counter.
 */
public class BoxMsgHandle {

    /**
     * Broadcast actions start here. Receivers registered for these strings learn each flow's
     * outcome, and some carry extras such as pwdNO or "battery".
     */
    public final static String addDevSuccess = "addDevSuccess";
    public final static String addDevFail = "addDevFail";
    public final static String addDevCheckCode = "addDevCheckCode";
    public final static String addDevCheckDevice = "addDevCheckDevice";

    public final static String openLockSuccess = "openLockSuccess";
    public final static String openLockFail = "openLockFail";
    public final static String openLockReset = "openLockReset";
    public final static String openLockEnd = "openLockEnd";

    public final static String addPasswordSuccess = "addPasswordSuccess";
    public final static String addPasswordFail = "addPasswordFail";
    public final static String addPasswordExit = "addPasswordExit";
    /**
     * Used as an Intent extra key, not as an action. The add-password and add-fingerprint success
     * broadcasts put the two status characters of the reply under this key.
     */
    public final static String pwdNO = "pwdNO";

    public final static String addFingerSuccess = "addFingerSuccess";
    public final static String addFingerFail = "addFingerFail";
    public static final String delPasswordSuccess = "delPasswordSuccess";
    public static final String delPasswordFail = "delPasswordFail";
    public static final String delFingerSuccess = "delFingerSuccess";
    public static final String delFingerFail = "delFingerFail";

    public static final String keepOpenSuccess = "keepOpenSuccess";
    public static final String keepOpenFail = "keepOpenFail";
    public static final String setSilenceSuccess = "setSilenceSuccess";
    public static final String setSilenceFail = "setSilenceFail";
    public static final String syncTimeSuccess = "syncTimeSuccess";
    public static final String syncTimeeFail = "syncTimeeFail";
    public static final String setLightTimeSuccess = "setLightTimeSuccess";
    public static final String setLightTimeFail = "setLightTimeFail";

    public static final String setOtaSuccess = "setOtaSuccess";
    public static final String setOtaFail = "setOtaFail";
    public static final String getOtaVersion = "getOtaVersion";

    public static final String getPowerSuccess = "getPowerSuccess";
    public static final String getPowerFail = "getPowerFail";

    public static final String cleanRecordFail = "cleanRecordFail";
    public static final String getLocalPwdSuccess = "getLocalPwdSuccess";
    public static final String getLocalPwdFail = "getLocalPwdFail";
    public static final String getLocalFingerSuccess = "getLocalFingerSuccess";
    public static final String getLocalFingerFail = "getLocalFingerFail";
    public static final String getRecordSuccess = "getRecordSuccess";
    public static final String getRecordFail = "getRecordFail";

    /**
     * Sent by openBoxLock's deletion chain once every queued password and fingerprint has been
     * tried, whether or not each delete succeeded.
     */
    public static final String DEL_TO_BE_DEL_SUCCESS = "DEL_TO_BE_DEL_SUCCESS";
    public final static String cleanRecordSuccess = "cleanRecordSuccess";
    public final static String cleansubSuccess = "cleansubSuccess";
    public static final String cleansubFial = "cleansubFial";

    /**
     * Step keys for workActionList. handleBox matches currworkName against these, so a step is
     * reachable only while its key is current and still in the map.
     */
    public static final String WORK_INTI_KEY = "WORK_INTI_KEY";
    public static final String WORK_UPDATE_KEY = "WORK_UPDATE_KEY";
    public static final String WORK_UPDATE_MANGER = "WORK_UPDATE_MANGER";
    public static final String WORK_UPDATE_TIME = "WORK_UPDATE_TIME";
    public static final String WORK_OPEN_LOCK = "WORK_OPEN_LOCK";

    public static final String WORK_ADD_FINGER = "WORK_ADD_FINGER";
    public static final String WORK_RESET_DEVICE = "WORK_RESET_DEVICE";
    public static final String WORK_ADD_PINGCODE = "WORK_ADD_PINGCODE";
    public static final String WORK_DEL_PINGCODE = "WORK_DEL_PINGCODE";
    public static final String WORK_DEL_FINGER = "WORK_DEL_FINGER";
    public static final String WORK_SET_KEEP_OPEN = "WORK_SET_KEEP_OPEN";
    public static final String WORK_SET_SILENT = "WORK_SET_SILENT";
    public static final String WORK_CHECK_ADD_DEVICE = "WORK_CHECK_ADD_DEVICE";
    public static final String WORK_OPEN_OTA = "WORK_OPEN_OTA";
    public static final String WORK_UPDATE_LIGHHT_TIME = "WORK_UPDATE_LIGHHT_TIME";
    public static final String WORK_GET_POWER = "WORK_GET_POWER";
    public static final String WORK_GET_LOCAL_PWD = "WORK_GET_LOCAL_PWD";
    public static final String WORK_GET_LOCAL_ZW = "WORK_GET_LOCAL_ZW";
    public static final String WORK_CLEAN_SUB_PWD_FINGER_CARD = "WORK_CLEAN_SUB_PWD_FINGER_CARD";
    public static final String WORK_CLEAN_OPEN_RECORD = "WORK_CLEAN_OPEN_RECORD";
    public static final String WORK_GET_RECORD_COUNT = "WORK_GET_RECORD_COUNT";
    public static final String WORK_GET_RECORD = "WORK_GET_RECORD";

    public static final String WORK_GET_ENCRY_NUM = "WORK_GET_ENCRY_NUM";

    /**
     * Eight-digit hex counter that goes into every command after the first. A WORK_GET_ENCRY_NUM
     * reply sets it, and encryStrAddOne advances it before most later commands. After a key change
     * in addDevice it restarts from "00000000" and is bumped to "00000001".
     */
    private static String encryStr = "";
    private static String bthardver;//硬件版本
    private static String btsoftver;//软件版本
    /**
     * Communication password passed to every command builder. Each setup method overwrites it.
     * addDevice replaces it with newPassword once the box accepts the new key.
     */
    private static String password = "";//原密码
    /**
     * Filled only by addDevice with an eight-character value from RandomUtils.getNNum. The init
     * and change-key steps send it to the box, and getNewPassword hands it to callers.
     */
    private static String newPassword = "";//新密码
    private static String addPwd;//要添加的密码
    private static String startTime;//开始时间
    private static String endTime;//结束时间
    private static String delPwdnumId;//要删除的编号
    /**
     * Shared by setKeepOpen and setSilent. Each copies its argument here so the WORK_GET_ENCRY_NUM
     * callback can build the command once the counter arrives.
     */
    private static String openState;//设置开关状态
    private static int lightTime;//亮灯时间
    /**
     * Public and overwritten by every 16-byte WORK_GET_ENCRY_NUM reply, from byte 12. openBoxLock
     * reports its separate battery reading only in the getPowerSuccess extra, not here.
     */
    public static int power = 0;//电量

    /**
     * Counts the "00" replies seen while addDevice lists stored passwords, and devLocalZWCount
     * does the same for fingerprints. A count above zero decides that the box must verify a local
     * credential before the manager step.
     */
    private static int devLocalPwdCount;//本地密码
    private static int devLocalZWCount;//本地指纹卡

    /**
     * Record paging state for getRecord. The WORK_GET_RECORD step and getRecordTimeOutRunnable
     * both read and change these four counters, so they must stay in step with each other.
     */
    private static int totalRecordCount;//总共多少条记录
    private static int totalRecordPage;//总共多少页
    private static int pageCount;//当前页数包含的记录数
    private static int recordPage;//当前第几页
    /**
     * Collects the parsed records. It is cleared when a count reply arrives and returned live by
     * getUploadRecordList.
     */
    private static List<UploadRecord> uploadRecordList = new ArrayList<UploadRecord>();//上传的记录

    /**
     * Maps each WORK_* key to its step for the current flow. Callbacks look up the next step here
     * at reply time, so a key missing after clear() makes get return null.
     */
    private static HashMap<String, WorkAction> workActionList = new HashMap<>();
    /**
     * Created with no Looper argument, so it posts to the Looper of whichever thread first
     * initialises this class. It only schedules the record-page timeout.
     */
    private static Handler handler = new Handler();

    /**
     * openBoxLock replaces these lists with the caller's list objects rather than copies, and
     * walks them with the two index fields one delete per reply.
     */
    private static List<String> mDelPassList = new ArrayList<>();
    private static int mDelPassIndex = 0;
    private static List<String> mDelFingerList = new ArrayList<>();
    private static int mDelFingerIndex = 0;

    /**
     * Shared by getLocalPwd and getLocalFinger. Each clears it on setup, so it holds only the
     * entries from the most recent listing and is returned live by getPwdList.
     */
    private static List<String[]> pwdList = new ArrayList<>();//本地密码列表

    /**
     * Entry point for decoded replies. cmd is the reply as text and data its raw bytes, and both
     * are passed to the current step's workCallback along with the step name.
     */
    public static void handleBox(String cmd, byte[] data) {
        Logger.d("handleBox 指令返回：" + currworkName + "========" + cmd);
        // The lookup uses currworkName, not cmd. A reply that arrives after the map was cleared,
        // or while the name points at an unregistered step, is only logged and dropped.
        WorkAction work = workActionList.get(currworkName);
        if (work != null) {
            work.workCallback(currworkName, cmd, data);
        } else {
            Logger.d("=====currworkName 为空");
        }
    }

    public static void init() {
    }

    /**
     * 获取加密序列号
     */
    public static void getEncryNum() {
        // Set before sending so that the 16-byte reply reaches the WORK_GET_ENCRY_NUM step of
        // whatever flow was set up last.
        currworkName = WORK_GET_ENCRY_NUM;
        // This first request is built without encryStr or the password, so it can be sent before
        // the counter is known.
        byte[] getBoxCmd = BoxCmdBuilder.getFirmwareVersion();
        BluetoothService.getInstance().sendA3Cmd(getBoxCmd);
    }


    /**
     * 添加设备，连接设备--》获取加密序列号--》修改通讯密码--》修改本地密码--》获取本地密码 --》检验时效密码--》下发管理员--》同步时间
     */
    public static void addDevice(final String oldPwd) {
        // An empty oldPwd selects the fresh-lock path, which initialises the key and then lists
        // local credentials. A non-empty one selects the change-key path, which goes straight to
        // the manager step.
        password = oldPwd;
        // Both counters start at zero so that credentials counted in an earlier addDevice run
        // cannot make this run skip the check-open step.
        devLocalPwdCount = 0;
        devLocalZWCount = 0;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Only a 16-byte reply carries the counter, versions and battery byte. Any other
                // length ends the add with addDevFail.
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    // The battery byte is turned to hex text and parsed back as base 16, so power
                    // holds the unsigned value of byte 12 rather than Java's signed byte.
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    // Drawn before the branch, so both the init and the change-key commands carry
                    // the same new password that later steps adopt.
                    newPassword = RandomUtils.getNNum(8);
                    // password still holds oldPwd here. An empty value means there is no old key
                    // to prove, so the init command is sent with the fresh counter and
                    // newPassword.
                    if (TextUtils.isEmpty(password)) {//复位新锁，2 初始化通信密码，同4 获取本地密码，8个字节数据随机
                        byte[] initPwdCmd = BoxCmdBuilder.buildIntiPassword(encryStr, newPassword);
                        workActionList.get(WORK_INTI_KEY).setData(initPwdCmd).start();
                    } else {//2 修改通信密码
                        byte[] changePwdCmd = BoxCmdBuilder.changePassword(encryStr, password, newPassword);
                        workActionList.get(WORK_UPDATE_KEY).setData(changePwdCmd).start();
                    }
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });

        //2 修改通信密码
        workActionList.put(WORK_UPDATE_KEY, new WorkAction(WORK_UPDATE_KEY, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Success needs a 4-byte reply whose characters 2 to 3 read "00". Any other reply
                // falls back to the init command instead of failing.
                if (data.length == 4 && value.substring(2, 4).equals("00")) {
                    password = newPassword;
                    // The counter restarts after the key change. "00000000" plus one gives
                    // "00000001", which is the counter built into the manager command just below.
                    encryStr = "00000000";
                    encryStr = encryStrAddOne(encryStr);
                    Logger.d("========修改通讯密钥成功，已经解绑--->修改本地密码");
                    byte[] cmd = BoxCmdBuilder.delLocalPwd(encryStr, password);
                    workActionList.get(WORK_UPDATE_MANGER).setData(cmd).start();
                } else {//锁再初始化一次
                    Logger.d("========修改密码失败-->用FF再修改一遍");
                    // The fallback reuses the counter from the 16-byte reply and the same
                    // newPassword. If the init step also fails it broadcasts addDevFail, so there
                    // is at most one retry.
                    byte[] cmd = BoxCmdBuilder.buildIntiPassword(encryStr, newPassword);
                    workActionList.get(WORK_INTI_KEY).setData(cmd).start();
                }
            }
        });

        //2 初始化通信密码
        workActionList.put(WORK_INTI_KEY, new WorkAction(WORK_INTI_KEY, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Same success test as the change-key step. On success the key, password and
                // counter are reset in the same way before branching.
                if (data.length == 4 && value.substring(2, 4).equals("00")) {
                    password = newPassword;
                    encryStr = "00000000";
                    encryStr = encryStrAddOne(encryStr);
                    // Tests the captured oldPwd argument, because password was just overwritten
                    // with newPassword. An empty argument means a fresh lock, so its stored
                    // credentials are listed next.
                    if (TextUtils.isEmpty(oldPwd)) {
                        Logger.d("========初始化修改通讯密钥成功，新锁或未解绑-->获取本地密码");
                        //4 获取本地密码
                        byte[] localPwdCmd = BoxCmdBuilder.getDevPwdList(encryStr, password);
                        workActionList.get(WORK_GET_LOCAL_PWD).setData(localPwdCmd).start();
                        // Zeroed after the listing starts. Each later "00" reply to
                        // WORK_GET_LOCAL_PWD adds one.
                        devLocalPwdCount = 0;
                    } else {//以解绑，修改本地密码
                        Logger.d("========初始化修改通讯密钥成功，以解绑-->修改本地密钥");
                        //5 修改本地密码-删除本地密码
                        byte[] cmd = BoxCmdBuilder.delLocalPwd(encryStr, password);
                        workActionList.get(WORK_UPDATE_MANGER).setData(cmd).start();
                    }
                } else {
                    Logger.d("========初始化密码失败");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });

        //4 获取本地密码
        workActionList.put(WORK_GET_LOCAL_PWD, new WorkAction(WORK_GET_LOCAL_PWD, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // The parsed entry is not kept. This step uses the replies only to count how many
                // passwords the box holds.
                BoxCmdAnalysis.getDevLocalPwd(value, password);
                // Each "00" reply is one more stored password, and the step waits for the next
                // one. The first reply with another status ends the listing. For example, three
                // "00" replies and then an end reply give a count of 3, which leads to the
                // check-open step.
                if (value.substring(2, 4).equals("00")) {
                    devLocalPwdCount++;
                } else {//找完
                    if (devLocalPwdCount > 0) {//本地有密码，检验新密码
                        Logger.d("========本地有密码，校验开锁开始");
                        encryStr = encryStrAddOne(encryStr);
                        byte[] cmd = BoxCmdBuilder.checkOpenLock(encryStr, password);
                        workActionList.get(WORK_CHECK_ADD_DEVICE).setData(cmd);
                        workActionList.get(WORK_CHECK_ADD_DEVICE).start();
                    } else {
                        Logger.d("========获取锁内密码失败-->获取指纹");
                        encryStr = encryStrAddOne(encryStr);
                        byte[] cmd = BoxCmdBuilder.getDevZWList(encryStr, password);
                        workActionList.get(WORK_GET_LOCAL_ZW).setData(cmd);
                        devLocalZWCount = 0;
                        workActionList.get(WORK_GET_LOCAL_ZW).start();
                    }
                }
            }
        });


        //4 获取本地指纹
        workActionList.put(WORK_GET_LOCAL_ZW, new WorkAction(WORK_GET_LOCAL_ZW, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Fingerprint replies go through the same parser and status test as passwords.
                // Only the count drives the next decision.
                BoxCmdAnalysis.getDevLocalPwd(value, password);
                if (value.substring(2, 4).equals("00")) {
                    devLocalZWCount++;
                } else {//找完
                    if (devLocalZWCount > 0) {//本地有指纹，检验新密码
                        Logger.d("========本地有指纹，校验开锁开始");
                        encryStr = encryStrAddOne(encryStr);
                        byte[] cmd = BoxCmdBuilder.checkOpenLock(encryStr, password);
                        workActionList.get(WORK_CHECK_ADD_DEVICE).setData(cmd);
                        workActionList.get(WORK_CHECK_ADD_DEVICE).start();
                    } else {
                        // With neither passwords nor fingerprints stored, the chain stops and asks
                        // the UI to supply a code. addDeviceSetCode then runs the
                        // WORK_ADD_PINGCODE step registered below.
                        Logger.d("========获取锁内指纹失败-->弹窗添加密码");
                        sendBroadcast(new Intent(addDevCheckCode));
                    }
                }
            }
        });

        //6 检验时效密码
        workActionList.put(WORK_CHECK_ADD_DEVICE, new WorkAction(WORK_CHECK_ADD_DEVICE, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Only this exact reply string counts as a passed check and moves on to the
                // manager step.
                if (value.equals("f100010100")) {//密码通过后，修改密码为管理员密码
                    Logger.d("========校验本地密码指纹成功-->下发管理员代号");
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = BoxCmdBuilder.delLocalPwd(encryStr, password);
                    workActionList.get(WORK_UPDATE_MANGER).setData(cmd);
                    workActionList.get(WORK_UPDATE_MANGER).start();
                } else {
                    Logger.d("========WORK_CHECK_ADD_DEVICE 输入指纹或密码校验" + value);
                    // Other replies with status "00" broadcast addDevCheckDevice. Replies with any
                    // other status are only logged, and the step keeps waiting for a later reply.
                    if (value.substring(2, 4).equals("00")) {
                        sendBroadcast(new Intent(addDevCheckDevice));
                    }
                }
            }
        });

        //6 获取到时效密码，添加时效密码
        workActionList.put(WORK_ADD_PINGCODE, new WorkAction(WORK_ADD_PINGCODE, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // The status characters are parsed as hex before either test, so a reply whose
                // characters 2 to 3 are not hex throws NumberFormatException. "64" parses to 100,
                // the first value that pwdNum < 100 rejects.
                int pwdNum = Integer.parseInt(value.substring(2, 4), 16);
                if (value.substring(2, 4).equals("64")) {
                    Logger.d("========添加密码已存在，添加门锁失败");
                    sendBroadcast(new Intent(addDevFail));
                } else if (data.length == 4 && pwdNum < 100) {
                    Logger.d("========添加密码成功-->下发管理员代号");
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = BoxCmdBuilder.delLocalPwd(encryStr, password);
                    workActionList.get(WORK_UPDATE_MANGER).setData(cmd);
                    workActionList.get(WORK_UPDATE_MANGER).start();
                } else {
                    Logger.d("========添加密码失败，添加门锁失败");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });

        //6 修改管理员代号
        workActionList.put(WORK_UPDATE_MANGER, new WorkAction(WORK_UPDATE_MANGER, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // The manager step is the meeting point of the change-key, check-open and
                // add-password paths. From here every path continues only through time sync.
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========下发管理员代号成功-->同步时间");
                    // 5 同步时间
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = BoxCmdBuilder.syncTime(encryStr, password);
                    workActionList.get(WORK_UPDATE_TIME).setData(cmd);
                    workActionList.get(WORK_UPDATE_TIME).start();
                } else {
                    Logger.d("========下发管理员代号失败");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });

        //5 同步时间
        workActionList.put(WORK_UPDATE_TIME, new WorkAction(WORK_UPDATE_TIME, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // The final add-device step. Only this success broadcasts addDevSuccess, after the
                // key, manager and clock steps have all succeeded in order.
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功");
                    sendBroadcast(new Intent(addDevSuccess));
                } else {
                    Logger.d("========同步时间失败");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });
    }

    /**
     * Scheduled 5 seconds after a record page ends short of 10 entries. It gives up on the rest of
     * that page and asks for the next one.
     */
    private static Runnable getRecordTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("======返回数据不够一页，丢包,去找下一页数据");
            pageCount = 0;
            // The page counter moves past the short page. When it reaches totalRecordPage + 1 no
            // pages are left. With 3 pages, a timeout on page 3 sets it to 4 and ends the fetch.
            recordPage++;
            if (recordPage == totalRecordPage + 1) {
                Logger.d("======已全部获取完页数，");
                // Ends with getRecordSuccess if any records arrived before the timeout, otherwise
                // with getRecordFail.
                if (uploadRecordList == null || uploadRecordList.size() == 0) {
                    sendBroadcast(new Intent(getRecordFail));
                } else {
                    sendBroadcast(new Intent(getRecordSuccess));
                }
            } else {
                // Sent straight through BluetoothService without a WorkAction and without changing
                // currworkName, so the reply still goes to whichever step was current, normally
                // WORK_GET_RECORD.
                encryStr = encryStrAddOne(encryStr);
                byte[] cmd = BoxCmdBuilder.getRecordPage(encryStr, password, recordPage);
                BluetoothService.getInstance().sendA3Cmd(cmd);
            }
        }
    };

    /**
     * 添加密码
     */
    public static void addDeviceSetCode(final String pwdStr) {
        // Start and end times are blanked, so this password is added without a time window.
        addPwd = pwdStr;
        startTime = "";
        endTime = "";
        // Continues from the counter left by the previous addDevice step, so it must run in the
        // same session as that flow.
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = BoxCmdBuilder.addPwd(encryStr, password, addPwd, startTime, endTime);
        // The step is looked up at call time. After a setup that cleared the map without
        // registering WORK_ADD_PINGCODE this ends with addDevFail. After addPingcode, that
        // method's callback handles the reply instead of addDevice's.
        if (workActionList.get(WORK_ADD_PINGCODE) == null) {
            Logger.d("========没有这个步骤 WORK_ADD_PINGCODE");
            sendBroadcast(new Intent(addDevFail));
        } else {
            workActionList.get(WORK_ADD_PINGCODE).setData(cmd);
            workActionList.get(WORK_ADD_PINGCODE).start();
        }
    }

    /**
     * 恢复出厂设置
     */
    public static void resetDev() {
        // Advances the counter left by the previous flow. The map is cleared only after the
        // command is built, so it keeps that counter and password.
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = BoxCmdBuilder.resetDevice(encryStr, password);
        workActionList.clear();
        workActionList.put(WORK_RESET_DEVICE, new WorkAction(WORK_RESET_DEVICE, cmd) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // The status only selects the log line. Both branches broadcast addDevFail.
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========resetDev成功");
                    sendBroadcast(new Intent(addDevFail));
                } else {
                    Logger.d("========resetDev失败");
                    sendBroadcast(new Intent(addDevFail));
                }
            }
        });
        // The command is given both to the constructor and to setData before the step starts.
        workActionList.get(WORK_RESET_DEVICE).setData(cmd);
        workActionList.get(WORK_RESET_DEVICE).start();
    }

    /**
     * Chain: counter, open, battery, time sync, then one delete per queued password followed by
     * one per queued fingerprint. Either list may be null or empty.
     */
    public static void openBoxLock(final String oldPwd, List<String> delPassList, List<String> delFingerList) {
        password = oldPwd;
        // The indexes restart at zero so that each open works through the new lists from their
        // first entries.
        mDelPassIndex = 0;
        mDelFingerIndex = 0;
        mDelPassList = delPassList;
        mDelFingerList = delFingerList;

        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.openLock(encryStr, password);
                    workActionList.get(WORK_OPEN_LOCK).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(openLockFail));
                }
            }
        });

        //2 开锁
        workActionList.put(WORK_OPEN_LOCK, new WorkAction(WORK_OPEN_LOCK, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Open success needs a 4-byte reply with status "00". openLockSuccess is broadcast
                // at once, before the battery and clock steps that follow.
                if (data.length == 4 && value.substring(2, 4).equals("00")) {
                    sendBroadcast(new Intent(openLockSuccess));
                    Logger.d("========开锁成功--》获取电量");
                    // Advanced although getDevPower is built without the counter. If the open
                    // command used counter N, the battery step's callback advances it again, so
                    // time sync uses N+2.
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = BoxCmdBuilder.getDevPower();
                    workActionList.get(WORK_GET_POWER).setData(cmd).start();
                } else {
                    Logger.d("========开锁失败");
                    // This exact reply string gives openLockReset. Every other failure gives
                    // openLockFail, and the chain stops in both cases.
                    if (value.equals("00f1f1f1")) {
                        sendBroadcast(new Intent(openLockReset));
                    } else {
                        sendBroadcast(new Intent(openLockFail));
                    }
                }
            }
        });
        //获取电量
        workActionList.put(WORK_GET_POWER, new WorkAction(WORK_GET_POWER, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========获取电量成功-->同步时间");
                    int battery = BoxCmdAnalysis.getPower(data);
                    Logger.d("========电量：" + battery);
                    Intent intent = new Intent(getPowerSuccess);
                    intent.putExtra("battery", battery);
                    sendBroadcast(intent);
                } else {
                    Logger.d("========获取电量失败");
                }
                // Time sync follows whether or not the battery read succeeded. A failed read only
                // skips the getPowerSuccess broadcast.
                encryStr = encryStrAddOne(encryStr);
                byte[] cmd = BoxCmdBuilder.syncTime(encryStr, password);
                workActionList.get(WORK_UPDATE_TIME).setData(cmd);
                workActionList.get(WORK_UPDATE_TIME).start();
            }
        });
        //5 同步时间
        workActionList.put(WORK_UPDATE_TIME, new WorkAction(WORK_UPDATE_TIME, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功");
                } else {
                    Logger.d("========同步时间失败");
                }
                // Deletions run after time sync whatever its result. Passwords go first. With both
                // lists empty or null the flow ends here with only a log line and no broadcast.
                if (mDelPassList != null && mDelPassList.size() > 0) {//每次开锁 删除密码
                    encryStr = encryStrAddOne(encryStr);
                    String pwdStr = mDelPassList.get(mDelPassIndex);
                    byte[] cmd = BoxCmdBuilder.delPwd(encryStr, password, pwdStr);
                    workActionList.get(WORK_DEL_PINGCODE).setData(cmd).start();
                } else if (mDelFingerList != null && mDelFingerList.size() > 0) {//删除指纹
                    encryStr = encryStrAddOne(encryStr);
                    String delFingerStr = mDelFingerList.get(mDelFingerIndex);
                    byte[] cmd = BoxCmdBuilder.delFinger(encryStr, password, delFingerStr);
                    workActionList.get(WORK_DEL_FINGER).setData(cmd).start();
                } else {
                    Logger.d("========没有待删除指纹密码");
                }
            }
        });

        //删除密码
        workActionList.put(WORK_DEL_PINGCODE, new WorkAction(WORK_DEL_PINGCODE, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========删除密码成功");
                } else {
                    Logger.d("========删除密码失败");
                }
                // A failed delete still moves on. Example with two passwords and one fingerprint:
                // password 0, password 1, fingerprint 0, then DEL_TO_BE_DEL_SUCCESS.
                mDelPassIndex++;
                // The counter is advanced once per reply before either branch, so the next delete
                // command, password or fingerprint, carries a new value.
                encryStr = encryStrAddOne(encryStr);
                if (mDelPassIndex >= mDelPassList.size()) {//删完啦
                    // Switching to fingerprints starts at mDelFingerIndex, which is still 0
                    // because fingerprint deletes run only after all passwords.
                    if (mDelFingerList != null && mDelFingerList.size() > 0) {
                        String delFingerStr = mDelFingerList.get(mDelFingerIndex);
                        byte[] cmd = BoxCmdBuilder.delFinger(encryStr, password, delFingerStr);
                        workActionList.get(WORK_DEL_FINGER).setData(cmd).start();
                    } else {
                        Logger.d("========密码删除完毕，没有待删除指纹");
                        sendBroadcast(new Intent(DEL_TO_BE_DEL_SUCCESS));
                    }
                } else {
                    String pwdStr = mDelPassList.get(mDelPassIndex);
                    byte[] cmd = BoxCmdBuilder.delPwd(encryStr, password, pwdStr);
                    workActionList.get(WORK_DEL_PINGCODE).setData(cmd).start();
                }
            }
        });

        //删除指纹
        workActionList.put(WORK_DEL_FINGER, new WorkAction(WORK_DEL_FINGER, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========删除指纹成功");
                } else {
                    Logger.d("========删除指纹失败");
                }
                // Same pattern as the password step. Each reply, success or failure, moves on to
                // the next fingerprint until the list is used up.
                mDelFingerIndex++;
                encryStr = encryStrAddOne(encryStr);
                if (mDelFingerIndex >= mDelFingerList.size()) {//删完啦
                    Logger.d("========密码指纹删除完毕");
                    sendBroadcast(new Intent(DEL_TO_BE_DEL_SUCCESS));
                } else {
                    String pwdStr = mDelFingerList.get(mDelFingerIndex);
                    byte[] cmd = BoxCmdBuilder.delFinger(encryStr, password, pwdStr);
                    workActionList.get(WORK_DEL_FINGER).setData(cmd).start();
                }
            }
        });
    }

    /**
     * 添加时效密码
     */
    public static void addPingcode(String password, final String pwdStr, String startTime, String endTime) {
        // The parameters shadow the static fields, so the class-name prefix is needed to store
        // them for the WORK_GET_ENCRY_NUM callback.
        BoxMsgHandle.password = password;
        BoxMsgHandle.addPwd = pwdStr;
        BoxMsgHandle.startTime = startTime;
        BoxMsgHandle.endTime = endTime;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    // Built with the counter exactly as it came in the 16-byte reply, without
                    // advancing it first.
                    byte[] cmd = BoxCmdBuilder.addPwd(encryStr, BoxMsgHandle.password, addPwd, BoxMsgHandle.startTime, BoxMsgHandle.endTime);
                    workActionList.get(WORK_ADD_PINGCODE).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(addPasswordFail));
                }
            }
        });

        //添加密码
        workActionList.put(WORK_ADD_PINGCODE, new WorkAction(WORK_ADD_PINGCODE, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Same hex status test as addDevice's add step. "64" (100) means the password
                // already exists and gives addPasswordExit rather than addPasswordFail.
                int pwdNum = Integer.parseInt(value.substring(2, 4), 16);
                if (value.substring(2, 4).equals("64")) {
                    Logger.d("========添加密码已存在");
                    sendBroadcast(new Intent(addPasswordExit));
                } else if (data.length == 4 && pwdNum < 100) {// 添加成功
                    Logger.d("========添加密码成功");
                    Intent intent = new Intent(addPasswordSuccess);
                    // Receivers read the two status characters under pwdNO.
                    intent.putExtra(BoxMsgHandle.pwdNO, value.substring(2, 4));
                    sendBroadcast(intent);
                } else {
                    Logger.d("========添加密码失败");
                    sendBroadcast(new Intent(addPasswordFail));
                }
            }
        });

    }

    /**
     * 删除密码
     */
    public static void delPwd(String password, final String delPwdnumId) {
        // delPwdnumId is kept in a field because the parameter of the same name is not visible
        // once the callback runs, so the callback reads the stored copy.
        BoxMsgHandle.password = password;
        BoxMsgHandle.delPwdnumId = delPwdnumId;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.delPwd(encryStr, BoxMsgHandle.password, BoxMsgHandle.delPwdnumId);
                    workActionList.get(WORK_DEL_PINGCODE).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(delPasswordFail));
                }
            }
        });

        //删除密码
        workActionList.put(WORK_DEL_PINGCODE, new WorkAction(WORK_DEL_PINGCODE, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========删除密码成功");
                    sendBroadcast(new Intent(delPasswordSuccess));
                } else {
                    Logger.d("========删除密码失败");
                    sendBroadcast(new Intent(delPasswordFail));
                }
            }
        });

    }

    /**
     * 添加指纹
     */
    public static void addFinger(String password, String startTime, String endTime) {
        // No password value is sent. The add-fingerprint command carries only the time window, and
        // the box reports its progress through the replies handled below.
        BoxMsgHandle.password = password;
        BoxMsgHandle.startTime = startTime;
        BoxMsgHandle.endTime = endTime;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.addFinger(encryStr, BoxMsgHandle.password, BoxMsgHandle.startTime, BoxMsgHandle.endTime);
                    workActionList.get(WORK_ADD_FINGER).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(addFingerFail));
                }
            }
        });

        //添加指纹
        workActionList.put(WORK_ADD_FINGER, new WorkAction(WORK_ADD_FINGER, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                Logger.d("========" + value);
                // Replies starting with "f1000" are only logged. The step keeps waiting, so
                // several of them can arrive before the final result.
                if (value.startsWith("f1000")) {
                    Logger.d("========盒子添加指纹中");
                } else if (value.startsWith(BoxCmdBuilder.getHeadNum(encryStr)) && data.length == 4
                        && !value.substring(2, 4).equals("ff")) {
                    Intent intent = new Intent(addFingerSuccess);
                    intent.putExtra(BoxMsgHandle.pwdNO, value.substring(2, 4));
                    sendBroadcast(intent);
                } else {//添加指纹失败
                    sendBroadcast(new Intent(addFingerFail));
                }
            }
        });

    }

    /**
     * 删除指纹
     */
    public static void delFinger(String password, final String delPwdnumId) {
        // Same two-step shape as delPwd, but through the fingerprint delete command and the
        // delFinger result actions.
        BoxMsgHandle.password = password;
        BoxMsgHandle.delPwdnumId = delPwdnumId;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.delFinger(encryStr, BoxMsgHandle.password, BoxMsgHandle.delPwdnumId);
                    workActionList.get(WORK_DEL_FINGER).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(delFingerFail));
                }
            }
        });

        //删除指纹
        workActionList.put(WORK_DEL_FINGER, new WorkAction(WORK_DEL_FINGER, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========删除指纹成功");
                    sendBroadcast(new Intent(delFingerSuccess));
                } else {
                    Logger.d("========删除指纹失败");
                    sendBroadcast(new Intent(delFingerFail));
                }
            }
        });

    }

    /**
     * 设置保持打开
     */
    public static void setKeepOpen(String password, final String openState) {
        // openState is stored in the shared field and passed unchanged to BoxCmdBuilder.keepOpen,
        // so its accepted values come from that builder.
        BoxMsgHandle.password = password;
        BoxMsgHandle.openState = openState;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.keepOpen(encryStr, BoxMsgHandle.password, BoxMsgHandle.openState);
                    workActionList.get(WORK_SET_KEEP_OPEN).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(keepOpenFail));
                }
            }
        });

        //设置常开
        workActionList.put(WORK_SET_KEEP_OPEN, new WorkAction(WORK_SET_KEEP_OPEN, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                Logger.d("========" + value);
                // Needs a 4-byte reply with status "00". Other lengths fail even when the status
                // reads "00".
                if (data.length == 4 && value.substring(2, 4).equals("00")) {// 设置成功
                    Logger.d("========设置常开成功");
                    sendBroadcast(new Intent(keepOpenSuccess));
                } else {
                    Logger.d("========设置常开失败");
                    sendBroadcast(new Intent(keepOpenFail));
                }
            }
        });

    }

    /**
     * 设置静音
     */
    public static void setSilent(String password, final String openState) {
        // Shares the openState field with setKeepOpen. Starting either setup overwrites the
        // other's pending value.
        BoxMsgHandle.password = password;
        BoxMsgHandle.openState = openState;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.setSilence(encryStr, BoxMsgHandle.password, BoxMsgHandle.openState);
                    workActionList.get(WORK_SET_SILENT).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(setSilenceFail));
                }
            }
        });

        workActionList.put(WORK_SET_SILENT, new WorkAction(WORK_SET_SILENT, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                Logger.d("========" + value);
                if (data.length == 4 && value.substring(2, 4).equals("00")) {// 设置成功
                    Logger.d("========设置静音成功");
                    sendBroadcast(new Intent(setSilenceSuccess));
                } else {
                    Logger.d("========设置静音失败");
                    sendBroadcast(new Intent(setSilenceFail));
                }
            }
        });
    }

    /**
     * 同步时间
     */
    public static void syncTime(String password) {
        // Standalone clock sync. Unlike the copies inside addDevice and openBoxLock, this step
        // ends the flow with its own result broadcast.
        BoxMsgHandle.password = password;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.syncTime(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_UPDATE_TIME).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(syncTimeeFail));
                }
            }
        });

        workActionList.put(WORK_UPDATE_TIME, new WorkAction(WORK_UPDATE_TIME, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========同步时间成功");
                    sendBroadcast(new Intent(syncTimeSuccess));
                } else {
                    Logger.d("========同步时间失败");
                    sendBroadcast(new Intent(syncTimeeFail));
                }
            }
        });
    }

    /**
     * 设置开灯时间
     */
    public static void setLightTime(String password, final int lightTime) {
        // The int is stored and passed unchanged to BoxCmdBuilder.setLightTime. The units and
        // range depend on that builder.
        BoxMsgHandle.lightTime = lightTime;
        BoxMsgHandle.password = password;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.setLightTime(encryStr, BoxMsgHandle.password, BoxMsgHandle.lightTime);
                    workActionList.get(WORK_UPDATE_LIGHHT_TIME).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(setLightTimeFail));
                }
            }
        });
        workActionList.put(WORK_UPDATE_LIGHHT_TIME, new WorkAction(WORK_UPDATE_LIGHHT_TIME, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========设置亮灯时间成功");
                    sendBroadcast(new Intent(setLightTimeSuccess));
                } else {
                    Logger.d("========设置亮灯时间失败");
                    sendBroadcast(new Intent(setLightTimeFail));
                }
            }
        });

    }

    /**
     * 开启ota
     */
    public static void openOta() {
        // Uses the stored counter and password without advancing the counter. It needs
        // WORK_OPEN_OTA from otaStart to still be in the map, or get returns null and the call
        // throws NullPointerException. The expected order is otaStart, then getEncryNum, then the
        // getOtaVersion broadcast, then this call.
        byte[] cmd = BoxCmdBuilder.openOTA(encryStr, password);
        workActionList.get(WORK_OPEN_OTA).setData(cmd).start();
    }

    /**
     * The WORK_GET_ENCRY_NUM step here only refreshes the counter and versions and broadcasts
     * getOtaVersion. It does not start the OTA step, which waits for openOta.
     */
    public static void otaStart(String password) {
        BoxMsgHandle.password = password;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    sendBroadcast(new Intent(getOtaVersion));
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(setOtaFail));
                }
            }
        });

        workActionList.put(WORK_OPEN_OTA, new WorkAction(WORK_OPEN_OTA, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========打开ota成功");
                    sendBroadcast(new Intent(setOtaSuccess));
                } else {
                    Logger.d("========打开ota失败");
                    sendBroadcast(new Intent(setOtaFail));
                }
            }
        });
    }

    /**
     * Returns the live shared list. Its contents change as a later listing clears it and adds
     * entries.
     */
    public static List<String[]> getPwdList() {
        return pwdList;
    }

    /**
     * 获取本地密码
     */
    public static void getLocalPwd(String password) {
        BoxMsgHandle.password = password;
        // Cleared before the map, so a success broadcast reflects only this listing's entries.
        pwdList.clear();
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.getDevPwdList(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_GET_LOCAL_PWD).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(getLocalPwdFail));
                }
            }
        });

        workActionList.put(WORK_GET_LOCAL_PWD, new WorkAction(WORK_GET_LOCAL_PWD, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Each "00" reply adds one parsed entry. The first reply with another status ends
                // the listing, with success only if at least one entry arrived.
                if (value.substring(2, 4).equals("00")) {
                    String[] str = BoxCmdAnalysis.getDevLocalPwd(value, BoxMsgHandle.password);
                    pwdList.add(str);
                } else {
                    if (pwdList.size() > 0) {
                        sendBroadcast(new Intent(getLocalPwdSuccess));
                    } else {
                        sendBroadcast(new Intent(getLocalPwdFail));
                    }
                }
            }
        });
    }

    /**
     * 获取本地指纹
     */
    public static void getLocalFinger(String password) {
        BoxMsgHandle.password = password;
        // Fingerprint entries go into the same pwdList used for passwords, so getPwdList after
        // this flow returns fingerprints.
        pwdList.clear();
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.getDevZWList(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_GET_LOCAL_ZW).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(getLocalFingerFail));
                }
            }
        });

        workActionList.put(WORK_GET_LOCAL_ZW, new WorkAction(WORK_GET_LOCAL_ZW, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    String[] str = BoxCmdAnalysis.getDevLocalPwd(value, BoxMsgHandle.password);
                    pwdList.add(str);
                } else {
                    if (pwdList.size() > 0) {
                        sendBroadcast(new Intent(getLocalFingerSuccess));
                    } else {
                        sendBroadcast(new Intent(getLocalFingerFail));
                    }
                }
            }
        });
    }

    /**
     * 清除子账号密码指纹卡
     */
    public static void cleanSubPwdFingerCard(String password) {
        // Two steps: fetch the counter, then send the clean command. The result is cleansubSuccess
        // or cleansubFial.
        BoxMsgHandle.password = password;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.cleanSubPwdFingerCard(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_CLEAN_SUB_PWD_FINGER_CARD).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(cleansubFial));
                }
            }
        });

        workActionList.put(WORK_CLEAN_SUB_PWD_FINGER_CARD, new WorkAction(WORK_CLEAN_SUB_PWD_FINGER_CARD, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========清除子账号密码卡指纹成功");
                    sendBroadcast(new Intent(cleansubSuccess));
                } else {
                    Logger.d("========清除子账号密码卡指纹失败");
                    sendBroadcast(new Intent(cleansubFial));
                }
            }
        });
    }

    /**
     * 清除开锁记录
     */
    public static void cleanRecord(String password) {
        // The map is cleared before password is set. Unlike the other setups, this method also
        // sends the clean command at its end.
        workActionList.clear();
        BoxMsgHandle.password = password;
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    // Runs only if getEncryNum is called as well. It then sends a second clean
                    // command built from the fresh counter.
                    byte[] cmd = BoxCmdBuilder.cleanRecord(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_CLEAN_OPEN_RECORD).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(cleanRecordFail));
                }
            }
        });

        workActionList.put(WORK_CLEAN_OPEN_RECORD, new WorkAction(WORK_CLEAN_OPEN_RECORD, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (value.substring(2, 4).equals("00")) {
                    Logger.d("========清除锁内记录成功");
                    sendBroadcast(new Intent(cleanRecordSuccess));
                } else {
                    Logger.d("========清除锁内记录失败");
                    sendBroadcast(new Intent(cleanRecordFail));
                }
            }
        });

        // Advances the counter left by the previous flow and sends at once, so the box must still
        // accept that counter and the given password.
        encryStr = encryStrAddOne(encryStr);
        byte[] cmd = BoxCmdBuilder.cleanRecord(encryStr, BoxMsgHandle.password);
        workActionList.get(WORK_CLEAN_OPEN_RECORD).setData(cmd).start();
    }


    /**
     * Chain: counter, record count, then pages of up to 10 records. Page gaps are bridged by
     * getRecordTimeOutRunnable.
     */
    public static void getRecord(String password) {
        BoxMsgHandle.password = password;
        workActionList.clear();
        //1 获取加密序列号
        workActionList.put(WORK_GET_ENCRY_NUM, new WorkAction(WORK_GET_ENCRY_NUM, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                if (data.length == 16) {
                    encryStr = BoxCmdAnalysis.getEncryNumStr(data);
                    Logger.d("========encryStr:" + encryStr);
                    power = Integer.parseInt(BoxCmdAnalysis.byteToHex(data[12]), 16);
                    bthardver = BoxCmdAnalysis.byteToHex(data[2]);
                    btsoftver = BoxCmdAnalysis.getSoftverStr(data);
                    Logger.d("========bthardver:" + bthardver + "  btsoftver:" + btsoftver);
                    byte[] cmd = BoxCmdBuilder.getRecordCount(encryStr, BoxMsgHandle.password);
                    workActionList.get(WORK_GET_RECORD_COUNT).setData(cmd).start();
                } else {
                    Logger.d("========获取加密序列号错误");
                    sendBroadcast(new Intent(getRecordFail));
                }
            }
        });

        workActionList.put(WORK_GET_RECORD_COUNT, new WorkAction(WORK_GET_RECORD_COUNT, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                Logger.d("========获取记录数量:" + value);
                // A 20-byte reply carries the count. Anything else ends with getRecordFail. The
                // list and page counter are reset only after a valid count arrives.
                if (data.length == 20) {
                    uploadRecordList.clear();
                    pageCount = 0;
                    totalRecordCount = BoxCmdAnalysis.getRecordCount(value, BoxMsgHandle.password);
                    Logger.d("==========记录==" + totalRecordCount);
                    // A count of zero succeeds at once with an empty list and sends no page
                    // request.
                    if (totalRecordCount == 0) {
                        sendBroadcast(new Intent(getRecordSuccess));
                        return;
                    }
                    // Pages hold 10 records and are rounded up. A count of 25 gives 2 + 1 = 3
                    // pages, and a count of 30 gives exactly 3.
                    if (totalRecordCount % 10 == 0) {

                        totalRecordPage = totalRecordCount / 10;
                    } else {
                        totalRecordPage = (totalRecordCount / 10) + 1;
                    }
                    Logger.d("==========页数==" + totalRecordPage);
                    recordPage = 1;
                    encryStr = encryStrAddOne(encryStr);
                    byte[] cmd = BoxCmdBuilder.getRecordPage(encryStr, BoxMsgHandle.password, recordPage);
                    workActionList.get(WORK_GET_RECORD).setData(cmd);
                    workActionList.get(WORK_GET_RECORD).start();
                } else {
                    Logger.d("========获取记录数量失败");
                    sendBroadcast(new Intent(getRecordFail));
                }
            }
        });

        workActionList.put(WORK_GET_RECORD, new WorkAction(WORK_GET_RECORD, null) {
            @Override
            public void workCallback(String workName, String value, byte[] data) {
                // Each 20-byte reply is one record. Any other length ends the fetch with
                // getRecordFail and leaves the records gathered so far in the list.
                if (data.length == 20) {
                    //返回结果
                    UploadRecord record = BoxCmdAnalysis.getRecordData(value, BoxMsgHandle.password);
                    // This open-time value marks an empty slot. The step returns without a
                    // broadcast and without rescheduling, though a timeout already posted still
                    // fires.
                    if (record.getDopentime().equals("ffffffffffff")) {
                        Logger.d("========已经结束了");
                        return;
                    }
                    String dopenTime = BoxCmdAnalysis.formatRecordTime(record.getDopentime());
                    record.setDopentime(dopenTime);
                    uploadRecordList.add(record);
                    pageCount++;
                    Logger.d("========当前页数量" + pageCount);
                    // Finishes as soon as the list holds the announced total and cancels any
                    // pending timeout. With 25 records the fifth entry of page 3 triggers success.
                    if (uploadRecordList.size() >= totalRecordCount) {
                        handler.removeCallbacks(getRecordTimeOutRunnable);
                        sendBroadcast(new Intent(getRecordSuccess));
                    } else {
                        // A full page of 10 asks for the next page right away. pageCount is reset
                        // after the request is started.
                        if (pageCount == 10) {
                            recordPage++;
                            encryStr = encryStrAddOne(encryStr);
                            byte[] cmd = BoxCmdBuilder.getRecordPage(encryStr, BoxMsgHandle.password, recordPage);
                            workActionList.get(WORK_GET_RECORD).setData(cmd);
                            workActionList.get(WORK_GET_RECORD).start();
                            pageCount = 0;
                        } else {
                            // Any shorter run restarts the 5-second timer with each record, so the
                            // timeout fires only after 5 seconds with no further reply on this
                            // page.
                            handler.removeCallbacks(getRecordTimeOutRunnable);
                            handler.postDelayed(getRecordTimeOutRunnable, 5000);
                        }
                    }
                } else {
                    Logger.d("========获取记录失败");
                    sendBroadcast(new Intent(getRecordFail));
                }
            }
        });
    }

    /**
     * Routing key read by handleBox. It is declared here but initialised with the other statics
     * before any method runs, so it starts as "" and matches no step until set.
     */
    private static String currworkName = "";

    //当前进行的步骤
    public static void setCurrworkName(String currworkName) {
        // Called from outside this class to mark the step whose reply is expected next. Replies
        // for any other step are then handed to this one.
        BoxMsgHandle.currworkName = currworkName;
    }

    public static String getNewPassword() {
        // Holds the value generated by the last addDevice. After a successful key step it is also
        // the value in password.
        return newPassword;
    }

    public static List<UploadRecord> getUploadRecordList() {
        // Live list. A later getRecord clears it when its count reply arrives.
        return uploadRecordList;
    }

    /**
     * Both versions come from the last 16-byte WORK_GET_ENCRY_NUM reply and are null until one
     * arrives.
     */
    public static String getBthardver() {
        return bthardver;
    }

    public static String getBtsoftver() {
        return btsoftver;
    }


    private static void sendBroadcast(Intent intent) {
        // Sent through the application context with only an action set, so any receiver registered
        // for that action string gets it.
        MyApplication.getContext().sendBroadcast(intent);
    }


    /**
     * 加密序列号加1，补齐为8位十六进制
     */
    private static String encryStrAddOne(String encryStr) {
        // The input must be hex of at most eight digits, or parseLong throws
        // NumberFormatException. Example: "0000000f" is 15, plus one is 16, toHexString gives
        // "10", and six padding passes give "00000010". Padding only adds zeros and never
        // shortens. "7fffffff" gives "80000000", and "ffffffff" wraps to "00000000".
        int num = (int) Long.parseLong(encryStr, 16);
        int num2 = num + 1;
        // Integer.toHexString treats a negative int as unsigned, so a value that wrapped past
        // 0x7fffffff still yields eight digits and needs no padding.
        String numHex2 = Integer.toHexString(num2);
        int size = 8 - numHex2.length();
        for (int i = 0; i < size; i++) {
            numHex2 = "0" + numHex2;
        }
        return numHex2;
    }
}
