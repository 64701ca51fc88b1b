package com.calretor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.calretor.ble.BluetoothService;
import com.calretor.ble.ConnectBleTask;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.user.LoginActivity;
import com.calretor.modle.AppUpdateModle;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.BoxLock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.GlockLock;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.lock.TmLock;
import com.calretor.stub.server.State;
import com.calretor.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, against the stub server: the host set-up (a phone with BLE),
 * starting screens the way the app starts them, clicking, typing, and waiting for the replies
 * that come from the network or a lock on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    private static final AtomicInteger PHONES = new AtomicInteger();
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.startShared();
    }

    @Before
    public void phoneWithBle() {
        Application app = RuntimeEnvironment.getApplication();
        freshProcess(app);
        // as on a phone, frames (layouts, the open spinner) come when the clock reaches them, not at once
        ShadowChoreographer.setPaused(true);
        lastStep = System.currentTimeMillis();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                // install-time permissions, which a phone grants with the app
                android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
    }

    /**
     * Each test is a fresh start of the app, but Robolectric keeps the app's static fields between
     * tests of one run: set those that a new process would start with.
     */
    private static void freshProcess(Application app) {
        if (BluetoothService.mbluetoothAdapter != null) ConnectBleTask.stopConnect();   // no scan/connect timer of the last app left
        BluetoothService.context = app;
        BluetoothService.mbluetoothAdapter = null;
        BluetoothService.mBluetoothGatt = null;
        BluetoothService.isConnect = false;
        BluetoothService.isAddModle = false;
        BluetoothService.needConnect = true;
        BluetoothService.needSend = true;
        BluetoothService.retryCount = 0;
        BluetoothService.mac = "";
        P01MsgHandle.cleanEncryStr();
        P02MsgHandle.cleanEncryStr();
        com.calretor.gb.p01.P01PswMangerActivity.pswList.clear();
        com.calretor.gb.p01.P01CardsManagerActivity.cardsList.clear();
        com.calretor.gb.p02.P02CardsManagerActivity.cardsList.clear();
        com.calretor.gb.p01.P01FingerManagerActivity.fingerList.clear();
        com.calretor.gb.a1.A1PswMangerActivity.pswList.clear();
        com.calretor.gb.a1.A1CardsManagerActivity.cardsList.clear();
        com.calretor.gb.a1.A1FingerManagerActivity.fingerList.clear();
        com.calretor.gb.box.BoxPasswordManagerActivity.pswList.clear();
        com.calretor.gb.box.BoxFingerManagerActivity.fingerList.clear();
        com.calretor.gb.tm.TmPswMangerActivity.pswList.clear();
        com.calretor.gb.tm.TmFingerManagerActivity.fingerList.clear();
        ConnectBleTask.cleancacheDeviceMap();
        AppUpdateModle.needUpdate = true;
        AppUpdateModle.isSetInstallPermission = false;
        try {   // ButterKnife's click debounce (a library static; a tap re-enables it on the next frame)
            java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            debounce.setAccessible(true);
            debounce.setBoolean(null, true);
            // FileProvider's paths, cached from the first app's folders (each test's app has new ones)
            java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + PHONES.incrementAndGet()) % 100000000L);
    }

    private static long lastStep;

    /**
     * Runs the main looper with its clock moved on by the real time since the last step, as on a phone, where
     * the app's Handler delays and its java.util.Timer tasks (real time) keep pace.
     */
    private static void step() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastStep)));
        lastStep = now;
    }

    /** Runs the main looper until the condition holds; replies arrive from other threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            step();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued work and replies settle for a short while. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * The app's process ends with the test: its screens close, and with them their timers, which would otherwise
     * fire into the next test.
     */
    @After
    public void processEnds() {
        // a screen a test has already destroyed (through the Instrumentation) is not closed twice
        List<ActivityController<?>> open = new ArrayList<>(screens);
        screens.clear();
        for (ActivityController<?> c : open) {
            if (c.get().isDestroyed()) continue;
            // a screen left in the background (goTo) is already stopped: it is only destroyed, not stopped twice
            if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(c.get()) == Stage.STOPPED) c.destroy();
            else c.close();
        }
        // the logger's adapters are a library static: the next app's MyApplication adds its own
        com.orhanobut.logger.Logger.clearLogAdapters();
    }

    /** Starts the screen that `from` asked for, as the system would, and checks its class. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        waitFor(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return start(expected, intent);
    }

    /** Starts the screen that `from` asked for; `from` goes to the background as on a phone. */
    public static <T extends Activity> T goTo(Activity from, Class<T> screen) {
        settle(40);     // a frame of `from` passes first (ButterKnife ignores taps until it has)
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        return next(from, screen);
    }

    /** The user leaves the screen and comes back to it. */
    public static void comeBack(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    public static void click(View view) {
        if (view == null) throw new AssertionError("no such view");
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Opens the app at its login screen, agrees to the privacy terms and logs in. */
    public static MainActivity logIn(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        click(dialog().findViewById(R.id.user_agreement_agree));
        type(login, R.id.edt_user, phone);
        type(login, R.id.edt_psw, password);
        click(login, R.id.btn_go_main);
        return next(login, MainActivity.class);
    }

    /**
     * A lock of family dtype (1 P01, 2 P02, 11 A1, 13 Box, 14 Glock, 41 TM; 21 offline lock: no BLE, server
     * only, returns null) at mac (upper case), owned by phone's account (made with password "abc123" when
     * new). The server's device and the stand-in lock hold the keys and state that adding it in the app
     * gives both. Follow with mainWith(phone).
     */
    @SuppressWarnings("unchecked")
    public static <L extends FakeLock> L ownedLock(String phone, int dtype, String mac) {
        if (server.state.member(phone) == null) server.addAccount(phone, "abc123");
        State.Member owner = server.state.member(phone);
        String family = dtype == 1 ? "P01" : dtype == 2 ? "P02" : dtype == 11 ? "A1" : dtype == 13 ? "Box"
                : dtype == 14 ? "Glock" : dtype == 41 ? "TM" : null;
        FakeLock lock = family == null ? null : FakeLock.create(family, mac);
        State.Device d = server.addDevice(phone, dtype, mac, lock == null ? "Offline-" + mac.replace(":", "").substring(8) : lock.name);
        if (lock instanceof A1Lock) {            // setKey(getStrKey), AddMPermisson(member code)
            ((A1Lock) lock).key = d.dstrkey;
            ((A1Lock) lock).admin = owner.mcode;
        } else if (lock instanceof BoxLock) {    // communication password = the uploaded dbtauthkey
            ((BoxLock) lock).pwd = d.dbtauthkey;
        } else if (lock instanceof GlockLock) {  // changePwd, then writeConfirmation
            ((GlockLock) lock).pwd = d.dbtauthkey;
            ((GlockLock) lock).bound = true;
        } else if (lock instanceof P01Lock) {    // P01 and P02: key changed to dbtauthkey
            P01Lock p = (P01Lock) lock;
            p.pwd = d.dbtauthkey;
            if (dtype == 1) {                    // manager password, offline key, owner grant
                p.adminType = d.dadminflag;
                p.adminPwd = (d.dadminpass + "ffffff").substring(0, 12);
                p.offLinePwd = d.dbtoffkey;
                p.auths.put("00", "0080ffffffffffffffffffffffff00" + p.encryStr.substring(6, 8));
            } else {                             // hotel key = member code, user 00, lock MAC
                p.hotel = "03" + FakeLock.hex(d.dhotelkey.substring(0, 6).getBytes()) + "00"
                        + mac.replace(":", "").toLowerCase() + "0000";
            }
        } else if (lock instanceof TmLock) {     // the lock's keys and offline key went to the server
            TmLock t = (TmLock) lock;
            t.pubKey = d.publickey;
            t.commKey = d.commonkey;
            t.signKey = d.signkey;
            t.offLineKey = d.serialnum;
            t.admin = owner.id;
        }
        return (L) lock;
    }

    /** Logs phone's account in (password "abc123") and waits until the main screen shows its selected lock's card. */
    public static MainActivity mainWith(String phone) {
        MainActivity main = logIn(phone, "abc123");
        waitFor("the lock card", () -> MainActivity.lockBean != null && main.pageRv.getChildCount() > 0);
        return main;
    }

    /** A new account with a password, logged in on the main screen. */
    public static MainActivity newUserLoggedIn() {
        String phone = newPhone();
        server.addAccount(phone, "abc123");
        return logIn(phone, "abc123");
    }

    // ---------------------------------------------------------------- what the screens show

    public static String textOf(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Every text under v, a line each. */
    public static String texts(View v) {
        StringBuilder all = new StringBuilder();
        if (v instanceof TextView) all.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    public static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    public static String rowText(ListView lv, int position, int id) {
        waitFor("row " + position, () -> lv.getChildCount() > position);
        return ((TextView) lv.getChildAt(position).findViewById(id)).getText().toString();
    }

    public static String rowText(RecyclerView rv, int position, int id) {
        waitFor("row " + position, () -> rv.getChildCount() > position && rv.getChildAt(position).findViewById(id) != null);
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    /** The drawable resource an image view shows. */
    public static int image(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The selected lock's card on the main screen. */
    public static View card(MainActivity main) {
        return main.pageRv.getChildAt(0);
    }

    /** Opens a lock's screen from its card on the main screen (its settings from the title bar). */
    public static <T extends Activity> T open(MainActivity main, int button, Class<T> screen) {
        click(button == R.id.rel_setting ? main.findViewById(button) : card(main).findViewById(button));
        return goTo(main, screen);
    }

    /** The screens on top have closed (destroyed, as on a phone) and the user is back on `screen`. */
    public static void backTo(Activity screen, Activity... closed) {
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        for (Activity a : closed) {
            waitFor(a.getClass().getSimpleName() + " to close", a::isFinishing);
            inst.callActivityOnPause(a);
            inst.callActivityOnStop(a);
            inst.callActivityOnDestroy(a);
        }
        inst.callActivityOnRestart(screen);
        inst.callActivityOnStart(screen);
        inst.callActivityOnResume(screen);
    }

    // ---------------------------------------------------------------- the locks, the server and the phone

    /** The lock comes within reach once the app scans for it. */
    public static void inReach(FakeLock lock) {
        waitFor("a scan", () -> !shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks().isEmpty());
        lock.advertise();
    }

    public static String did(FakeLock lock) {
        return server.device(lock.mac).did;
    }

    /** Stands in for WeChat on the phone (signed with the certificate the SDK checks), so that shares reach it. */
    public static void installWeChat() {
        try {
            java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            PackageInfo weChat = new PackageInfo();
            weChat.packageName = "com.tencent.mm";
            weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stands in for the phone's contacts: one contact, Ann, with the phone number set here. */
    public static class Contacts extends ContentProvider {
        public static String phone;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            rows.addRow(new Object[]{5, "Ann", phone.substring(0, 3) + " " + phone.substring(3)});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A grant of the lock (user number mdnum, no time limit) that the next BLE session must write into it. */
    public static void pendingGrant(String mac, String mdnum) {
        synchronized (server.state) {
            State.Pending p = new State.Pending();
            p.id = 800000 + server.state.pending.size();
            p.did = server.device(mac).did;
            p.mdnum = mdnum;
            p.mrole = "04";
            p.mdtype = "80";
            server.state.pending.add(p);
        }
    }
}
