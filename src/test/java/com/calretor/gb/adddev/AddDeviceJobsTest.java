/*
 * Drives adding a lock, starting from the main screen of an account with no locks. toAddScreen
 * logs in a fresh account and opens the add-type screen. From there, tapInScan goes to the
 * Bluetooth list, while scan hands a code to QrManager through a system property. Each lock is a
 * FakeLock stub that advertises when told to, and the tests check the stub server's State.Device
 * record against the keys the stub stores. The fields me, main, type and ble hold the current
 * account and screens, set by the helpers, so row, added and onMain work only after them. The
 * @After hook clears the scan property between tests.
 */
package com.calretor.gb.adddev;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.AddDeviceBleActivity;
import com.calretor.gb.AddDeviceTypeActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.BoxLock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.GlockLock;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.lock.TmLock;
import com.calretor.stub.server.State;


import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;

import cn.bertsir.zbar.QrManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a lock: the choice of Bluetooth or QR code, the BLE add of each family, the QR adds, and the
 * rules and error paths they rest on. The user starts on the main screen without locks.
 */
public class AddDeviceJobsTest extends AppDriver {

    /**
     * The account toAddScreen created. added() checks the device's owner against its mid.
     */
    private State.Member me;
    /**
     * Screens set by toAddScreen and goTo. ble stays null until the Bluetooth entry is opened, and
     * row() reads its list.
     */
    private MainActivity main;
    private AddDeviceTypeActivity type;
    private AddDeviceBleActivity ble;

    @After
    public void noCodeBeforeTheCamera() {
        // Without this, a code set by scan() would still be in the property when the next test
        // opens the scanner.
        System.clearProperty(QrManager.SCAN_TEXT);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void chooseBluetoothOrQrCodeAndHelpWhenAddingFails() {
        // An A1 stub not yet known to the server, so it can be listed as addable.
        A1Lock lock = (A1Lock) FakeLock.create("A1", "AD:D0:00:00:11:01");
        // A type-21 lock owned by another account, whose QR code leads to an add the server
        // refuses.
        ownedLock(newPhone(), 21, "AD:D0:00:00:21:01");
        server.addQrCode("QR-taken", "AD:D0:00:00:21:01", "B1 offline");
        toAddScreen();
        click(type, R.id.rel_blue);
        ble = goTo(type, AddDeviceBleActivity.class);
        lock.advertise();
        // A device named Band-01 is fed into every registered scan callback. Iterating over a copy
        // keeps a callback from changing the list while it is walked.
        BluetoothDevice band = BluetoothService.mbluetoothAdapter.getRemoteDevice("AD:D0:00:00:FF:01");
        shadowOf(band).setName("Band-01");
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks())) {
            scan.onLeScan(band, -50, new byte[]{2, 1, 6});
        }
        // row() throws unless the lock is listed.
        row(lock.name);
        // Exactly one row is listed, so the band was left out.
        assertEquals(1, ((RecyclerView) ble.findViewById(R.id.lv_gatt_device)).getAdapter().getItemCount());
        click(ble, R.id.rel_back);
        backTo(type, ble);

