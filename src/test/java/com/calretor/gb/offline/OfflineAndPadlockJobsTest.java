/*
 * Drives the app's padlock and offline-lock screens end to end through AppDriver's helpers. Each
 * test seeds accounts, locks, shares and records straight into server.state, logs in to the main
 * screen and clicks through to one screen. It then checks what the user sees (dialogs, toasts,
 * list rows, generated passwords) and what the server holds afterwards. Writes to server.state and
 * lookups in it happen while holding that object's monitor. waitFor polls until the app's
 * asynchronous answer shows up, and ShadowToast.reset clears old toasts so each wait sees only the
 * new one.
 */
package com.calretor.gb.offline;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.a1.A1AuthListActivity;
import com.calretor.gb.a1.A1TransferDeviceActivity;
import com.calretor.gb.glock.GlockAuthDetailActivity;
import com.calretor.gb.glock.GlockRecordActivity;
import com.calretor.gb.glock.GlockSettingActivity;
import com.calretor.gb.main.MainActivity;
import com.calretor.stub.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The padlock's and the offline lock's jobs, each from the app's start (log in, the lock selected on the
 * main screen, its screen opened from the lock's card or the settings button), against the stub server (and the
 * stand-in padlock).
 */
public class OfflineAndPadlockJobsTest extends AppDriver {

    // ---------------------------------------------------------------- padlock

    @Test
    public void padlockSettingsDeleteTheLock() {
        String phone = newPhone();
        ownedLock(phone, 14, "C4:00:00:00:15:01");
        MainActivity main = mainWith(phone);
        // The settings button on the main screen opens the settings of the selected lock, which is
        // the only lock this account owns.
        click(main, R.id.rel_setting);
        GlockSettingActivity set = goTo(main, GlockSettingActivity.class);

        click(set, R.id.glock_set_del);
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        // Clicking rel_check_cancel confirms the dialog: the test expects the delete request to
        // follow.
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the lock deleted", () -> text(R.string.del_success).equals(toast()));
        // A null ownerMid on the server's device record is how the test tells that the lock was
        // unbound from its owner.
        assertNull(server.device("C4:00:00:00:15:01").ownerMid);
        // Checked right after the toast without waiting, so the settings screen must already be
        // finishing when the success toast appears.
        assertTrue(set.isFinishing());
        comeBack(main);
        // The add-device panel is shown only once the main screen has reloaded and found no lock
        // left.
        waitFor("no lock on the main screen", () -> main.findViewById(R.id.main_linear_add_device).isShown());
    }

    @Test
    public void padlockRecordsNewestFirstOrOldestFirst() {
        String phone = newPhone();
        ownedLock(phone, 14, "C4:00:00:00:15:02");
        String did = server.device("C4:00:00:00:15:02").did;
        // Two records of open type 1 with empty name and password, one day apart, so the two sort
        // orders give different lists.
        record(did, "2024-03-01 08:00:00", 1, "", "");
        record(did, "2024-03-02 09:00:00", 1, "", "");
        MainActivity main = mainWith(phone);
        click(card(main).findViewById(R.id.glock_rel_go_record));
        GlockRecordActivity records = goTo(main, GlockRecordActivity.class);
        ListView lv = records.findViewById(R.id.lv_open_log);

        // The list loads from the server asynchronously, so the test waits for both rows before
        // reading them.
        waitFor("the records", () -> lv.getCount() == 2);
        String app = text(R.string.app_unlock);
        // The default order is newest first, and each row reads as its date, a space, then the
        // open-type label.
        assertEquals(Arrays.asList("2024-03-02 09:00:00 " + app, "2024-03-01 08:00:00 " + app), shown(lv));
        // The time header toggles the order locally; the assertion that follows is made without
        // waiting, so no request is expected.
        click(records, R.id.rel_open_time);
        assertEquals(Arrays.asList("2024-03-01 08:00:00 " + app, "2024-03-02 09:00:00 " + app), shown(lv));

        record(did, "2024-03-03 10:00:00", 1, "", "");
        // A record added after the list loaded shows only after refresh; the newest is expected at
        // the top even though oldest-first was chosen before.
        click(records, R.id.rel_refresh);
        waitFor("the new record", () -> lv.getCount() == 3);
        assertEquals("2024-03-03 10:00:00 " + app, shown(lv).get(0));
    }

