/*
 * Keeps one Bluetooth LE link to a lock device for the whole process and turns the lock's replies
 * into app-wide broadcasts. connect() opens a GATT client, or, if a link is already up,
 * re-announces it and restarts the lock handshake. The GATT callback then waits before discovering
 * services, picks the write and notify characteristics by UUID, turns on notifications, broadcasts
 * link status on the "linkstatus" action and starts the first exchange for the current lock type.
 * sendOrder, sendA3Cmd and sendTMCmd write commands and each arms one shared reply timeout, which
 * onCharacteristicChanged cancels when a notification arrives. lockType must be set through a
 * setDevType method before connecting, because it decides which notify UUID is accepted and which
 * parser reads replies.
 */
package com.calretor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.calretor.application.MyApplication;
import com.calretor.ble.a1.A1LockCmdBuilder;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.glock.GlockMsgHandle;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.tm.TmcCmdBuilder;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.util.MyMMKVLog;
import com.calretor.util.Util;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothService {

    /**
     * When true, timeOutRunnable returns without broadcasting a timeout. The A1 time-sync step
     * after service discovery sets it back to false.
     */
    public static boolean isAddModle = false;

    /**
     * Taken from MyApplication when the class loads. It is used for connectGatt, for the system
     * Bluetooth service lookup and for every broadcast sent here.
     */
    public static Context context = MyApplication.getContext();

    /**
     * Created lazily by getInstance. The GATT client, adapter, characteristics and connection
     * flags are static, so every instance shares the same link.
     */
    public static BluetoothService instance = null;
    public static BluetoothAdapter mbluetoothAdapter;
    /**
     * The only live GATT client. connect() and retryRunnable set it, and close() sets it back to
     * null. Every send path checks it before writing.
     */
    public static BluetoothGatt mBluetoothGatt;
    /**
     * Remembered by connect() so that retryRunnable can reconnect to the same peripheral without
     * being given the address again.
     */
    private BluetoothDevice device;

    /**
     * Becomes true only after service discovery has found both characteristics and started the
     * notification descriptor write. It is cleared on every disconnect, and connect() uses it to
     * choose between a fresh connection and re-announcing the existing one.
     */
    public static boolean isConnect = false;
    /**
     * Counts reconnect attempts after a disconnect. It is reset to 0 by connect() and on
     * STATE_CONNECTED. With MAX_RETRY_COUNT at 3, a link that keeps failing gets at most three
     * retries before "status" "false" is broadcast.
     */
    public static int retryCount = 0;
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Set to true by connect() and to false on STATE_CONNECTED and in disconnectPeripheral. A
     * disconnect schedules a retry only while this is true, so retries apply only to attempts that
     * have not reached the connected state yet.
     */
    public static boolean needConnect = true;
    public static boolean needSend = true; //添加设备不需要读取同步时间
    /**
     * Action for link-state broadcasts; the "status" extra carries "true" or "false".
     */
    public static String action = "linkstatus";
    /**
     * Broadcast by timeOutRunnable when no notification arrives in time after a send.
     */
    public static String writeTimeoutAction = "writeTimeoutAction";
    /**
     * Action for most A1 reply results; each result is an extra keyed by operation, such as
     * "addLock" or "battery".
     */
    public static String msg = "msgss";
    /**
     * Action for the A1 time-sync result, carried in the boolean extra "times".
     */
    public static String times = "tongTime";
    public static String addMember = "addMember";
    public static String addError = "addError";
    public static String openSuccess = "openSuccess";
    public static String openFail = "openFail";
    public static String openFail2 = "openFail2";
    /**
     * One intent is reused for every link-status broadcast, so each sender must put the "status"
     * extra again before sending.
     */
    private Intent intentLinkStatus = new Intent(action);
    /**
     * Address of the device passed to connect(). A notification from any other address makes
     * onCharacteristicChanged tear the link down.
     */
    public static String mac = "";

    /**
     * Both characteristics are chosen in onServicesDiscovered and cleared in disconnectPeripheral.
     * A null writeCharacteristic makes every send method tear down instead of writing.
     */
    private static BluetoothGattCharacteristic writeCharacteristic;
    private static BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that loads
     * this class. Every delayed step and retry here runs through it.
     */
    private static Handler handler = new Handler();

    /**
     * Holds the result of the most recent writeCharacteristic call made by sendA3Cmd or sendTMCmd.
     */
    private boolean isSendSuccess;

    /**
     * Armed for 5 s by sendOrder and sendA3Cmd and for 8 s by sendTMCmd, and removed when any
     * notification arrives. It also does nothing when the link is already marked down or a card or
     * fingerprint is being added.
     */
    private static Runnable timeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isConnect) {
                Logger.d("=======未连接，超时不处理");
                return;
            }
            if (isAddModle) {
                Logger.d("=======添加指密卡，超时不处理");
                return;
            }
            Logger.d("=======数据返回超时");
            MyMMKVLog.addLog("bs timeout");
            context.sendBroadcast(new Intent(writeTimeoutAction));
        }
    };

    /**
     * 发现服务需要延时，
     */
    private Runnable discoverServicesRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs 500 ms after STATE_CONNECTED. If the client was closed in that window, it tears
            // down the remaining state instead of discovering. A successful call continues in
            // onServicesDiscovered.
            if (mBluetoothGatt != null)
                mBluetoothGatt.discoverServices();
            else {
                Logger.d("=======mBluetoothGatt == null");
                MyMMKVLog.addLog("bs mBluetoothGatt == null");
                disconnectPeripheral();
            }
        }
    };

    /**
     * 重试runable
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 200 ms after an unexpected disconnect. Unlike connect() on newer API levels,
            // it uses the three-argument connectGatt without forcing the LE transport.
            MyMMKVLog.addLog("bs重试" + retryCount);
            mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        }
    };

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BluetoothService getInstance() {
        if (instance == null)
            instance = new BluetoothService();
        return instance;
    }

    public BluetoothService() {
        // Only looks up the adapter. No connection or callback is set up until connect().
        initBleAdapter();
    }

    /**
     * Asks for the default adapter only while the field is still null. It stays null on hardware
     * without Bluetooth, which openBle, isSupperBle and connect check for.
     */
    private void initBleAdapter() {
        if (mbluetoothAdapter == null) {
            mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }

    /**
     * enable() only starts switching the adapter on, so right after a request this usually returns
     * false. Callers get true only when the adapter was already on or came up at once.
     */
    public boolean openBle() {
        initBleAdapter();
        if (mbluetoothAdapter == null)
            return false;
        else {
            if (!mbluetoothAdapter.isEnabled()) {
                mbluetoothAdapter.enable();
            } else {
                Logger.d("=====蓝牙打开成功");
            }
        }
        return mbluetoothAdapter.isEnabled();
    }

    /**
     * Returns whether the adapter accepted the request to turn off.
     */
    public boolean closeBle() {
        initBleAdapter();
        return mbluetoothAdapter.disable();
    }

    public boolean isOpenBle() {
        initBleAdapter();
        return mbluetoothAdapter.isEnabled();
    }

    public boolean isSupperBle(Context mContext) {
        initBleAdapter();
        // True only when an adapter exists and the package manager reports the Bluetooth LE system
        // feature.
        if (mbluetoothAdapter != null && mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return true;
        else
            return false;
    }

    /**
     * Android's checkBluetoothAddress accepts only the upper-case colon form, such as
     * "AA:BB:CC:DD:EE:FF", so a lower-case address returns false before any connection is tried.
     */
    public boolean connect(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            MyMMKVLog.addLog("======mac 地址错误" + mac);
            return false;
        }
        if (mbluetoothAdapter == null) {
            Logger.d("======mbluetoothAdapter==null");
            MyMMKVLog.addLog("======mbluetoothAdapter==null");
            return false;
        }
        // getRemoteDevice builds a device object for any valid address, so no scan is needed
        // first.
        device = mbluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.d("======device==null????");
            MyMMKVLog.addLog("======device==null");
            return false;
        }
        mac = device.getAddress();
        // Stores the device name in ConnectBleTask.devName.
        ConnectBleTask.devName = device.getName();
        if (!isConnect) {
            Logger.d("======" + device.getName() + "===开始连接-->" + lockType);
            MyMMKVLog.addLog("bs开始连接设备：" + device.getName() + "  mac:"+mac +" type:"+lockType);
            needConnect = true;
            // Any earlier client is disconnected and closed first, so only one GATT client is ever
            // open.
            if (mBluetoothGatt != null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                MyMMKVLog.addLog("bs断开之前连接");
            }
            // Each new connection starts with the full three retries.
            retryCount = 0;
            // On API levels above 23 the connection uses the LE-transport overload. autoConnect is
            // false in both branches, so this is a direct connection attempt.
            if (Build.VERSION.SDK_INT > 23)
                mBluetoothGatt = device.connectGatt(context, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            else
                mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        } else { //已经连接 直接发送
            // Already connected, so no new client is opened. It re-broadcasts "true", asks for an
            // RSSI reading (logged in onReadRemoteRssi) and repeats the type-specific handshake
            // that service discovery would have started. TM does nothing here, as it does after
            // discovery.
            Logger.d("======" + device.getName() + "已经连接-->直接发送");
            MyMMKVLog.addLog("bs 已经连接发数据");
            intentLinkStatus.putExtra("status", "true");
            context.sendBroadcast(intentLinkStatus);
            if (mBluetoothGatt != null)
                mBluetoothGatt.readRemoteRssi();
            if (isDevTypeA1()) {
                if(needSend) {
                    Logger.d("===========连接上同步时间" + Util.getTimeWeek());
                    sendOrder(A1LockCmdBuilder.SetTime(MyApplication.userNo, Util.getTimeWeek()));
                    MyMMKVLog.addLog("=connect A1同步时间");
                }else{
                    Logger.d("===========connect 添加设备不需要连接同步时间");
                    MyMMKVLog.addLog("=connect A1 添加设备不需要连接同步时间");
                }
            }else if(isGlock()) {
                GlockMsgHandle.getEncryNum();
            }else if(isDevTypeP01()) {
                P01MsgHandle.getEncryNum();
            }else if(isDevTypeP02()) {
                P02MsgHandle.getEncryNum();
            }else if(isDevTypeBox()) {
                BoxMsgHandle.getEncryNum();
            }else if(isDevTypeTM()){

            }else{
                MyMMKVLog.addLog("=connect 锁类型不明");
            }
        }
        return true;
    }

    /**
     * 断开设备
     */
    public void disconnectPeripheral() {
        // The log names the caller through callMethodAndLine, which shows which path ended the
        // link.
        MyMMKVLog.addLog("bs自动断开连接"+callMethodAndLine());
        Logger.d("==========自主断开连接" + callMethodAndLine());
        // Diagnostic logging only; it does not change the link.
        if (mBluetoothGatt != null) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            Logger.d("==========当前连接数" + manager.getConnectedDevices(BluetoothProfile.GATT));
            Logger.d("==========当前的设备" + mBluetoothGatt.getDevice().getName());
        }
        // needConnect is cleared before disconnecting, so a disconnect callback that still arrives
        // goes to the no-retry branch.
        needConnect = false;
        isConnect = false;
        // Notifications are turned off while the client is still open, because the descriptor
        // write needs mBluetoothGatt. After that the characteristics are cleared so the send
        // methods refuse to write.
        enableNotification(false, notifyCharacteristic);
        writeCharacteristic = null;
        notifyCharacteristic = null;
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
        close();
    }

    /**
     * Releases the client and clears the field. Calling it again does nothing because of the null
     * check.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Receives all GATT events for the client opened by connect() or retryRunnable. Android
     * delivers these callbacks on a Bluetooth binder thread, and they change the same static
     * fields that the handler's runnables read.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        /**
         * 连接发生改变时调用
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            MyMMKVLog.addLog("bs onConnectionStateChange[status:" + status + " newState" + newState+"]");
            // On connect, the retry budget is reset and needConnect is cleared. Any earlier
            // pending discovery is removed so only one discovery starts.
            if (newState == BluetoothGatt.STATE_CONNECTED) { //连接成功
                Logger.d("======蓝牙连接成功 :status==" + status + "newState" + newState);
                retryCount = 0;
                needConnect = false;
                handler.removeCallbacks(discoverServicesRunnable);
                //延迟查找服务
                handler.postDelayed(discoverServicesRunnable, 500);

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) { //连接断开
                // Pending discovery is cancelled and the client is released. Example: a first
                // attempt fails with needConnect true and retryCount 0, so the count becomes 1 and
                // a retry starts after 200 ms. After the third failed retry, retryCount is 3 and
                // the else branch broadcasts "false".
                Logger.d("======蓝牙断开onConnectionStateChange :status==" + status + "newState" + newState);
                handler.removeCallbacks(discoverServicesRunnable);
                isConnect = false;
                close(); //释放资源
                Logger.d("=======断开重连?=" + needConnect + " retryCount==" + retryCount);
                MyMMKVLog.addLog("bs 连接断开" + needConnect + " retryCount==" + retryCount );
                if (needConnect && retryCount < MAX_RETRY_COUNT) {
                    retryCount++;
                    // Removing first keeps a second disconnect from queueing two reconnects.
                    handler.removeCallbacks(retryRunnable);
                    handler.postDelayed(retryRunnable, 200);
                } else { //连接异常，或者手机断开
                    enableNotification(false, notifyCharacteristic);
                    close();
                    //蓝牙断开 需要通知当前在用这个锁的界面
                    intentLinkStatus.putExtra("status", "false");
                    context.sendBroadcast(intentLinkStatus);
                    Logger.d("=======连接断开");
                    MyMMKVLog.addLog("bs 连接断开发送通知");
                }

            } else {
                // Any other state, such as connecting or disconnecting, is treated as a failure:
                // the link is torn down and "false" is broadcast.
                Logger.d("=======?????status==" + status + "newState===" + newState);
                disconnectPeripheral();
                intentLinkStatus.putExtra("status", "false");
                context.sendBroadcast(intentLinkStatus);
                MyMMKVLog.addLog("bs 其他状态status==" + status + "newState===" + newState);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The reading is only logged; nothing here acts on signal strength.
            super.onReadRemoteRssi(gatt, rssi, status);
            Logger.d("=======rssi " + rssi);
            MyMMKVLog.addLog("bs rssi==" + rssi);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Every characteristic of every service is compared by its lower-case UUID string,
            // which is the form UUID.toString produces. If several services carry a matching UUID,
            // the last one found is kept.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (BluetoothGattService service : mBluetoothGatt.getServices()) {
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().toString().equals("0000fee2-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fee2-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fff2-0000-1000-8000-00805f9b34fb")) {
                            writeCharacteristic = characteristic;
                        }
                        if (characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb") ||
                                characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                            notifyCharacteristic = characteristic;
                        }
                    }
                }

                // Both a write and a notify characteristic are needed. Without either one the link
                // is dropped and "false" is broadcast.
                if (writeCharacteristic == null || notifyCharacteristic == null) {
                    Logger.d("==========没有找到服务");
                    disconnectPeripheral();
                    intentLinkStatus.putExtra("status", "false");
                    context.sendBroadcast(intentLinkStatus);
                    MyMMKVLog.addLog("bs 没找到characteristic");
                    return;
                }
                //打开通知
                boolean b = enableNotification(true, notifyCharacteristic);
                // false covers a missing config descriptor, a local registration failure or a
                // descriptor write that could not be started.
                if (!b) {
                    Logger.d("==========打开通知失败" + notifyCharacteristic.toString());
                    disconnectPeripheral();
                    intentLinkStatus.putExtra("status", "false");
                    context.sendBroadcast(intentLinkStatus);
                    MyMMKVLog.addLog("bs notifyCharacteristic失败");
                    return;
                }
                // Logs whether the RSSI request could be started; the reading itself arrives in
                // onReadRemoteRssi.
                MyMMKVLog.addLog("bs 读取rssi="+gatt.readRemoteRssi());
                // isConnect is set before the delayed "true" broadcast, so a receiver that sends
                // at once passes connect()'s already-connected check.
                isConnect = true;
                //延迟100ms发送连接成功广播
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intentLinkStatus.putExtra("status", "true");
                        context.sendBroadcast(intentLinkStatus);
                        MyMMKVLog.addLog("bs 连接成功");
                    }
                }, 100);
                Logger.d("===========locktype=="+lockType);
                //连接成功发送同步时间
                if(isDevTypeA1() && notifyCharacteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(needSend) {
                                Logger.d("===========连接上同步时间" + Util.getTimeWeek());
                                isAddModle = false;
                                sendOrder(A1LockCmdBuilder.SetTime(MyApplication.userNo, Util.getTimeWeek()));
                            }else{
                                Logger.d("===========添加设备不需要连接同步时间");
                            }
                        }
                    }, 500);
                }else if(isGlock() && notifyCharacteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                    Logger.d("=======打开挂锁通知成功");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlockMsgHandle.getEncryNum();
                        }
                    },200);
                }else if(isDevTypeP01() && notifyCharacteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            P01MsgHandle.getEncryNum();
                        }
                    },200);

                }else if(isDevTypeP02() && notifyCharacteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            P02MsgHandle.getEncryNum();
                        }
                    },200);
                }else if(isDevTypeTM() && notifyCharacteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                    //不需请求加密随机数，直接连接成功
                }else if(isDevTypeBox() && notifyCharacteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BoxMsgHandle.getEncryNum();
                        }
                    },200);
                }
                else{
                    Logger.d("======未知锁？？？？？");
                    MyMMKVLog.addLog("bs ======未知锁？？？？？");
                    disconnectPeripheral();
                    intentLinkStatus.putExtra("status", "false");
                    context.sendBroadcast(intentLinkStatus);
                }
            } else {
                // Discovery failed with a non-success status, so the link is torn down like any
                // other failed connection.
                Logger.d("======没有发现服务" + status);
                MyMMKVLog.addLog("bs =====没有发现服务");
                disconnectPeripheral();
                intentLinkStatus.putExtra("status", "false");
                context.sendBroadcast(intentLinkStatus);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Logs the written value as hex whatever the status is. The next command is not paced
            // by this callback.
            String order = A1LockCmdBuilder.bytesToHexString(characteristic.getValue());
            Logger.d(System.currentTimeMillis() + "==========发送成功" + order);
            MyMMKVLog.addLog("bs ["+lockType+"] send:"+order);
        }

        /**
         * 收到通知
         *
         * @param gatt
         * @param characteristic
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A notification from any address other than the one given to connect() ends the link
            // and broadcasts "false".
            if (!gatt.getDevice().getAddress().equals(mac)) {
                Logger.d("=======mac地址不一致：" + gatt.getDevice().getAddress() + ">>>" + mac);
                MyMMKVLog.addLog("bs =====mac地址不一致");
                disconnectPeripheral();
                intentLinkStatus.putExtra("status", "false");
                context.sendBroadcast(intentLinkStatus);
                return;
            }
            // Any notification cancels the reply timer, including unsolicited reports such as the
            // lid state.
            handler.removeCallbacks(timeOutRunnable); //返回了，不用再计时
            String order = A1LockCmdBuilder.bytesToHexString(characteristic.getValue());
            Logger.d("=====设备类型 ["+lockType+"] 返回指令：" + order);

            MyMMKVLog.addLog("bs ["+lockType+"] back:"+order);

            // The A1 checks below use lower-case hex prefixes and read the fourth byte (characters
            // 6 to 8) as the status. So each A1 reply must have at least four bytes. The blocks
            // are separate ifs sharing intent v, so extras set earlier in this call stay on it.
            if(isDevTypeA1() && characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")){
                String ok = order.substring(6, 8);
                Intent v = new Intent(msg);
                Intent w = new Intent(times);
                // OTA reply: status "00" sends action OTA_SUCCESS and any other value sends
                // OTA_FAIL.
                if(order.startsWith("f12502")){
                    Intent aslAddIntent=new Intent();
                    if("00".equals(ok)){
                        Logger.d("=====打开ota成功");
                        aslAddIntent.setAction("OTA_SUCCESS");
                    }else{
                        Logger.d("=====打开ota失败");
                        aslAddIntent.setAction("OTA_FAIL");
                    }
                    context.sendBroadcast(aslAddIntent);
                }
                if(order.startsWith("f130")){
                    Intent alIntent=new Intent("GET_VERSION");
                    Logger.d("=====获取固件版本返回");
                    if("00".equals(ok)){
                        // Keeps characters 6 up to the last byte. For example, "f130030001ab"
                        // gives version "0001", so the status byte stays at the front of the
                        // version text.
                        alIntent.putExtra("version",order.substring(6,order.length()-2));
                    }else{
                        alIntent.putExtra("version","");
                    }
                    context.sendBroadcast(alIntent);
                }
                if(order.startsWith("f10f01")){ //同步时间(ok)
                    // "times" is true only when the status is "00"; every other status, including
                    // "fe", gives false.
                    if("00".equals(ok) && !"fe".equals(ok)){
                        Logger.d("=====同步时间成功");
                        w.putExtra("times", true);
                    }else{ //同步时间失败也需要广播出去
                        Logger.d("=====同步时间失败");
                        w.putExtra("times", false);
                    }
                    context.sendBroadcast(w);
                }
                if(order.startsWith("f10301")){ //添加管理员
                    // Status "00" broadcasts addMember; every other status broadcasts addError.
                    if("00".equals(ok) && !"fe".equals(ok)){
                        context.sendBroadcast(new Intent(addMember));
                    }else{
                        context.sendBroadcast(new Intent(addError));
                    }
                }
                if(order.startsWith("f10401")){ //打开锁
                    // Only "00", "ff" and "fe" are handled. Any other status sends no broadcast.
                    if("00".equals(ok)){
                        context.sendBroadcast(new Intent(openSuccess));
                    }else if("ff".equals(ok)){
                        context.sendBroadcast(new Intent(openFail));
                    }else if("fe".equals(ok)){
                        context.sendBroadcast(new Intent(openFail2));
                    }
                }

                if(order.startsWith("f10501")){ //添加密码
                    // A reply whose status is not ff or fe passes the status byte itself on. For
                    // example, "f1050107…" broadcasts "addLock" as "07".
                    if("ff".equals(ok) || "fe".equals(ok)){
                        v.putExtra("addLock","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("addLock",order.substring(6,8));
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f10601")){ //删除密码
                    // Delete replies report only "1" on success. The add-fingerprint and add-card
                    // blocks below pass the status byte on, like addLock.
                    if("ff".equals(ok) || "fe".equals(ok)){
                        v.putExtra("delPsw","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("delPsw","1");
                        context.sendBroadcast(v);
                    }
                }

                if(order.startsWith("f10701")){ //添加指纹
                    if("ff".equals(ok)|| "fe".equals(ok)){
                        v.putExtra("addFinger","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("addFinger",order.substring(6,8));
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f11201")){ //添加IC卡
                    if("ff".equals(ok)|| "fe".equals(ok)){
                        v.putExtra("addCards","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("addCards",order.substring(6,8));
                        context.sendBroadcast(v);
                    }
                }


                if(order.startsWith("f10801")){ //删除指纹
                    if("ff".equals(ok)|| "fe".equals(ok)){
                        v.putExtra("delFinger","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("delFinger","1");
                        context.sendBroadcast(v);
                    }
                }

                if(order.startsWith("f11301")){ //删除IC卡
                    if("ff".equals(ok)|| "fe".equals(ok)){
                        v.putExtra("delCards","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("delCards","1");
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f10901")){ //常开门（放咯）
                    // This block and the quiet, destroy and shock blocks that follow map status
                    // "00" to "1" and every other status to "0".
                    if("00".equals(ok)){
                        v.putExtra("usualLock","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("usualLock","0");
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f10a01")){ //设置静音
                    if("00".equals(ok)){
                        v.putExtra("setQuiet","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("setQuiet","0");
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f10b01")){ //销毁
                    if("00".equals(ok)){
                        v.putExtra("setDestroy","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("setDestroy","0");
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f10c01")){ //设置电击
                    if("00".equals(ok)){
                        v.putExtra("setElect","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("setElect","0");
                        context.sendBroadcast(v);
                    }
                }

                if(order.startsWith("f10d02")){ //读取日志数
                    // Takes two bytes starting at the status byte, for example "0012" from
                    // "f10d020012…". hexStringToString converts them one byte at a time before
                    // they are sent as "logNum".
                    String sunStr = order.substring(6,10);
                    if("ff".equals(ok) || "fe".equals(ok)){
                        v.putExtra("logNum","error");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("logNum",hexStringToString(sunStr));
                        context.sendBroadcast(v);
                    }
                }
                if(order.startsWith("f13104")){ //设备电量
                    if("ff".equals(ok) || "fe".equals(ok)) {
                        v.putExtra("battery", "error");
                        context.sendBroadcast(v);
                    }else{
                        // The battery level is the seventh byte read as hex, so "64" becomes
                        // "100".
                        String s = order.substring(12, 14);
                        Logger.d("=====电池电量:" + Integer.parseInt(s, 16));
                        v.putExtra("battery", String.valueOf(Integer.parseInt(s, 16)));
                        context.sendBroadcast(v);
                    }
                }
                // The lid reports match only the whole string, so a reply with any extra byte
                // matches neither.
                if("f100010001".equals(order)){ //设备合盖
                    v.putExtra("close","1");
                    context.sendBroadcast(v);
                }
                if("f100010100".equals(order)){ //设备开盖
                    v.putExtra("close","2");
                    context.sendBroadcast(v);
                }
                if(order.startsWith("f12401")){ //双密
                    // Status "00" sends "setKey" as "1"; any other status sends "error".
                    if("00".equals(ok)){
                        v.putExtra("setKey","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("setKey","error");
                        context.sendBroadcast(v);
                    }
                }

                if(order.startsWith("f12601")){ //清除用户数据
                    // Status "00" sends "cleanQuan" as "1"; any other status sends "0".
                    if("00".equals(ok)){
                        v.putExtra("cleanQuan","1");
                        context.sendBroadcast(v);
                    }else{
                        v.putExtra("cleanQuan","0");
                        context.sendBroadcast(v);
                    }
                }

                if(order.startsWith("f10e")){ //上报的开锁日志
                    // The unlock type is one hex digit, the low half of the fourth byte. The time
                    // is the six bytes from character 10 and is formatted by getDate2. The user
                    // code is the byte at characters 22 to 24, so the reply needs at least 12
                    // bytes. Type "f" or status "fe" ends the callback without a broadcast.
                    String code = order.substring(9, 10); //开锁类型
                    String date = order.substring(10, 22); //开锁时间
                    String date1 = order.substring(22, 24); //用户编码
                    if("f".equals(code) || "fe".equals(ok)){ //设备状态不对
                        return;
                    }else{
                        v.putExtra("openId",date1);
                        v.putExtra("openType", code);
                        v.putExtra("openDate", A1LockCmdBuilder.getDate2(date));
                        context.sendBroadcast(v);
                    }
                }
            }else if(isGlock() && characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                // Other lock types pass both the hex text and the raw bytes to their own parser. A
                // type that does not match its UUID family is only logged.
                GlockMsgHandle.handleGlock(order,characteristic.getValue());
            }else if(isDevTypeBox() && characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")) {
                BoxMsgHandle.handleBox(order,characteristic.getValue());
            }else if(isDevTypeP01() && characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")) {
                P01MsgHandle.handleP01(order,characteristic.getValue());
            }else if(isDevTypeP02() && characteristic.getUuid().toString().equals("0000fee1-0000-1000-8000-00805f9b34fb")) {
                P02MsgHandle.handleP02(order,characteristic.getValue());
            }else if(isDevTypeTM() && characteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")){
                TmcMsgHandle.handleTM(order,characteristic.getValue());
            }else{
                MyMMKVLog.addLog("锁类型错误？："+lockType);
            }
        }
    };

    /**
     * 当前锁类型
     */
    private String lockType = "no";

    /**
     * Turns notifications on or off in two steps: it registers locally, then writes the standard
     * Client Characteristic Configuration descriptor (0x2902). It returns false if the client or
     * characteristic is null, local registration fails, the descriptor is missing or the write
     * cannot start. True only means the descriptor write was started; its completion is not
     * watched here.
     */
    private boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null)
            return false;
        if (!mBluetoothGatt.setCharacteristicNotification(characteristic, enable))
            return false;
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (clientConfig == null)
            return false;

        if (enable) {
            clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        return mBluetoothGatt.writeDescriptor(clientConfig);
    }

    private static String callMethodAndLine(){
        String result = "";
        // Index 2 skips this method and its direct caller, disconnectPeripheral, so the text names
        // whoever called disconnectPeripheral, in the form "(File.java:123):-->>method".
        StackTraceElement st = (new Exception()).getStackTrace()[2];
        result += "(" + st.getFileName();
        result += ":" + st.getLineNumber() + ")";
        result += ":-->>" + st.getMethodName();
        return result;
    }

    public void sendOrder(String spString) {
        // Sending without a discovered write characteristic tears down the link and returns
        // without arming the timer.
        if(writeCharacteristic==null||mBluetoothGatt==null) {
            Logger.d("=======writeCharacteristic ==null ");
            MyMMKVLog.addLog("bs =sendOrder writeCharacteristic ==null ");
            disconnectPeripheral();
            return;
        }
        // 40 hex characters equal 20 bytes, the payload that fits the default ATT MTU. A
        // 52-character command is written as 20 bytes now and 6 bytes 50 ms later. Anything past
        // the first 40 characters goes into the second write as one piece.
        if (spString.length() > 40) {
            String orderOne = spString.substring(0, 40);
            String orderTwo = spString.substring(40, spString.length());
            byte[] data = A1LockCmdBuilder.hexStringToBytes(orderOne);
            byte[] dataOne;
            byte[] dataTwo;
            dataOne = data;
            data = A1LockCmdBuilder.hexStringToBytes(orderTwo);
            dataTwo = data;
            writeCharacteristic.setValue(dataOne);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fields are read again when this runs, so a teardown within the 50 ms
                    // skips the second write.
                    BluetoothGatt gatt = mBluetoothGatt;
                    BluetoothGattCharacteristic wc = writeCharacteristic;
                    if (gatt == null || wc == null)
                        return;
                    wc.setValue(dataTwo);
                    gatt.writeCharacteristic(wc);
                }
            }, 50);
        } else {
            byte data[] = A1LockCmdBuilder.hexStringToBytes(spString);
            writeCharacteristic.setValue(data);
            mBluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
        Logger.d("=======发送数据开始计时");
        // Any earlier timer is replaced, so only the most recent send can raise the timeout.
        handler.removeCallbacks(timeOutRunnable);
        handler.postDelayed(timeOutRunnable, 5000);
    }

    /**
     * Retry counter shared by sendA3Cmd's write loop; sendTMCmd also resets it.
     */
    private int sendRetryCount = 0;

    /**
     * The value is stored on the characteristic at once and written 50 ms later. If the write
     * cannot start, it is tried again up to three times, 100 ms apart. That is at most four
     * attempts, and the handler's thread sleeps for up to 300 ms. The timer is armed at once,
     * without waiting for the write.
     */
    public void sendA3Cmd(byte[] data) {
        if(mBluetoothGatt==null||writeCharacteristic==null) {
            Logger.d("=======设备未连接,无法发送 ，mac=="+mac);
            MyMMKVLog.addLog("bs sendA3Cmd mBluetoothGatt == null ");
            disconnectPeripheral();
            return;
        }
        isSendSuccess = false;
        sendRetryCount = 0;
        writeCharacteristic.setValue(data);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothGatt gatt = mBluetoothGatt;
                BluetoothGattCharacteristic wc = writeCharacteristic;
                if (gatt != null && wc != null ) {
                    isSendSuccess = gatt.writeCharacteristic(wc);
                    Logger.d("=======isSendSuccess=="+System.currentTimeMillis() + isSendSuccess);
                    while (!isSendSuccess && sendRetryCount < 3) { //最多重发3次
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sendRetryCount++;
                        Logger.d("=======发送数据失败，从发一次 ");
                        isSendSuccess = gatt.writeCharacteristic(wc);
                        Logger.d("=======从发结果" + isSendSuccess);
                    }
                } else {
                    Logger.d("=======设备未连接,无法发送 ，mac==" + mac);
                    disconnectPeripheral();
                }
            }
        }, 50);

        Logger.d("=======发送数据开始计时");
        handler.removeCallbacks(timeOutRunnable);
        handler.postDelayed(timeOutRunnable, 5000);

    }

    /**
     * Position and retry state for sendTMCmd's packet runnable. A new call resets both.
     */
    private int packIndex = 0;
    private int reSendCount = 0;
    /**
     * Commands of 20 bytes or less are written at once, and the result of that start is returned.
     * Longer commands are split by getSendPack and sent by a runnable that reposts itself. When
     * called on the handler's thread it returns false, because no packet has been written yet.
     */
    public boolean sendTMCmd(final byte[] data) {
        if(mBluetoothGatt==null||writeCharacteristic==null) {
            Logger.d("=======设备未连接,无法发送 ，mac=="+mac);
            MyMMKVLog.addLog("bs sendTMCmd mBluetoothGatt == null ");
            disconnectPeripheral();
            return false;
        }
        isSendSuccess = false;
        sendRetryCount = 0;
        int totalLen = data.length;
        MyMMKVLog.addLog("bs sendTMCmd "+TmcCmdBuilder.bytes2HexStr(data));
        Logger.d("=====bs sendTMCmd  len="+TmcCmdBuilder.bytes2HexStr(data).length());
        Logger.d("=====bs sendTMCmd "+TmcCmdBuilder.bytes2HexStr(data));
        if (totalLen <= 20) {
            writeCharacteristic.setValue(data);
            isSendSuccess = mBluetoothGatt.writeCharacteristic(writeCharacteristic);
            MyMMKVLog.addLog("bs <20,sendTMCmd："+isSendSuccess);

        } else { //大于20的指，分包发送
            final List<byte[]> packs = getSendPack(data);
            packIndex = 0;
            reSendCount = 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt = mBluetoothGatt;
                    BluetoothGattCharacteristic wc = writeCharacteristic;
                    if (gatt == null || wc == null) {
                        return;
                    }
                    // After a successful write the next packet follows 100 ms later. A failed
                    // packet is tried again until it has failed five times, and then the rest are
                    // dropped. For example, a 45-byte command is sent as 20, 20 and 5 bytes at
                    // about 0, 100 and 200 ms.
                    wc.setValue(packs.get(packIndex));
                    isSendSuccess = gatt.writeCharacteristic(wc);
                    MyMMKVLog.addLog("bs >20,packindex："+packIndex+"sendTMCmd："+isSendSuccess);
                    Logger.d("======当前包" + (packIndex + 1) + "/" + packs.size() + " 发送状态：" + isSendSuccess + " 次数："+reSendCount);
                    if (isSendSuccess) {
                        reSendCount = 0;
                        packIndex++;
                        if(packIndex < packs.size())
                            handler.postDelayed(this,100);
                    } else {
                        reSendCount++;
                        if(reSendCount < 5) //单包重复5次
                            handler.postDelayed(this,100);
                    }
                }
            },0);
        }

        Logger.d("=======发送数据开始计时");
        handler.removeCallbacks(timeOutRunnable);
        // Multi-packet TM sends get 8 s instead of 5 s, counted from the call.
        handler.postDelayed(timeOutRunnable, 8000);
        return isSendSuccess;

    }

    /**
     * Splits data into 20-byte slices, with the last slice holding what is left. For example, 45
     * bytes give 20, 20 and 5; 40 bytes give exactly two; an empty array gives an empty list.
     */
    public static List<byte[]> getSendPack(byte[] data)
    {
        int totalLen = data.length;

        List<byte[]> ld = new ArrayList<>();
        System.out.println("=====totalLen:"+totalLen);

        for ( int offset = 0; offset < totalLen; )
        {
            byte[] d = null;
            if ( totalLen - offset >= 20 )
            {
                d = new byte[20];
            }
            else
            {
                d = new byte[ totalLen - offset ];
            }

            System.arraycopy(data, offset, d, 0, d.length);
            offset += d.length;

            ld.add(d);
        }

        return ld;
    }


    /**
     * 逐字节转换十六进制字符串
     * */
    private static String hexStringToString(String sunStr) {

        StringBuilder sbu = new StringBuilder();

        // Reads the input two hex characters at a time, passes each pair through
        // A1LockCmdBuilder.hexStringToString and then buo, and joins the results. The input must
        // have an even length; the logNum path always passes four characters, which makes two
        // pairs.
        for (int i = 0; i < sunStr.length(); i += 2) {
            sbu.append(A1LockCmdBuilder.buo(A1LockCmdBuilder.hexStringToString(sunStr.substring(i, i + 2)))+"");

        }
        String out = sbu.toString();

        return out;
    }

    /**
     * lockType starts as "no", which matches none of the checks. Until a setter runs, service
     * discovery ends in the unknown-lock teardown and notifications are only logged. It has to be
     * set before connect() so the handshake and parser match the device.
     */
    public void setDevTypeA1(){
        lockType = "A1";
    }

    /**
     * Each type check is an exact, case-sensitive comparison with the string its setter stored.
     */
    public boolean isDevTypeA1() {
        return lockType.equals("A1");
    }

    public void setDevTypeGlock(){
        lockType = "glock";
    }

    public boolean isGlock() {
        return lockType.equals("glock");
    }

    public boolean isDevTypeP01() {
        return lockType.equals("p01");
    }

    public void setDevTypeP01(){
        lockType = "p01";
    }

    public boolean isDevTypeTM() {
        return lockType.equals("tm");
    }

    public void setDevTypeTM(){
        lockType = "tm";
    }

    public void setDevTypeBox(){
        lockType = "box";
    }

    public boolean isDevTypeBox() {
        return lockType.equals("box");
    }

    public void setDevTypeP02(){
        lockType = "p02";
    }

    public boolean isDevTypeP02() {
        return lockType.equals("p02");
    }
}
