/*
 * Drives the app through Robolectric as a user would, against a fake P01 lock and a stub server
 * inherited from AppDriver, and checks what ends up on the lock, on the server and on screen. Each
 * test starts with p01(), which makes a new owner and lock and sets the static owner field that
 * mainWith and the seeding helpers read, so p01() must run first. Screens are reached by tapping a
 * view and then calling goTo on the screen that started the next one. BLE work begins only when
 * inReach lets the lock advertise. Helpers that write server.state hold its monitor so they don't
 * interleave with the stub server's handlers, which change the same lists.
 */
package com.calretor.gb.p01;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.calretor.AppDriver;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.server.State;
import com.calretor.view.EmptyView;
import com.calretor.view.wheel.WheelView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The P01 lock's jobs: from the app's start (log in, the P01 lock selected on the main screen), its
 * settings, passwords, cards, fingerprints, authorisations, temporary passwords and records.
 */
public class P01JobsTest extends AppDriver {

    // ---------------------------------------------------------------- settings

    @Test
    public void syncTheLockTime() {
        P01Lock lock = p01();
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_sytime);
        inReach(lock);
        // The toast is polled because the sync answer comes back over the simulated BLE session
        // started by inReach, not at the time of the tap.
        waitFor("the time synced", () -> text(R.string.tong_time_success).equals(toast()));
        // Only date and hour are compared, as a "yyyy-MM-dd HH:" prefix, so minutes passing
        // between sync and check don't matter; lock.clock is the assertion message, so a failure
        // prints what the lock was set to.
        assertTrue(lock.clock, lock.clock.startsWith(new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date())));
    }

    @Test
    public void syncPendingAuthorisations() {
        P01Lock lock = p01();
        // The queued grant's id is kept so the last step can check that the app reported it done
        // and the server dropped it from pending.
        int pending = pendingGrant(lock, "02");
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_syinfo);
        inReach(lock);
        waitFor("the sync finished", () -> text(R.string.set_syinfo_finish).equals(toast()));
        assertTrue(lock.auths.get("02").startsWith("0280ffffffffffffffffffffffff04"));   // user 02, no time limit, role 04
        // Passes once no entry left in pending carries that id.
        waitFor("the update done on the server", () -> server.state.pending.stream().noneMatch(p -> p.id == pending));
    }

    @Test
    public void readVersionsAndUpdateTheFirmware() {
        P01Lock lock = p01();
        byte[] image = new byte[300];
        // (byte) i wraps past 127, so the 300 bytes run 0..127, -128..-1, then 0..43; e.g. index
        // 200 holds -56. assertArrayEquals later compares the whole copy, so any loss or
        // reordering on the way to the lock fails.
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        // Registers the image on the stub server; the OTA screen later shows its file name
        // "p01-2.bin".
        server.addFirmware("1", "1_05", "02", "p01-2.bin", image);
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_update_hard);
        inReach(lock);
        // The offer dialog, the versions reported to the server and the lock's clock are awaited
        // separately, since the app does all three while the offer is on screen; the clock is only
        // checked as non-empty.
        waitFor("the update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        waitFor("the versions on the server", () -> "1_05".equals(server.device(lock.mac).dhardver));
        assertEquals("01", server.device(lock.mac).dsoftver);
        waitFor("the time synced too, while the user reads the offer", () -> !lock.clock.isEmpty());
        // settle(100) lets queued work run before the offer is accepted.
        settle(100);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer starts the OTA screen from the settings screen.
        P01OTAActivity ota = goTo(set, P01OTAActivity.class);
        assertEquals("p01-2.bin", textOf(ota, R.id.ota_name));
        tap(ota, R.id.ota_btn);
        waitFor("the image taken", () -> lock.firmwareImage != null);
        assertArrayEquals(image, lock.firmwareImage);
        // The latest dialog is re-read on every poll, because the success message comes in a new
        // dialog after the offer dialog.
        waitFor("the success message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text(R.string.ota_dialog_update_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void deviceInfo() {
        P01Lock lock = p01();
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_devinfo);
        // No inReach here: the info screen fills name, BLE name, MAC and power without the lock
        // advertising.
        P01DevInfoActivity info = goTo(set, P01DevInfoActivity.class);
        assertEquals(lock.name, textOf(info, R.id.p01_info_name));
        assertEquals(lock.name, textOf(info, R.id.p01_info_ble_name));
        assertEquals(lock.mac, textOf(info, R.id.p01_info_mac));
        assertEquals("100%", textOf(info, R.id.p01_info_power));
    }

    @Test
    public void transferTheLock() {
        P01Lock lock = p01();
        // A second account to receive the lock.
        State.Member other = server.addAccount(newPhone(), "abc123");
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_transfer);
        P01TransferDeviceActivity transfer = goTo(set, P01TransferDeviceActivity.class);
        type(transfer, R.id.p01_transfer_accept_ed, other.mphone);
        tap(transfer, R.id.p01_transfer_ok);
        // The screen finishing is the signal that the transfer was sent; toast and server record
        // are checked only after it.
        waitFor("the transfer offered", () -> transfer.isFinishing());
        assertEquals(text(R.string.zysb_success), toast());
        // Read under the state's monitor, since the stub server appends to transfers.
        synchronized (server.state) {
            assertTrue(server.state.transfers.stream().anyMatch(t -> t.did.equals(did(lock)) && t.newmid.equals(other.mid)));
        }
        // The transfer screen hands result code 20 to its caller.
        assertEquals(20, shadowOf(transfer).getResultCode());
    }

    @Test
    public void deleteTheLock() {
        P01Lock lock = p01();
        P01SettingActivity set = settings(mainWith(owner));
        tap(set, R.id.p01_set_del);
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        // In this dialog rel_check_cancel is the button that goes ahead with the deletion, as the
        // waits after it show.
        tap(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the lock deleted", () -> set.isFinishing());
        assertEquals(text(R.string.del_success), toast());
        // Deleting clears the device's ownerMid; the device entry stays, since device(lock.mac)
        // still returns it.
        assertNull(server.device(lock.mac).ownerMid);
    }

    // ---------------------------------------------------------------- passwords, cards, fingerprints

    @Test
    public void addPermanentAndTimeLimitedPasswords() {
        P01Lock lock = p01();
        P01PswMangerActivity list = fromCard(mainWith(owner), R.id.p01_rel_user_manager_psw, P01PswMangerActivity.class);
        // The list starts empty, so the rows counted later are exactly the two added here.
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).isShown());

        P01AddPswActivity add = addScreen(list, P01AddPswActivity.class);
        type(add, R.id.add_pwd_ed1, "135790");
        type(add, R.id.add_pwd_ed2, "135790");
        tap(add, R.id.add_pwd_time_type_ll);
        tap(dialog().findViewById(R.id.rel_yj));                           // permanent
        tap(add, R.id.add_pwd_save);
        inReach(lock);
        waitFor("the password added", () -> add.isFinishing());
        assertEquals(text(R.string.add_psw_success), toast());
        // Brings the list back to the front after the add screen finishes; the second add starts
        // from it.
        backTo(list, add);

        P01AddPswActivity add2 = addScreen(list, P01AddPswActivity.class);
        type(add2, R.id.add_pwd_ed1, "246810");
        type(add2, R.id.add_pwd_ed2, "246810");
        tap(add2, R.id.add_pwd_end_time_ll);                               // time-limited (the default): until tomorrow
        tap(dialog().findViewById(R.id.picker_submit));
        tap(add2, R.id.add_pwd_save);
        inReach(lock);
        waitFor("the password added", () -> add2.isFinishing());
        backTo(list, add2);

        ListView lv = list.findViewById(R.id.lv_psw);
        waitFor("both listed", () -> lv.getCount() == 2);
        // Rows are numbered in the order added, 1 then 2, with the password in angle brackets
        // after the label.
        assertEquals(text(R.string.psw) + "1 <135790>", rowText(lv, 0, R.id.tv_psw));
        assertEquals(text(R.string.psw) + "2 <246810>", rowText(lv, 1, R.id.tv_psw));
        // The permanent password is stored on the lock with an empty period.
        assertEquals("", lock.findValue("pwd", "135790").period);
        // The end is now plus 86,400,000 ms, exactly 24 hours, formatted to the hour; e.g. a run
        // at 14:35 gives a value ending in 14.
        String tomorrow = new SimpleDateFormat("yyyyMMddHH").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals("81" + tomorrow, lock.findValue("pwd", "246810").period);
        // Both passwords are also recorded as binds on the server.
        assertEquals(2, server.binds(did(lock)).size());
    }

    @Test
    public void renameAndDeleteAPassword() {
        P01Lock lock = p01();
        // Seeds one password on the lock and its bind on the server, so the list opens with
        // exactly one row.
        holds(lock, "pwd", "01", "135790", text(R.string.psw) + "01");
        P01PswMangerActivity list = fromCard(mainWith(owner), R.id.p01_rel_user_manager_psw, P01PswMangerActivity.class);
        renameThenDelete(lock, list.findViewById(R.id.lv_psw), R.id.tv_psw, text(R.string.del_psw_success));
    }

    @Test
    public void addACard() {
        P01Lock lock = p01();
        P01CardsManagerActivity list = fromCard(mainWith(owner), R.id.p01_rel_car_manager, P01CardsManagerActivity.class);
        P01AddCardsActivity add = addScreen(list, P01AddCardsActivity.class);
        // Set before the tap, so the lock already has a card to report when the session starts.
        lock.nextCard = "1122334455667788";                                // the card the user holds to the lock
        tap(add, R.id.btn_add_finger);
        inReach(lock);
        waitFor("the card added", () -> add.isFinishing());
        assertEquals(text(R.string.add_card_success), toast());
        backTo(list, add);
        ListView lv = list.findViewById(R.id.lv_card_manager);
        waitFor("the card listed", () -> lv.getCount() == 1);
        assertEquals(text(R.string.card) + "1", rowText(lv, 0, R.id.tv_finger_name));
        assertEquals(1, lock.creds("card").size());
        // The server bind holds the card number the lock reported.
        assertEquals("1122334455667788", server.binds(did(lock)).get(0).bindcontext);
    }

    @Test
    public void renameAndDeleteACard() {
        P01Lock lock = p01();
        holds(lock, "card", "04", "1122334455667788", text(R.string.card) + "01");
        P01CardsManagerActivity list = fromCard(mainWith(owner), R.id.p01_rel_car_manager, P01CardsManagerActivity.class);
        renameThenDelete(lock, list.findViewById(R.id.lv_card_manager), R.id.tv_finger_name, text(R.string.del_card_success));
    }

    @Test
    public void addAFingerprintInThreePresses() {
        P01Lock lock = p01();
        P01FingerManagerActivity list = fromCard(mainWith(owner), R.id.p01_rel_user_finger, P01FingerManagerActivity.class);
        P01AddFingerActivity add = addScreen(list, P01AddFingerActivity.class);
        tap(add, R.id.btn_add_finger);
        inReach(lock);
        waitFor("the fingerprint added", () -> add.isFinishing());
        assertEquals(text(R.string.add_finger_success), toast());
        List<String> reads = new ArrayList<>();
        // Keeps, in order, the two characters after the prefix "f02201" of each frame the lock
        // received with that prefix; substring(6, 8) is exactly those two.
        for (String f : lock.received) if (f.startsWith("f02201")) reads.add(f.substring(6, 8));
        assertEquals(Arrays.asList("00", "01", "02", "11"), reads);        // three presses, then stored
        backTo(list, add);
        ListView lv = list.findViewById(R.id.lv_finger_manager);
        waitFor("the fingerprint listed", () -> lv.getCount() == 1);
        assertEquals(text(R.string.finger) + "1", rowText(lv, 0, R.id.tv_finger_name));
        assertEquals(1, lock.creds("finger").size());
        // The same bindtype the fingerprint rename test seeds with holds.
        assertEquals("03", server.binds(did(lock)).get(0).bindtype);
    }

    @Test
    public void renameAndDeleteAFingerprint() {
        P01Lock lock = p01();
        holds(lock, "finger", "03", "", text(R.string.finger) + "01");
        P01FingerManagerActivity list = fromCard(mainWith(owner), R.id.p01_rel_user_finger, P01FingerManagerActivity.class);
        renameThenDelete(lock, list.findViewById(R.id.lv_finger_manager), R.id.tv_finger_name, text(R.string.del_finger_success));
    }

    // ---------------------------------------------------------------- authorisation

    @Test
    public void addATimeLimitedAdmin() {
        P01Lock lock = p01();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        P01AuthListActivity list = fromCard(mainWith(owner), R.id.p01_rel_go_permission_admin, P01AuthListActivity.class);
        // The title shows this is the admin list, reached from the admin button.
        assertEquals(text(R.string.auth_admin_list), textOf(list, R.id.p01_auth_list_title));
        tap(list, R.id.rel_auth_add);
        P01AuthAddAdminActivity add = goTo(list, P01AuthAddAdminActivity.class);
        View page = page(add, 0);                                          // time-limited
        fill(page, ann.mphone, "Ann");
        tap(page.findViewById(R.id.auth_add_card_switch));                 // no cards
        tap(page.findViewById(R.id.auth_add_pwd_add));                     // two passwords
        tap(page.findViewById(R.id.auth_add_limit_time_start_ll));
        tap(dialog().findViewById(R.id.picker_submit));                    // from this hour
        tap(page.findViewById(R.id.auth_add_commit));

        // The commit leads to the detail screen of the new admin.
        P01AuthDetailActivity detail = next(add, P01AuthDetailActivity.class);
        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        String from = new SimpleDateFormat("yyyy-MM-dd HH").format(new Date());
        // The picker's default, confirmed unchanged, is the current hour: shown with ":00" on
        // screen and stored with ":00:00" on the server.
        assertEquals(from + ":00", textOf(detail, R.id.p01_auth_ed_limit_time_start_tv));
        State.Rel share = server.state.rel(did(lock), ann.mid);
        assertEquals(1, share.mdrole);
        assertEquals("1", share.dsharetype);
        assertEquals(from + ":00:00", share.dstarttime);
        // The function JSON reflects the form: cards switched off gives card 0, and one tap on the
        // password add gives pass 2.
        assertEquals("{\"temppass\":1,\"finger\":1,\"pass\":2,\"card\":0,\"adminuser\":1}", share.dsharefunction);
        assertEquals("81", pending(lock, share.mdnum).mdtype);             // to be written into the lock

        // rel_back closes the detail screen; backTo is given both finished screens so the list is
        // in front again.
        tap(detail, R.id.rel_back);
        backTo(list, add, detail);
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        // The child count counts laid-out rows, so one child means only the new admin is shown.
        waitFor("the admin listed", () -> rv.getChildCount() == 1);
        assertEquals("Ann/" + ann.mphone, ((TextView) rv.getChildAt(0).findViewById(R.id.p01_auth_item_phone)).getText().toString());
        assertEquals(text(R.string.level_1_detail), ((TextView) rv.getChildAt(0).findViewById(R.id.p01_auth_item_name)).getText().toString());
    }

    @Test
    public void addAPermanentUser() {
        P01Lock lock = p01();
        State.Member bob = server.addAccount(newPhone(), "abc123");
        P01AuthAddUserActivity add = addUserScreen();
        View page = page(add, 1);                                          // permanent
        // The permanent tab hides the time-limit block.
        assertTrue(!page.findViewById(R.id.auth_add_limit_time).isShown());
        fill(page, bob.mphone, "Bob");
        tap(page.findViewById(R.id.auth_add_commit));
        next(add, P01AuthDetailActivity.class);
        State.Rel share = server.state.rel(did(lock), bob.mid);
        assertEquals(4, share.mdrole);
        assertEquals("0", share.dsharetype);
        assertEquals("80", pending(lock, share.mdnum).mdtype);
    }

    @Test
    public void addAOneTimeUser() {
        P01Lock lock = p01();
        State.Member bob = server.addAccount(newPhone(), "abc123");
        P01AuthAddUserActivity add = addUserScreen();
        // Tab 2 of the user form; the server's dsharetype "3" and all-zero functions identify what
        // it made.
        View page = page(add, 2);
        fill(page, bob.mphone, "Bob");
        tap(page.findViewById(R.id.auth_add_commit));
        P01AuthDetailActivity detail = next(add, P01AuthDetailActivity.class);
        // The detail screen hides the permission block for this kind of share.
        assertTrue(!detail.findViewById(R.id.p01_auth_ed_permission_ll).isShown());
        State.Rel share = server.state.rel(did(lock), bob.mid);
        assertEquals("3", share.dsharetype);
        assertEquals("{\"temppass\":0,\"finger\":0,\"pass\":0,\"card\":0,\"adminuser\":0}", share.dsharefunction);
        assertNull(pending(lock, share.mdnum));                            // opens as user 00: nothing to write
    }

    @Test
    public void addARecurringUser() {
        P01Lock lock = p01();
        State.Member bob = server.addAccount(newPhone(), "abc123");
        P01AuthAddUserActivity add = addUserScreen();
        View page = page(add, 3);
        fill(page, bob.mphone, "Bob");
        tap(page.findViewById(R.id.auth_add_limit_work_time_ll));          // weekdays, and Saturday too
        RecyclerView days = dialog().findViewById(R.id.dialog_sel_week_rv);
        // Waiting for all seven rows makes sure the seventh, index 6, is laid out before it is
        // tapped.
        waitFor("the days", () -> days.getChildCount() == 7);
        tap(days.getChildAt(6).findViewById(R.id.item_week_radioButton));
        tap(dialog().findViewById(R.id.dialog_sel_week_ok));
        assertEquals(text(R.string.workd) + "、" + text(R.string.satd), ((TextView) page.findViewById(R.id.auth_add_limit_work_time_tv)).getText().toString());
        tap(page.findViewById(R.id.auth_add_limit_time_start_ll));         // from 9 h
        ((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(9);
        // rel_done confirms the hour wheel set to item 9 just before; the end hour is left as the
        // form had it.
        tap(dialog().findViewById(R.id.rel_done));
        tap(page.findViewById(R.id.auth_add_commit));
        next(add, P01AuthDetailActivity.class);
        State.Rel share = server.state.rel(did(lock), bob.mid);
        assertEquals("2", share.dsharetype);
        assertEquals("7e", share.dcycletype);                              // Monday to Saturday
        // Start and end hours joined by '#': 9 from the wheel, 18 from the form's default end.
        assertEquals("9#18", share.dcycletime);
        // The same day value goes into the update queued for the lock.
        assertEquals("7e", pending(lock, share.mdnum).dcycletype);
    }

    @Test
    public void seeAndEditAUserThenDeleteIt() {
        P01Lock lock = p01();
        // Seeds Bob as user 01 with three passwords and a start and end time.
        State.Rel share = share(lock, "Bob");
        P01AuthListActivity list = fromCard(mainWith(owner), R.id.p01_rel_go_permission_user, P01AuthListActivity.class);
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        waitFor("the user listed", () -> rv.getChildCount() == 1);
        assertEquals(text(R.string.level_2_detail), ((TextView) rv.getChildAt(0).findViewById(R.id.p01_auth_item_name)).getText().toString());
        tap(rv.getChildAt(0));
        P01AuthDetailActivity detail = goTo(list, P01AuthDetailActivity.class);
        assertEquals("Bob/" + server.state.memberByMid(share.mid).mphone, textOf(detail, R.id.p01_auth_ed_account));
        // The seeded start time, shown to the minute.
        assertEquals("2030-01-01 08:00", textOf(detail, R.id.p01_auth_ed_limit_time_start_tv));
        // The seeded share allows three passwords.
        assertEquals("3", textOf(detail, R.id.p01_auth_ed_pwd_count));

        tap(detail, R.id.p01_auth_ed_finger_switch);                       // fingerprints off
        tap(detail, R.id.p01_auth_ed_pwd_add);                             // four passwords
        tap(detail, R.id.p01_auth_ed_commit);
        waitFor("the change saved", () -> text(R.string.change_msg_success).equals(toast()));
        // Reads the same Rel object share() added, so this relies on the stub updating it in
        // place; one tap on the password add raises pass from 3 to 4.
        assertEquals("{\"temppass\":1,\"finger\":0,\"pass\":4,\"card\":1,\"adminuser\":0}", share.dsharefunction);
        // Editing queues an update for user 01 on the lock.
        assertEquals("81", pending(lock, "01").mdtype);

        tap(detail, R.id.p01_auth_ed_del);
        // rel_check_cancel again goes ahead, here with removing the user.
        tap(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the user deleted", () -> detail.isFinishing());
        assertEquals(text(R.string.auth_ed_del_success), toast());
        assertNull(server.state.rel(did(lock), share.mid));
        assertEquals("FF", pending(lock, "01").mdtype);                    // to be removed from the lock
    }

    @Test
    public void sendAnAuthorisationBySmsOrWeChat() {
        P01Lock lock = p01();
        State.Rel share = share(lock, "Bob");
        P01AuthListActivity list = fromCard(mainWith(owner), R.id.p01_rel_go_permission_user, P01AuthListActivity.class);
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        waitFor("the user listed", () -> rv.getChildCount() == 1);
        tap(rv.getChildAt(0));
        P01AuthDetailActivity detail = goTo(list, P01AuthDetailActivity.class);

        tap(detail, R.id.p01_auth_ed_msgsend);
        // The SMS screen's intent is taken from the detail screen's shadow; its msg extra puts
        // sender, receiver, start and end each on its own line, the times from the seeded share.
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals(text(R.string.sender_title) + ":" + owner + "\n" + text(R.string.receiver_title) + ":"
                + server.state.memberByMid(share.mid).mphone + "\n" + text(R.string.work_time_title) + ":2030-01-01 08:00:00\n"
                + text(R.string.end_time_title) + ":2030-02-01 18:00:00", sms.getStringExtra("msg"));

        // Runs before the tap; the intent the tap produces is read from the application's shadow
        // rather than the detail screen's.
        installWeChat();
        tap(detail, R.id.p01_auth_ed_wxsend);
        Intent weChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm/.plugin.base.stub.WXEntryActivity", weChat.getComponent().flattenToShortString());
        // The share request asks for the chat scene; -1 would mean the extra is missing.
        assertEquals(SendMessageToWX.Req.WXSceneSession, weChat.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
    }

    // ---------------------------------------------------------------- temporary passwords, records

    @Test
    public void getEachKindOfTemporaryPassword() {
        P01Lock lock = p01();
        P01TempPswActivity temp = fromCard(mainWith(owner), R.id.p01_rel_send_psw, P01TempPswActivity.class);
        String[] types = {"2", "6", "1", "3", "5"};                        // the tabs: time-limited, instant, once, recurring, clear
        // Each tab is opened with page(), a password generated and checked against the newest one
        // on the server; types[tab] is the dpasstype that tab must produce.
        for (int tab = 0; tab < types.length; tab++) {
            View page = page(temp, R.id.tl_4, R.id.vp, tab);
            // Only the recurring tab needs hours set before generating; the others use their
            // defaults.
            if (types[tab].equals("3")) {                                  // Mondays, 8 to 18 h
                hour(page, R.id.p01_temp_sel_start, 8);
                hour(page, R.id.p01_temp_sel_end, 18);
            }
            tap(page.findViewById(R.id.p01_temp_pwd_create));
            EditText field = page.findViewById(R.id.p01_temp_pwd);
            waitFor("the password", () -> field.getText().length() > 0);
            // The newest entry for this lock is the one just made, since the tabs generate one at
            // a time.
            State.TempPass made = lastTempPass(lock);
            assertEquals(types[tab], made.dpasstype);
            assertEquals(made.dpass, field.getText().toString());
        }
        State.TempPass loop = lastTempPass(lock, "3");
        // The recurring password stored start 8, end 18 and loop type 1.
        assertEquals("8/18/1", loop.dpassstart + "/" + loop.dpassend + "/" + loop.dlooptype);
        State.TempPass limited = lastTempPass(lock, "2");
        // The time-limited password starts at the current hour.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH").format(new Date()) + ":00", limited.dpassstart);

        // Tab 2 is the type "1" page in types; its SMS carries that password after a colon.
        View once = page(temp, R.id.tl_4, R.id.vp, 2);                     // sent by SMS
        tap(once.findViewById(R.id.p01_send_msg));
        Intent sms = shadowOf(temp).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getStringExtra("msg").contains(":" + lastTempPass(lock, "1").dpass));
    }

    @Test
    public void temporaryPasswordHistoryByType() {
        P01Lock lock = p01();
        // Two seeded passwords: a time-limited one with full start and end times, and a recurring
        // one with hours 7 and 19.
        tempPass(lock, "2", "11112222", "2030-01-01 08:00", "2030-01-02 08:00", "");
        tempPass(lock, "3", "33334444", "7", "19", "8");
        P01TempPswActivity temp = fromCard(mainWith(owner), R.id.p01_rel_send_psw, P01TempPswActivity.class);
        tap(temp, R.id.p01_temp_list);
        P01TempRecordActivity history = goTo(temp, P01TempRecordActivity.class);
        // The history pages follow the generator's tab order: page 0 shows type "2", page 3 type
        // "3", page 2 type "1".
        View limited = page(history, R.id.p01_temp_record_st, R.id.p01_temp_record_vp, 0);
        assertEquals(text(R.string.temp_pwd_limit) + "  11112222", historyRow(limited, R.id.p01_tmp_type_name));
        assertEquals(text(R.string.temp_pwd_ys) + "  2030-01-01 08:00 -- 2030-01-02 08:00", historyRow(limited, R.id.p01_tmp_limit_time));
        View loop = page(history, R.id.p01_temp_record_st, R.id.p01_temp_record_vp, 3);
        assertEquals(text(R.string.temp_pwd_loop) + "  33334444", historyRow(loop, R.id.p01_tmp_type_name));
        // The seeded hours 7 and 19 are shown as 07:00:00 and 19:00:00 after the day label.
        assertEquals(text(R.string.temp_pwd_ys) + "  " + text(R.string.weekend) + "  07:00:00 -- 19:00:00", historyRow(loop, R.id.p01_tmp_limit_time));
        View once = page(history, R.id.p01_temp_record_st, R.id.p01_temp_record_vp, 2);
        RecyclerView none = once.findViewById(R.id.p01_temp_record_rv);
        // No type "1" password was seeded, so that page's list holds a single row whose first
        // child is an EmptyView.
        waitFor("the empty page", () -> none.getChildCount() == 1 && ((ViewGroup) none.getChildAt(0)).getChildAt(0) instanceof EmptyView);
    }

    @Test
    public void readRecordsFromTheLockThenBrowsePageByPage() {
        P01Lock lock = p01();
        // The seeded password's note "Front door" becomes the label of the rows.
        holds(lock, "pwd", "01", "135790", "Front door");
        long now = System.currentTimeMillis();
        // Record i is (14 − i) minutes old: i = 0 is 14 minutes back and i = 13 one minute back,
        // so the newest is a minute old.
        for (int i = 0; i < 14; i++) lock.records.add(new FakeLock.Record(1, 1, now - (14 - i) * 60000L, "0100000000"));
        P01RecordActivity records = fromCard(mainWith(owner), R.id.p01_rel_go_log, P01RecordActivity.class);
        tap(records, R.id.rel_refresh);
        inReach(lock);
        // All 14 are read from the lock, uploaded to the server, and the lock's list ends empty.
        waitFor("the records read, uploaded and cleared", () -> lock.records.isEmpty() && server.logs(did(lock)).size() == 14);

        RecyclerView rv = records.findViewById(R.id.p01_record_rv);
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // The first page holds 10 of the 14.
        waitFor("the first page", () -> shown.getData().size() == 10);
        assertEquals("Front door" + text(R.string.unlock), rowText(rv, 0, R.id.tv_open_type));
        // Compared only to the minute, the first 16 characters, so the seconds don't matter.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now - 60000L)), rowText(rv, 0, R.id.tv_open_date).substring(0, 16));
        comeBack(records);      // the user leaves the screen and returns: page one is shown once
        waitFor("the first page again", () -> shown.getData().size() == 10);
        // Waits 500 ms and checks again, so a second load of page one would have time to change
        // the size.
        settle(500);
        assertEquals(10, shown.getData().size());
        // Scrolling inside the poll repeats on each try until the list reaches its end and the
        // remaining 4 load.
        waitFor("the next page, at the end of the list", () -> {
            rv.scrollBy(0, 10000);
            return shown.getData().size() == 14;
        });
    }

    @Test
    public void filterAndSortRecords() {
        P01Lock lock = p01();
        // Three server records, two of type "01" and one of type "05", added out of time order.
        log(lock, "05", "2030-01-01 10:00:00");
        log(lock, "01", "2030-01-01 09:00:00");
        log(lock, "01", "2030-01-01 11:00:00");
        P01RecordActivity records = fromCard(mainWith(owner), R.id.p01_rel_go_log, P01RecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.p01_record_rv);
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor("the records", () -> shown.getData().size() == 3);
        tap(records, R.id.p01_record_open_type_rl);
        // The filter menu is a popup window found through the application's shadow;
        // pop_p01_log_pwd_ll is the password option.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_p01_log_pwd_ll));
        assertEquals(text(R.string.psw_open), textOf(records, R.id.p01_record_open_type));
        // Only the two "01" records remain after the password filter.
        assertEquals(2, shown.getData().size());
        assertEquals("2030-01-01 11:00:00", rowText(rv, 0, R.id.tv_open_date));      // newest first
        tap(records, R.id.p01_record_time_rl);
        // Tapping the time header reverses the order.
        assertEquals("2030-01-01 09:00:00", rowText(rv, 0, R.id.tv_open_date));      // oldest first
    }

    // ---------------------------------------------------------------- helpers

    /** A tap; the next frame comes before the user's next tap (ButterKnife's handlers ignore taps until it has). */
    static void tap(View view) {
        click(view);
        settle(40);
    }

    static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** From the main screen, the user authorisations, then "add". */
    static P01AuthAddUserActivity addUserScreen() {
        P01AuthListActivity list = fromCard(mainWith(owner), R.id.p01_rel_go_permission_user, P01AuthListActivity.class);
        // The title check confirms the user list opened, not the admin list.
        assertEquals(text(R.string.authorize_manager_title), textOf(list, R.id.p01_auth_list_title));
        tap(list, R.id.rel_auth_add);
        return goTo(list, P01AuthAddUserActivity.class);
    }

    /** The hour row's wheel dialog: the user turns it to h and confirms. */
    static void hour(View page, int row, int h) {
        tap(page.findViewById(row));
        ((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(h);
        // rel_done confirms the wheel value set just before.
        tap(dialog().findViewById(R.id.rel_done));
    }

    static State.TempPass lastTempPass(P01Lock lock) {
        // A null type matches any type.
        return lastTempPass(lock, null);
    }

    /** The server's latest temporary password of the lock (of this type, when given). */
    static State.TempPass lastTempPass(P01Lock lock, String type) {
        synchronized (server.state) {
            // Scans from the end so the newest entry, by order added, wins; when the lock has
            // none, the AssertionError below fails the test.
            for (int i = server.state.tempPasses.size() - 1; i >= 0; i--) {
                State.TempPass t = server.state.tempPasses.get(i);
                if (t.did.equals(did(lock)) && (type == null || t.dpasstype.equals(type))) return t;
            }
        }
        throw new AssertionError("no temporary password");
    }

    static void tempPass(P01Lock lock, String type, String pass, String start, String end, String loop) {
        synchronized (server.state) {
            State.TempPass t = new State.TempPass();
            // Ids are 500000 plus the list's size at the time of adding, so they rise with each
            // append; e.g. the entry added third gets 500002.
            t.id = 500000 + server.state.tempPasses.size();
            t.did = did(lock);
            // The password belongs to whoever owns the device on the server.
            t.mid = server.device(lock.mac).ownerMid;
            t.dpasstype = type;
            t.dpass = pass;
            t.dpassstart = start;
            t.dpassend = end;
            t.dlooptype = loop;
            t.daddtime = "2029-12-31 10:00:00";
            server.state.tempPasses.add(t);
        }
    }

    static String historyRow(View page, int id) {
        // Reads the first row of the page's list only.
        RecyclerView rv = page.findViewById(R.id.p01_temp_record_rv);
        return rowText(rv, 0, id);
    }

    /** A record of the lock on the server: how it was opened, when. */
    static void log(P01Lock lock, String type, String time) {
        synchronized (server.state) {
            State.Log l = new State.Log();
            // Same id scheme as tempPass, from 400000.
            l.id = 400000 + server.state.logs.size();
            l.did = did(lock);
            l.mid = server.device(lock.mac).ownerMid;
            // Recorded under user number "00".
            l.mdnum = "00";
            l.dopentype = type;
            l.dopenname = "Front door";
            l.dopentime = time;
            l.info = "0100000000";
            server.state.logs.add(l);
        }
    }

    /** The user picks the tab; its page. */
    static View page(Activity screen, int tab) {
        // The admin and user add screens share these tab and pager ids.
        return page(screen, R.id.p01_admin_add_st, R.id.p01_admin_add_vp, tab);
    }

    static View page(Activity screen, int tabsId, int pagerId, int tab) {
        // The tab strip's first child is the group holding one view per tab; tapping its child at
        // index tab selects that tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(tabsId)).getChildAt(0);
        tap(tabs.getChildAt(tab));
        ViewPager vp = screen.findViewById(pagerId);
        Fragment f = ((FragmentPagerAdapter) vp.getAdapter()).getItem(tab);
        // Waits until that fragment's view exists and the pager shows tab, so field lookups on the
        // returned view find laid-out views.
        waitFor("the page", () -> f.getView() != null && vp.getCurrentItem() == tab);
        return f.getView();
    }

    static void fill(View page, String account, String nick) {
        type((EditText) page.findViewById(R.id.auth_add_account), account);
        type((EditText) page.findViewById(R.id.auth_add_nick), nick);
    }

    /** The update of user mdnum queued for the lock, or null. */
    static State.Pending pending(P01Lock lock, String mdnum) {
        synchronized (server.state) {
            // The first match for the lock and user number; null when none, which the one-time
            // user test asserts.
            for (State.Pending p : server.state.pending) if (p.did.equals(did(lock)) && p.mdnum.equals(mdnum)) return p;
        }
        return null;
    }

    /** The owner has shared the lock with a new account named nick: user 01, January 2030, three passwords. */
    static State.Rel share(P01Lock lock, String nick) {
        // A new account per share, so each call makes a distinct member.
        State.Member to = server.addAccount(newPhone(), "abc123");
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            // Same id scheme as tempPass, from 600000.
            x.id = 600000 + server.state.rels.size();
            x.did = did(lock);
            x.mid = to.mid;
            x.mcode = to.mcode;
            // Role 4, user number 01, a window from start to end and three passwords: the values
            // the detail and SMS tests expect.
            x.mdrole = 4;
            x.mdnum = "01";
            x.dusrtype = 2;
            x.dparentmid = server.device(lock.mac).ownerMid;
            x.dsharetime = "2029-12-31 10:00:00";
            x.dsharetype = "1";
            x.dstarttime = "2030-01-01 08:00:00";
            x.dendtime = "2030-02-01 18:00:00";
            x.mrename = nick;
            x.dsharefunction = "{\"temppass\":1,\"finger\":1,\"pass\":3,\"card\":1,\"adminuser\":0}";
            server.state.rels.add(x);
            return x;
        }
    }

    /** From the main screen, the button on the lock's card opens this screen. */
    static <T extends Activity> T fromCard(MainActivity main, int button, Class<T> screen) {
        // The lock's card is taken as the first child of the main page list; each test's new owner
        // has just the one lock.
        tap(main.pageRv.getChildAt(0).findViewById(button));
        return goTo(main, screen);
    }

    /** The list screen's add button. */
    static <T extends Activity> T addScreen(Activity list, Class<T> screen) {
        // rel_menu is the add button on the list screens.
        tap(list, R.id.rel_menu);
        return goTo(list, screen);
    }

    /** The lock holds (in slot 1) a credential the owner added: kind "pwd"/"card"/"finger", the server's bindtype. */
    static void holds(P01Lock lock, String kind, String bindtype, String value, String note) {
        // Puts the credential on the fake lock for user "00", the same user number as the bind
        // below.
        lock.add(kind, value, "00", "", false);
        synchronized (server.state) {
            State.Bind b = new State.Bind();
            // Same id scheme as tempPass, from 700000.
            b.id = 700000 + server.state.binds.size();
            b.did = did(lock);
            b.mid = server.device(lock.mac).ownerMid;
            b.mdnum = "00";
            b.bindtype = bindtype;
            b.bindnum = "0100";
            b.bindcontext = value;
            b.bindnote = note;
            b.bindaddtime = "2024-01-02 03:04:05";
            server.state.binds.add(b);
        }
    }

    /** The user renames the list's only row (swipe menu, first item), then deletes it (second item): on the lock, then the server. */
    static void renameThenDelete(P01Lock lock, ListView lv, int nameId, String deleted) {
        waitFor("the row", () -> lv.getChildCount() == 1);
        // Index 0 is the swipe menu's rename entry.
        tap(menuItem(lv, 0));
        type((EditText) dialog().findViewById(R.id.dialog_ed_name_ed), "Front door");
        tap(dialog().findViewById(R.id.dialog_ed_name_ok));
        // Compared by prefix, as the row may add text after the name.
        waitFor("the new name", () -> rowText(lv, 0, nameId).startsWith("Front door"));
        // The rename reaches the server bind with no BLE session, since no inReach comes before
        // it.
        assertEquals("Front door", server.binds(did(lock)).get(0).bindnote);

        tap(menuItem(lv, 1));
        // Deleting goes through the lock, so inReach follows the confirmation.
        tap(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);
        waitFor("the row deleted", () -> lv.getCount() == 0);
        assertEquals(deleted, toast());
        // The credential is gone from the lock, and no bind remains on the server.
        assertTrue(lock.creds.isEmpty());
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    static View menuItem(ListView lv, int index) {
        // Always the first row; the menu entries are its last two children, index 0 the
        // second-last. With four children, index 0 gives child 2 and index 1 child 3.
        ViewGroup row = (ViewGroup) lv.getChildAt(0);
        return row.getChildAt(row.getChildCount() - 2 + index);
    }

    static void type(EditText field, String text) {
        // Sets the text directly, without key events.
        field.setText(text);
    }

    /**
     * Set by each p01() call and read by later helpers; static, so it holds the latest call's
     * owner.
     */
    static String owner;

    /** A P01 lock at a MAC no other test uses, owned by a new account (`owner`). */
    static P01Lock p01() {
        owner = newPhone();
        // The MAC is "0C:01" plus the phone's characters from index 3 in pairs; e.g. 12345678901
        // gives 45678901 and 0C:01:45:67:89:01. The phone needs at least 11 characters or
        // substring throws.
        String d = owner.substring(3);
        return ownedLock(owner, 1, "0C:01:" + d.substring(0, 2) + ":" + d.substring(2, 4) + ":" + d.substring(4, 6) + ":" + d.substring(6, 8));
    }

    static P01SettingActivity settings(MainActivity main) {
        // rel_setting on the main screen opens the lock's settings screen.
        tap(main, R.id.rel_setting);
        return goTo(main, P01SettingActivity.class);
    }

    /** The lock is near: it answers when the app scans for it (a lock the app saw before is connected at once). */
    static void inReach(P01Lock lock) {
        // isConnect covers a lock the app already connected to, a registered LE scan callback an
        // app that is scanning; advertising waits for one of them so the app is already listening
        // when the lock answers.
        waitFor("the app to look for the lock", () -> BluetoothService.isConnect
                || !shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks().isEmpty());
        lock.advertise();
    }

    /** A grant to user number mdnum (no time limit) that the next BLE session must write into the lock. */
    static int pendingGrant(P01Lock lock, String mdnum) {
        synchronized (server.state) {
            State.Pending p = new State.Pending();
            p.id = 900000 + server.state.pending.size();
            // The did comes from the server's device record for this MAC.
            p.did = server.device(lock.mac).did;
            p.mdnum = mdnum;
            // Role "04" and mdtype "80", the same values the permanent user test finds queued.
            p.mrole = "04";
            p.mdtype = "80";
            server.state.pending.add(p);
            // The id lets a test wait for this entry to leave pending.
            return p.id;
        }
    }
}