    @Test
    public void padlockShareSeenAndRemoved() {
        String phone = newPhone();
        ownedLock(phone, 14, "C4:00:00:00:15:03");
        String did = server.device("C4:00:00:00:15:03").did;
        // A share with role 0 and a window in the future; because times are given, share() marks
        // it as limited.
        State.Member friend = share(did, 0, "2030-01-01 08:00:00", "2030-01-02 08:00:00");
        MainActivity main = mainWith(phone);
        click(card(main).findViewById(R.id.glock_rel_go_permission));
        A1AuthListActivity list = goTo(main, A1AuthListActivity.class);
        ViewGroup rv = list.findViewById(R.id.lv_has_authorize);
        // The share list is a plain ViewGroup here, so rows are counted by child views rather than
        // adapter items.
        waitFor("the share listed", () -> rv.getChildCount() == 1);

        click(rv.getChildAt(0));
        GlockAuthDetailActivity detail = goTo(list, GlockAuthDetailActivity.class);
        // The receiver is shown as the share's rename, a slash, then the friend's phone.
        assertEquals("Ann/" + friend.mphone, textOf(detail, R.id.glock_auth_user_receive_phone));
        assertEquals(phone, textOf(detail, R.id.glock_auth_user_sender));
        // This is the fixed dsharetime that share() writes for every share.
        assertEquals("2024-01-01 08:00:00", textOf(detail, R.id.glock_auth_user_send_time));
        assertEquals("2030-01-01 08:00:00", textOf(detail, R.id.glock_auth_user_tv_start_time));
        assertEquals("2030-01-02 08:00:00", textOf(detail, R.id.glock_auth_user_tv_end_time));

        click(detail, R.id.glock_auth_user_btn_del);
        assertEquals(text(R.string.del_shou_user), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the share removed", detail::isFinishing);
        // Removing the share must delete the relation on the server, not just close the screen.
        assertNull(server.state.rel(did, friend.mid));
        comeBack(list);
        // Back on the list, the empty view shows once the reload finds no shares.
        waitFor("no shares left", () -> list.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
    }

    // ---------------------------------------------------------------- offline lock settings

    @Test
    public void offlineManagerCardCode() {
        OfflineLockSetActivity set = offlineSettings(offlineLock(newPhone(), "C4:00:00:00:15:04"));

        click(set, R.id.rel_add_manager_card);
        // The code dialog opens only after the server answers, so the test waits for it rather
        // than reading dialog() at once.
        waitFor("the code", () -> dialog() != null && dialog().isShowing());
        String shown = ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString();
        // The code sits between two fixed strings: for example, with a 5-char prefix and a 3-char
        // suffix, a 16-char message gives chars 5 to 12, eight chars.
        String code = shown.substring(text(R.string.add_m_c_text1).length(), shown.length() - text(R.string.add_m_c_text2).length());
        // The shown message is the failure text, and the check also confirms the prefix, since
        // substring alone would accept any text of the right length.
        assertTrue(shown, shown.startsWith(text(R.string.add_m_c_text1)) && code.matches("\\d{8}"));
        click(dialog().findViewById(R.id.rel_check_cancel));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void offlineResetEndsTheShares() {
        String phone = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:05");
        // A share of role 2 with no times, so share() marks it unlimited; the reset must still
        // remove it.
        State.Member friend = share(did, 2, "", "");
        OfflineLockSetActivity set = offlineSettings(did);

        click(set, R.id.rel_reset);
        assertEquals(text(R.string.restart_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the reset", () -> text(R.string.reset_success).equals(toast()));
        // Reset drops every share of the lock on the server.
        assertNull(server.state.rel(did, friend.mid));
        // After reset the lock still belongs to the same owner.
        assertEquals(server.state.member(phone).mid, server.device("C4:00:00:00:15:05").ownerMid);
    }

    @Test
    public void offlineTransferWithAnSmsCode() {
        String phone = newPhone(), next = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:06");
        // The receiving account must exist on the server before the transfer can name it.
        server.addAccount(next, "abc123");
        OfflineLockSetActivity set = offlineSettings(did);

        click(set, R.id.rel_zysb);
        A1TransferDeviceActivity transfer = goTo(set, A1TransferDeviceActivity.class);
        // The code is sent to the current owner's phone, not the receiver's.
        click(transfer, R.id.tv_getVerificationCode);
        waitFor("the code sent", () -> text(R.string.code_success).equals(toast()));
        type(transfer, R.id.edt_user, next);
        // The code the server last sent to the owner, read from the server instead of a real SMS.
        type(transfer, R.id.edt_psw2, server.lastSmsCode(phone));
        click(transfer, R.id.btn_register);
        waitFor("the transfer", () -> text(R.string.zysb_success).equals(toast()));
        assertEquals(server.state.member(next).mid, server.device("C4:00:00:00:15:06").ownerMid);
        assertTrue(transfer.isFinishing());
        // The transfer screen's result is passed back by hand to the settings screen that started
        // it, which then closes itself.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, shadowOf(transfer).getResultCode(), null);
        assertTrue(set.isFinishing());
    }

    @Test
    public void offlineDeleteTheLock() {
        String phone = newPhone();
        offlineLock(phone, "C4:00:00:00:15:07");
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_setting);
        OfflineLockSetActivity set = goTo(main, OfflineLockSetActivity.class);

        click(set, R.id.rel_del);
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the lock deleted", () -> text(R.string.del_success).equals(toast()));
        assertNull(server.device("C4:00:00:00:15:07").ownerMid);
        // Here the test waits for finishing, unlike the padlock delete, which asserts it straight
        // after the toast.
        waitFor("the settings closed", set::isFinishing);
        comeBack(main);
        waitFor("no lock on the main screen", () -> main.findViewById(R.id.main_linear_add_device).isShown());
    }

    // ---------------------------------------------------------------- offline passwords and records

    @Test
    public void offlineTemporaryPasswordsOneTimeHourlyClear() {
        String phone = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:08");
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_send_psw2);
        OfflineLockTempPswActivity temp = goTo(main, OfflineLockTempPswActivity.class);

        // Three tabs: one-time, hourly (needs a duration) and clear; page() switches tabs and
        // returns each tab's view.
        String once = create(page(temp, 0, com.calretor.gb.offline.offlinetemp.CsFragment.class));
        View hourly = page(temp, 1, com.calretor.gb.offline.offlinetemp.XhsFragment.class);
        // Twelve hours, inside the hourly page's range; the value reappears in the message checked
        // below.
        type(hourly, "12");
        String hours = create(hourly);
        String clear = create(page(temp, 2, com.calretor.gb.offline.offlinetemp.QcFragment.class));

        // The server records each generated password under this record name, so the list must
        // match the three shown passwords in creation order.
        assertEquals(Arrays.asList(once, hours, clear), made(did, "获取临时离线密码"));
        // The SMS send starts the SMS screen with the full message in its "msg" extra.
        click(hourly.findViewById(R.id.rel_send_msg));
        // The message starts with the lock's name, then a line naming the password kind, the
        // password and its duration.
        assertEquals("Offline-1508\nHourly password: " + hours + ", valid for 12 hours",
                shadowOf(temp).getNextStartedActivity().getStringExtra("msg"));
    }

    @Test
    public void offlineCheckInPasswordsAndTheirDirections() {
        String did = offlineLock(newPhone(), "C4:00:00:00:15:09");
        // Opens the check-in password screen as the lock's owner.
        OfflineLockRuzhuPswActivity ruzhu = checkIn(did);

        // Four tabs: permanent, years, days and clear; only the years and days pages take a
        // duration.
        String permanent = create(page(ruzhu, 0, com.calretor.gb.offline.offlineruzhu.DcCFragment.class));
        View yearly = page(ruzhu, 1, com.calretor.gb.offline.offlineruzhu.CysFragment.class);
        type(yearly, "2");
        String years = create(yearly);
        View days = page(ruzhu, 2, com.calretor.gb.offline.offlineruzhu.CtsFragment.class);
        type(days, "30");
        String thirty = create(days);
        View clear = page(ruzhu, 3, com.calretor.gb.offline.offlineruzhu.CqcFragment.class);
        String cleared = create(clear);

        // All four passwords must have been made by the server under the long-rent record name, in
        // the order they were created.
        assertEquals(Arrays.asList(permanent, years, thirty, cleared), made(did, "获取长租离线密码"));
        // Without WeChat installed the WeChat buttons would not start anything.
        installWeChat();
        // btn_send sends the usage directions text through WeChat, not the password.
        click(days.findViewById(R.id.btn_send));
        // The WeChat request is read from the application's started activities, not from this
        // activity's.
        assertEquals(text(R.string.directions_detail), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_wxtextobject_text"));
        click(days.findViewById(R.id.rel_send_weChat));
        assertEquals("Offline-1509\nCheck-in password: " + thirty + ", valid for 30 days",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("_wxtextobject_text"));
    }

    @Test
    public void offlineRenewalPasswords() {
        String did = offlineLock(newPhone(), "C4:00:00:00:15:0A");
        OfflineLockRuzhuPswActivity ruzhu = checkIn(did);
        // The save button on the check-in screen leads on to the renewal screen.
        click(ruzhu, R.id.rel_save);
        OfflineLockRenewalActivity renewal = goTo(ruzhu, OfflineLockRenewalActivity.class);

        // Three tabs: long-term, years and days.
        String longTerm = create(page(renewal, 0, com.calretor.gb.offline.offlinerenewal.XcCFragment.class));
        View yearly = page(renewal, 1, com.calretor.gb.offline.offlinerenewal.XysFragment.class);
        type(yearly, "1");
        String year = create(yearly);
        View days = page(renewal, 2, com.calretor.gb.offline.offlinerenewal.XtsFragment.class);
        type(days, "100");
        String hundred = create(days);

        // Renewal passwords are recorded under their own record name, separate from check-in
        // passwords.
        assertEquals(Arrays.asList(longTerm, year, hundred), made(did, "获取续租离线密码"));
        click(days.findViewById(R.id.rel_send_msg));
        // Here the duration is read as "valid for 100 days" from the typed value.
        assertEquals("Offline-150A\nRenewal password: " + hundred + ", valid for 100 days",
                shadowOf(renewal).getNextStartedActivity().getStringExtra("msg"));
    }

    @Test
    public void offlineRecordsNewestFirstWithoutAdminPasswordOpens() {
        String phone = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:0B");
        // Records of types 6, 8 and 9; only type 9 carries a name and password.
        record(did, "2024-03-01 08:00:00", 6, "", "");
        record(did, "2024-03-02 09:00:00", 8, "", "");
        record(did, "2024-03-03 10:00:00", 9, "获取临时离线密码", "12345678");
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_go_log2);
        OfflineLockRecordActivity records = goTo(main, OfflineLockRecordActivity.class);
        ListView lv = records.findViewById(R.id.lv_log);

        // Three records are seeded but two rows are expected: the type-8 record is left out of the
        // list.
        waitFor("the records", () -> lv.getCount() == 2);
        // A type-9 row shows the password label, a colon, then the password; a type-6 row shows
        // the card and unlock labels.
        assertEquals(Arrays.asList("2024-03-03 10:00:00 " + text(R.string.get_temporary_offline_password) + ":12345678",
                "2024-03-01 08:00:00 " + text(R.string.card) + text(R.string.unlock)), shown(lv));
    }

    // ---------------------------------------------------------------- rules and error paths

    /** A padlock shared with me: its shares are the owner's; deleting it ends only my share. */
    @Test
    public void padlockSharedWithMe() {
        String owner = newPhone();
        ownedLock(owner, 14, "C4:00:00:00:15:0C");
        String did = server.device("C4:00:00:00:15:0C").did;
        // The shared account logs in below; the lock stays owned by the owner.
        State.Member me = share(did, 2, "", "");
        MainActivity main = mainWith(me.mphone);

        click(card(main).findViewById(R.id.glock_rel_go_permission));
        // The permission card is refused with a toast and no screen opens; the toast is checked at
        // once, so no request is awaited.
        assertEquals(text(R.string.qx_error), toast());
        click(main, R.id.rel_setting);
        GlockSettingActivity set = goTo(main, GlockSettingActivity.class);
        click(set, R.id.glock_set_del);
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("my share deleted", () -> text(R.string.del_success).equals(toast()));
        // Deleting from the shared account removes only its own relation.
        assertNull(server.state.rel(did, me.mid));
        // The owner keeps the lock after the shared account deletes it.
        assertEquals(server.state.member(owner).mid, server.device("C4:00:00:00:15:0C").ownerMid);
    }

    /** The offline lock was deleted on another phone meanwhile: each setting shows the server's answer; nothing else happens. */
    @Test
    public void offlineSettingsOfALockGoneMeanwhile() {
        String did = offlineLock(newPhone(), "C4:00:00:00:15:0D");
        OfflineLockSetActivity set = offlineSettings(did);
        // The owner is cleared on the server after the settings screen is open, so the app still
        // holds the old lock.
        synchronized (server.state) {
            server.device("C4:00:00:00:15:0D").ownerMid = null;
        }
        String gone = text(R.string.mac_no_device);

        // The current dialog is kept so the test can check that the refused manager-card request
        // opens no new one.
        android.app.Dialog before = dialog();
        click(set, R.id.rel_add_manager_card);
        waitFor("the manager card refused", () -> gone.equals(toast()));
        assertSame(before, dialog());
        // Each refusal below shows the same toast, so clearing it keeps the next wait from passing
        // on the old one.
        ShadowToast.reset();
        click(set, R.id.rel_reset);
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the reset refused", () -> gone.equals(toast()));
        ShadowToast.reset();
        click(set, R.id.rel_del);
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the delete refused", () -> gone.equals(toast()));
        // Time for any delayed close; the screen must stay open after every refusal.
        settle(600);
        assertFalse(set.isFinishing());
    }

    /** Transfer: malformed input sends nothing; an unknown account and a wrong code are refused; the lock stays mine. */
    @Test
    public void offlineTransferRefused() {
        String phone = newPhone(), next = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:0E");
        server.addAccount(next, "abc123");
        OfflineLockSetActivity set = offlineSettings(did);
        click(set, R.id.rel_zysb);
        A1TransferDeviceActivity transfer = goTo(set, A1TransferDeviceActivity.class);
        click(transfer, R.id.tv_getVerificationCode);
        waitFor("the code sent", () -> text(R.string.code_success).equals(toast()));
        String code = server.lastSmsCode(phone);

        // Each try holds the phone, the code and the expected toast: empty phone, five-digit code,
        // then five-digit phone with the real code.
        String[][] tries = {{"", code, text(R.string.msg_empty)}, {next, "12345", text(R.string.zysb_code_error)},
                {"12345", code, text(R.string.user_format_error)}};
        for (String[] t : tries) {
            ShadowToast.reset();
            type(transfer, R.id.edt_user, t[0]);
            type(transfer, R.id.edt_psw2, t[1]);
            click(transfer, R.id.btn_register);
            // Checked without waiting, so each refusal must come from the app's own input checks.
            assertEquals(t[2], toast());
        }
        assertEquals(code, server.lastSmsCode(phone));   // nothing reached the server

        // A well-formed number that this test does not register, paired with the real code.
        type(transfer, R.id.edt_user, "13800000000");
        type(transfer, R.id.edt_psw2, code);
        click(transfer, R.id.btn_register);
        waitFor("the unknown account", () -> text(R.string.account_no).equals(toast()));
        ShadowToast.reset();
        type(transfer, R.id.edt_user, next);
        // Picks a six-digit code that surely differs from the real one: 111111 when the real code
        // is 000000, else 000000.
        type(transfer, R.id.edt_psw2, code.equals("000000") ? "111111" : "000000");
        click(transfer, R.id.btn_register);
        waitFor("the wrong code", () -> text(R.string.code_fail).equals(toast()));
        // After both refusals the lock still belongs to the first account, and the transfer screen
        // stays open.
        assertEquals(server.state.member(phone).mid, server.device("C4:00:00:00:15:0E").ownerMid);
        assertFalse(transfer.isFinishing());
    }

    /** Durations out of each page's range (or none) are refused before any request. */
    @Test
    public void offlinePasswordDurationsOutOfRange() {
        String phone = newPhone();
        String did = offlineLock(phone, "C4:00:00:00:15:0F");
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_send_psw2);
        OfflineLockTempPswActivity temp = goTo(main, OfflineLockTempPswActivity.class);
        View hourly = page(temp, 1, com.calretor.gb.offline.offlinetemp.XhsFragment.class);
        // Empty input is refused with the empty-field message, and out-of-range input with the
        // time-range message.
        refused(hourly, "", R.string.msg_empty);
        refused(hourly, "491", R.string.error_time);

        // Returns to the main screen to open the check-in passwords from there.
        comeBack(main);
        click(main, R.id.rel_user_manager_psw2);
        OfflineLockRuzhuPswActivity ruzhu = goTo(main, OfflineLockRuzhuPswActivity.class);
        // The years page refuses 91 and the days page refuses 501.
        refused(page(ruzhu, 1, com.calretor.gb.offline.offlineruzhu.CysFragment.class), "91", R.string.error_time);
        refused(page(ruzhu, 2, com.calretor.gb.offline.offlineruzhu.CtsFragment.class), "501", R.string.error_time);
        click(ruzhu, R.id.rel_save);
        OfflineLockRenewalActivity renewal = goTo(ruzhu, OfflineLockRenewalActivity.class);
        // On the renewal screen, zero years and 901 days are refused too.
        refused(page(renewal, 1, com.calretor.gb.offline.offlinerenewal.XysFragment.class), "0", R.string.error_time);
        refused(page(renewal, 2, com.calretor.gb.offline.offlinerenewal.XtsFragment.class), "901", R.string.error_time);

        // No password record reached the server, so none of the refusals sent a request.
        settle(300);
        assertTrue(server.records(did).isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** An offline lock owned by phone; returns its did. */
    private static String offlineLock(String phone, String mac) {
        // Same path as the padlock tests, with 21 as the second argument to ownedLock.
        ownedLock(phone, 21, mac);
        return server.device(mac).did;
    }

    /** The owner logs in and opens the offline lock's settings. */
    private static OfflineLockSetActivity offlineSettings(String did) {
        // Logs in as the lock's owner, found on the server from the did.
        MainActivity main = mainWith(owner(did).mphone);
        click(main, R.id.rel_setting);
        return goTo(main, OfflineLockSetActivity.class);
    }

    /** The owner logs in and opens the offline lock's check-in passwords. */
    private static OfflineLockRuzhuPswActivity checkIn(String did) {
        MainActivity main = mainWith(owner(did).mphone);
        click(main, R.id.rel_user_manager_psw2);
        return goTo(main, OfflineLockRuzhuPswActivity.class);
    }

    /**
     * Scans the devices linearly while holding the state's monitor; the first device whose did
     * matches gives the owner by its mid.
     */
    private static State.Member owner(String did) {
        synchronized (server.state) {
            for (State.Device d : server.state.devices) if (d.did.equals(did)) return server.state.memberByMid(d.ownerMid);
        }
        // Reached only when no device has this did, so a wrong did fails the test instead of
        // returning null.
        throw new AssertionError("no device " + did);
    }

    /** The owner of the lock shares it with a new account named Ann (v1 role mdrole, limited when times are given). */
    private static State.Member share(String did, int mdrole, String start, String end) {
        // A new account with its own phone, added before the state's monitor is taken.
        State.Member m = server.addAccount(newPhone(), "abc123");
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            x.did = did;
            x.mid = m.mid;
            x.mcode = m.mcode;
            x.mdrole = mdrole;
            x.dusrtype = 2;
            // Share type "0" when no start time is given and "1" otherwise; the end time is not
            // checked.
            x.dsharetype = start.isEmpty() ? "0" : "1";
            x.dstarttime = start;
            x.dendtime = end;
            // A fixed share time, asserted by the share detail test.
            x.dsharetime = "2024-01-01 08:00:00";
            x.mrename = "Ann";
            // owner() takes the same monitor again, which Java allows since the lock is held by
            // this thread.
            x.dparentmid = owner(did).mid;
            server.state.rels.add(x);
        }
        return m;
    }

    /** The tab's page, opened from the tab bar. */
    private static View page(FragmentActivity screen, int tab, Class<? extends Fragment> kind) {
        // The first child of the tab layout holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tl_4)).getChildAt(0);
        click(tabs.getChildAt(tab));
        // Lets the tab switch attach or show its fragment before the manager is searched.
        settle(100);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by class, so the first fragment of that class among the
            // screen's fragments gives the page.
            if (kind.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Every duration page uses the same input id, so one helper fills them all.
     */
    private static void type(View page, String text) {
        ((EditText) page.findViewById(R.id.edt_input)).setText(text);
    }

    private static void refused(View page, String duration, int message) {
        // Clears old toasts so the assertion below reads only this click's message.
        ShadowToast.reset();
        type(page, duration);
        click(page.findViewById(R.id.btn_create_psw));
        // Asserted without waiting, so the refusal must be shown synchronously, before any
        // request.
        assertEquals(text(message), toast());
    }

    /** Generates the page's password and returns what it shows. */
    private static String create(View page) {
        // Without this reset, the success toast from an earlier create would satisfy the wait at
        // once.
        ShadowToast.reset();
        click(page.findViewById(R.id.btn_create_psw));
        waitFor("the password", () -> text(R.string.create_psw_success).equals(toast()));
        // The password is read from the page's field after the success toast.
        String psw = ((EditText) page.findViewById(R.id.edt_add_psw2)).getText().toString();
        // Every page must show an eight-digit password.
        assertTrue(psw, psw.matches("\\d{8}"));
        return psw;
    }

    /** The passwords the server made for the lock under this record name, in order. */
    private static List<String> made(String did, String name) {
        List<String> l = new ArrayList<>();
        // Keeps only type-9 records with this name, in the server's record order.
        for (State.Record r : server.records(did)) if (r.dopentype == 9 && name.equals(r.dopenname)) l.add(r.dopenpass);
        return l;
    }

    private static void record(String did, String time, int type, String name, String pass) {
        // Records are appended under the state's monitor, so they join the server list in call
        // order.
        synchronized (server.state) {
            State.Record r = new State.Record();
            r.did = did;
            r.dopentime = time;
            r.dopentype = type;
            r.dopenname = name;
            r.dopenpass = pass;
            server.state.records.add(r);
        }
    }

    private static List<String> shown(ListView lv) {
        // Gives the list time to redraw after a click before its rows are read.
        settle(50);
        List<String> l = new ArrayList<>();
        for (int p = 0; p < lv.getCount(); p++) {
            // Builds each row from the adapter with no view to reuse, so every text comes from
            // that item.
            View row = lv.getAdapter().getView(p, null, lv);
            // Joins each row's date and type labels with one space, the same shape the tests
            // compare against.
            l.add(((TextView) row.findViewById(R.id.tv_open_date)).getText() + " " + ((TextView) row.findViewById(R.id.tv_open_type)).getText());
        }
        return l;
    }
}