        // The taken lock's code ends on the failure panel, with the device_binded toast.
        scan("QR-taken");
        waitFor("the failure", () -> shown(type, R.id.linear_fail));
        assertEquals(text(R.string.device_binded), toast());
        click(type, R.id.fail_btn_user_log);
        UseHelpActivity help = goTo(type, UseHelpActivity.class);
        assertTrue(texts(help.getWindow().getDecorView()).contains(text(R.string.use_help_text)));
    }

    @Test
    public void addA1ByBluetooth() {
        A1Lock lock = (A1Lock) FakeLock.create("A1", "AD:D0:00:00:11:02");
        // Logs in, opens the Bluetooth list and taps this lock's row.
        tapInScan(lock);
        succeeded(ble);
        assertEquals(text(R.string.tong_time_success), ((TextView) ble.findViewById(R.id.tv_tong_time)).getText().toString());
        State.Device d = added(lock, 11);
        // The server stores the lock's key, and the lock's admin is the account's mcode.
        assertEquals(d.dstrkey, lock.key);
        assertEquals(me.mcode, lock.admin);
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addP01ByBluetooth() {
        P01Lock lock = (P01Lock) FakeLock.create("P01", "AD:D0:00:00:01:02");
        tapInScan(lock);
        assertEquals(text(R.string.admin_pwd_tips), adminDialog("2468101"));      // an odd length fills the 6 bytes too
        succeeded(ble);
        // Family 1 is the P01 type.
        State.Device d = added(lock, 1);
        assertEquals(d.dbtauthkey, lock.pwd);
        assertEquals("2468101", d.dadminpass);
        // The seven typed characters plus five f make 12. The server keeps the value as typed.
        assertEquals("2468101fffff", lock.adminPwd);
        assertEquals(d.dbtoffkey, lock.offLinePwd);
        // The lock now has an auth entry under key "00".
        assertTrue(lock.auths.containsKey("00"));
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addP02ByBluetooth() {
        P01Lock lock = (P01Lock) FakeLock.create("P02", "AD:D0:00:00:02:02");
        tapInScan(lock);
        succeeded(ble);
        State.Device d = added(lock, 2);
        assertEquals(d.dbtauthkey, lock.pwd);
        assertEquals(me.mcode, d.dhotelkey);
        // The hotel value begins with "03", followed by the hex of the first six characters of the
        // account's mcode.
        assertTrue(lock.hotel.startsWith("03" + FakeLock.hex(me.mcode.substring(0, 6).getBytes())));
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addTmByBluetooth() {
        TmLock lock = (TmLock) FakeLock.create("TM", "AD:D0:00:00:41:02");
        tapInScan(lock);
        assertEquals(text(R.string.tm_enter_admin), adminDialog("246810"));
        succeeded(ble);
        State.Device d = added(lock, 41);
        // TM records the account id as admin, where A1 records mcode.
        assertEquals(me.id, lock.admin);
        assertEquals(lock.commKey, d.commonkey);
        assertEquals(lock.signKey, d.signkey);
        // The lock's offline key is kept in the server's serialnum field.
        assertEquals(lock.offLineKey, d.serialnum);
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addBoxByBluetooth() {
        BoxLock lock = (BoxLock) FakeLock.create("Box", "AD:D0:00:00:13:02");
        tapInScan(lock);
        // Types 12341 on the pad, so the lock is expected to hold that pwd afterwards.
        numberPad(R.id.pop_num1, R.id.pop_num2, R.id.pop_num3, R.id.pop_num4, R.id.pop_num1);
        click(dialog().findViewById(R.id.dialog_box_add_device_ok));
        succeeded(ble);
        State.Device d = added(lock, 13);
        assertEquals(d.dbtauthkey, lock.pwd);
        assertNotNull(lock.findValue("pwd", "12341"));
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addPadlockByBluetooth() {
        GlockLock lock = (GlockLock) FakeLock.create("Glock", "AD:D0:00:00:14:02");
        tapInScan(lock);
        succeeded(ble);
        State.Device d = added(lock, 14);
        assertEquals(d.dbtauthkey, lock.pwd);
        // The padlock stub reports itself bound after the add.
        assertTrue(lock.bound);
        click(ble, R.id.btn_control);
        onMain(lock.name, ble, type);
    }

    @Test
    public void addA1ByQrCode() {
        A1Lock lock = (A1Lock) FakeLock.create("A1", "AD:D0:00:00:11:03");
        // Maps the code to the lock's mac on the server.
        server.addQrCode("QR-A1-3", lock.mac, "A1 lock");
        toAddScreen();
        scan("QR-A1-3");
        // The lock advertises only once the app is scanning for it.
        lockInReach(lock);
        succeeded(type);
        // The QR path shows its success on the type screen's own success panel.
        assertEquals(text(R.string.tong_time_success), ((TextView) type.findViewById(R.id.success_tv_tong_time)).getText().toString());
        State.Device d = added(lock, 11);
        assertEquals(d.dstrkey, lock.key);
        assertEquals(me.mcode, lock.admin);
        click(type, R.id.success_btn_control);
        onMain(lock.name, type);
    }

    @Test
    public void addP02ByQrCode() {
        P01Lock lock = (P01Lock) FakeLock.create("P02", "AD:D0:00:00:02:03");
        toAddScreen();
        // No code is registered for this lock; the link ends with its mac.
        scan("https://device.lockvendor.example/device/wx/" + lock.mac);
        lockInReach(lock);
        succeeded(type);
        State.Device d = added(lock, 2);
        assertEquals(d.dbtauthkey, lock.pwd);
        click(type, R.id.success_btn_control);
        onMain(lock.name, type);
    }

    @Test
    public void addOfflineLockByQrCodeAfterAnUnknownCode() {
        String mac = "AD:D0:00:00:21:03";
        server.addQrCode("QR-B1-3", mac, "B1 offline");
        toAddScreen();
        scan("QR-not-a-lock");
        waitFor("the message", () -> text(R.string.mac_no_device).equals(toast()));
        // An unknown code leaves no progress panel showing.
        assertFalse(shown(type, R.id.linear_progress));

        scan("QR-B1-3");
        succeeded(type);
        State.Device d = server.device(mac);
        assertEquals(me.mid, d.ownerMid);
        assertEquals(21, d.dtype);
        // An offline lock has no BLE name, so its name is checked here rather than through
        // added().
        assertEquals(text(R.string.device_type2) + ":D00000", d.dname);
        click(type, R.id.success_btn_control);
        onMain(d.dname, type);
    }

    // ---------------------------------------------------------------- rules and error paths

    /** The server refuses a lock another account owns: each family's check shows why, and the lock is left alone. */
    @Test
    public void lockOwnedByAnotherAccountIsRefused() {
        String other = newPhone();
        // One lock each of families 1, 41, 13 and 14, all owned by another account.
        FakeLock[] locks = {ownedLock(other, 1, "AD:D0:00:00:01:04"), ownedLock(other, 41, "AD:D0:00:00:41:04"),
                ownedLock(other, 13, "AD:D0:00:00:13:04"), ownedLock(other, 14, "AD:D0:00:00:14:04")};
        toAddScreen();
        click(type, R.id.rel_blue);
        ble = goTo(type, AddDeviceBleActivity.class);
        for (FakeLock lock : locks) {
            lock.advertise();
            click(row(lock.name));
            waitFor(lock.name + " refused", () -> shown(ble, R.id.linear_fail));
            assertEquals(text(R.string.device_binded), toast());
            // The app sent nothing to the refused lock.
            assertTrue(lock.received.isEmpty());
            assertEquals(server.state.member(other).mid, server.device(lock.mac).ownerMid);
            // Reconnect brings back the list so the next lock can be tapped.
            click(ble, R.id.btn_reconnect);
        }
    }

    /** A lock its owner deleted: the server still knows its key, with which the add re-keys it (no admin code step). */
    @Test
    public void lockDeletedByItsOwnerIsAddedWithTheKeyTheServerKept() {
        String before = newPhone();
        FakeLock[] locks = {ownedLock(before, 13, "AD:D0:00:00:13:08"), ownedLock(before, 14, "AD:D0:00:00:14:08")};
        for (FakeLock lock : locks) {
            State.Device d = server.device(lock.mac);
            // Owner and relations are cleared, but the record and its dbtauthkey stay, as after a
            // deletion.
            d.ownerMid = null;
            server.state.rels.removeIf(r -> r.did.equals(d.did));
        }
        toAddScreen();
        for (FakeLock lock : locks) {
            String old = server.device(lock.mac).dbtauthkey;
            // toAddScreen opened the add screen for the first lock. Each later lock reopens it
            // from main, where onMain left the user.
            if (lock != locks[0]) {
                click(main, R.id.rel_add_device);
                type = goTo(main, AddDeviceTypeActivity.class);
            }
            click(type, R.id.rel_blue);
            ble = goTo(type, AddDeviceBleActivity.class);
            lock.advertise();
            click(row(lock.name));
            succeeded(ble);
            String key = added(lock, lock instanceof BoxLock ? 13 : 14).dbtauthkey;
            // The add writes a new key, differs from the kept one and matches the lock.
            assertNotEquals(old, key);
            assertEquals(key, lock instanceof BoxLock ? ((BoxLock) lock).pwd : ((GlockLock) lock).pwd);
            click(ble, R.id.btn_control);
            onMain(lock.name, ble, type);
        }
    }

    /** The admin password dialogs' rules (TM, P01), and a P01 lock that has one takes only that one. */
    @Test
    public void adminPasswordRules() {
        P01Lock lock = (P01Lock) FakeLock.create("P01", "AD:D0:00:00:01:05");
        // The P01 already holds an admin password, so later only 135790 is accepted.
        lock.adminPwd = "135790ffffff";
        TmLock tm = (TmLock) FakeLock.create("TM", "AD:D0:00:00:41:05");
        tapInScan(tm);
        // The TM dialog refuses an empty value, then a five-character one.
        assertEquals(text(R.string.tm_enter_admin), adminDialog(""));
        assertEquals(text(R.string.admin_pwd_not_empty), toast());
        adminDialog("12345");
        assertEquals(text(R.string.tm_admin_limit), toast());
        click(dialog().findViewById(R.id.dialog_ed_name_cancel));
        click(ble, R.id.rel_disconnect);
        // Cancelling and disconnecting leave the TM lock untouched.
        assertTrue(tm.received.isEmpty());

        lock.advertise();
        click(row(lock.name));
        assertEquals(text(R.string.admin_pwd_tips_check), adminDialog(""));
        assertEquals(text(R.string.admin_pwd_not_empty), toast());
        adminDialog("12345");
        assertEquals(text(R.string.admin_pwd_bit_limit), toast());
        // 123456 passes the length rule but is refused with admin_pwd_not_1234.
        adminDialog("123456");
        assertEquals(text(R.string.admin_pwd_not_1234), toast());
        // 246810 passes every local check but is not the lock's password, so the add fails. No
        // device is created and the lock's password is unchanged.
        adminDialog("246810");
        waitFor("the failure", () -> shown(ble, R.id.linear_fail));
        assertNull(server.device(lock.mac));
        assertEquals("135790ffffff", lock.adminPwd);

        click(ble, R.id.btn_reconnect);
        lock.advertise();
        click(row(lock.name));
        // The password the lock holds lets the add succeed and is stored on the server.
        adminDialog("135790");
        succeeded(ble);
        assertEquals("135790", added(lock, 1).dadminpass);
    }

    /** Box: the number pad's rules, cancelling resets the box, and a box holding a code of its own checks it on its keypad. */
    @Test
    public void boxAdminCodeStep() {
        BoxLock box = (BoxLock) FakeLock.create("Box", "AD:D0:00:00:13:05");
        tapInScan(box);
        // Three keys are too few. Adding 4 makes 1234, which is refused under its own rule.
        numberPad(R.id.pop_num1, R.id.pop_num2, R.id.pop_num3);
        click(dialog().findViewById(R.id.dialog_box_add_device_ok));
        assertEquals(text(R.string.box_add_device_add_pwd_error), toast());
        numberPad(R.id.pop_num4);
        click(dialog().findViewById(R.id.dialog_box_add_device_ok));
        assertEquals(text(R.string.box_add_device_add_pwd_no1234), toast());
        // Cancelling ends in failure, with the connect title shown, the box's pwd back to "" and
        // no server record.
        click(dialog().findViewById(R.id.dialog_box_add_device_cancel));
        waitFor("the failure", () -> shown(ble, R.id.linear_fail));
        assertTrue(shown(ble, R.id.tv_connect_titles));
        assertEquals("", box.pwd);
        assertNull(server.device(box.mac));

        BoxLock own = (BoxLock) FakeLock.create("Box", "AD:D0:00:00:13:06");
        // A box that already holds code 5678 gets a tips dialog instead of the number pad.
        own.add("pwd", "5678", "", "", true);
        click(ble, R.id.btn_reconnect);
        own.advertise();
        click(row(own.name));
        waitFor("the check on the lock", () -> dialog().isShowing() && dialog().findViewById(R.id.dialog_tips_msg) != null);
        assertEquals(text(R.string.box_add_chek_local_pwd),
                ((TextView) dialog().findViewById(R.id.dialog_tips_msg)).getText().toString());
        // The code is typed on the lock's keypad stub. It returns true, and the app's add then
        // goes on.
        assertTrue(own.keypad("5678"));
        succeeded(ble);
        assertEquals(own.pwd, added(own, 13).dbtauthkey);
    }

    /** A lock whose QR code is known but which is not in reach: the scan gives up and says so. */
    @Test
    public void lockFromQrCodeOutOfReach() {
        // The code is known but the lock never advertises.
        server.addQrCode("QR-A1-7", "AD:D0:00:00:11:07", "A1 lock");
        toAddScreen();
        scan("QR-A1-7");
        // The progress panel shows first, then the scan gives up on its own.
        waitFor("the progress", () -> shown(type, R.id.linear_progress));
        waitFor("the scan to give up", () -> shown(type, R.id.linear_fail));
        assertEquals(text(R.string.no_scan), ((TextView) type.findViewById(R.id.fain_tv_title)).getText().toString());
        assertNull(server.device("AD:D0:00:00:11:07"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new account on the main screen, then "add a lock". */
    private void toAddScreen() {
        // Every account made here uses the password abc123.
        String phone = newPhone();
        me = server.addAccount(phone, "abc123");
        main = logIn(phone, "abc123");
        click(main, R.id.main_button_add_dev);
        type = goTo(main, AddDeviceTypeActivity.class);
    }

    /** Add a lock by Bluetooth: `lock` shows in the scan list and the user taps it. */
    private void tapInScan(FakeLock lock) {
        toAddScreen();
        click(type, R.id.rel_blue);
        ble = goTo(type, AddDeviceBleActivity.class);
        lock.advertise();
        click(row(lock.name));
    }

    /** The camera reads this code. */
    private void scan(String code) {
        // Set before the tap, so the scan screen has the code when it opens.
        System.setProperty(QrManager.SCAN_TEXT, code);
        click(type, R.id.rel_scan);
    }

    /** The lock advertises once the app scans for it. */
    private static void lockInReach(FakeLock lock) {
        // Waits for a registered LE scan callback, so the advertisement has a listener.
        waitFor("a scan", () -> !shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks().isEmpty());
        lock.advertise();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void succeeded(Activity screen) {
        // After the success panel and toast, settle waits 300 so a late failure panel would be
        // caught.
        waitFor("the success", () -> shown(screen, R.id.linear_success));
        assertEquals(text(R.string.add_success), toast());
        settle(300);
        assertFalse(shown(screen, R.id.linear_fail));
    }

    /** The server holds the lock as ours, of this family, under its BLE name. */
    private State.Device added(FakeLock lock, int dtype) {
        // d is null, and the next line throws, if the server has no record for the mac.
        State.Device d = server.device(lock.mac);
        assertEquals(me.mid, d.ownerMid);
        assertEquals(dtype, d.dtype);
        assertEquals(lock.name, d.dname);
        return d;
    }

    /** Types into the admin password dialog and confirms; returns the dialog's tip. */
    private static String adminDialog(String pwd) {
        // Only the admin dialog has dialog_ed_name_ed, so other dialogs are not mistaken for it.
        waitFor("the admin password dialog", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.dialog_ed_name_ed) != null);
        Dialog dl = dialog();
        ((EditText) dl.findViewById(R.id.dialog_ed_name_ed)).setText(pwd);
        click(dl.findViewById(R.id.dialog_ed_name_ok));
        // The tip is read from the same dialog object after confirming, so it still works if the
        // dialog has closed.
        return ((TextView) dl.findViewById(R.id.dialog_ed_name_tips)).getText().toString();
    }

    private static void numberPad(int... keys) {
        // The pad is identified by its pop_num1 key.
        waitFor("the number pad", () -> dialog() != null && dialog().isShowing()
                && dialog().findViewById(R.id.pop_num1) != null);
        for (int key : keys) click(dialog().findViewById(key));
    }

    /** The add screens have closed and the user is back on the main screen, which shows the new lock. */
    private void onMain(String name, Activity... closed) {
        // The new lock's name must appear in tv_lock_name once the screens have closed.
        backTo(main, closed);
        waitFor(name + " on the main screen",
                () -> name.equals(((TextView) main.findViewById(R.id.tv_lock_name)).getText().toString()));
    }

    /** The connect button of the listed lock with this name. */
    private View row(String name) {
        RecyclerView rv = ble.findViewById(R.id.lv_gatt_device);
        // RecyclerView creates child views only during layout. Measuring and laying it out at 1080
        // by 1920 creates the rows to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Only rows laid out within that height are searched.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.tv_device_name)).getText().toString())) {
                return item.findViewById(R.id.btn_connect);
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
