/*
 * Tests that drive the P01 lock's screens in the app against a stub lock and a stub server, and
 * check where each job stops. The stops covered are input the screen refuses before any Bluetooth
 * exchange, refusals from the lock, and server refusals or silence that make the app take a
 * credential back off the lock. They also cover the limits a shared user meets. Each test builds a
 * fresh lock with p01(), opens a screen from the lock's card on the main screen, acts, and asserts
 * on the latest toast, on what the stub lock holds or received, and on the server's state. inReach
 * is called only after the tap that makes the app scan, so the lock answers that scan.
 */
package com.calretor.gb.p01;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.server.State;
import com.calretor.url.P01Url;
import com.calretor.view.wheel.WheelView;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.calretor.gb.p01.P01JobsTest.addScreen;
import static com.calretor.gb.p01.P01JobsTest.addUserScreen;
import static com.calretor.gb.p01.P01JobsTest.fill;
import static com.calretor.gb.p01.P01JobsTest.fromCard;
import static com.calretor.gb.p01.P01JobsTest.holds;
import static com.calretor.gb.p01.P01JobsTest.hour;
import static com.calretor.gb.p01.P01JobsTest.inReach;
import static com.calretor.gb.p01.P01JobsTest.p01;
import static com.calretor.gb.p01.P01JobsTest.page;
import static com.calretor.gb.p01.P01JobsTest.settings;
import static com.calretor.gb.p01.P01JobsTest.share;
import static com.calretor.gb.p01.P01JobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules, branches and error paths the P01 lock's jobs rest on. */
public class P01RulesTest extends AppDriver {

    /** What the add-password screen refuses before it reaches the lock, and a password the lock already holds. */
    @Test
    public void passwordEntryRules() {
        // The lock starts with one password, 135790, which the last step tries to add again as a
        // duplicate.
        P01Lock lock = p01();
        holds(lock, "pwd", "01", "135790", "Front door");
        P01PswMangerActivity list = fromCard(mainWith(P01JobsTest.owner), R.id.p01_rel_user_manager_psw, P01PswMangerActivity.class);
        P01AddPswActivity add = addScreen(list, P01AddPswActivity.class);
        // Each row holds the first entry, the confirmation and the expected toast: both empty,
        // five digits, two six-digit entries that differ, and eleven digits. The five- and
        // eleven-digit entries get the same refusal, while six-digit entries get past this check
        // further down.
        String[][] cases = {{"", "", text(R.string.msg_empty)}, {"12345", "12345", text(R.string.psw_not_rights)},
                {"123456", "123457", text(R.string.psw_not_same)}, {"24681012345", "24681012345", text(R.string.psw_not_rights)}};
        for (String[] c : cases) {
            type(add, R.id.add_pwd_ed1, c[0]);
            type(add, R.id.add_pwd_ed2, c[1]);
            tap(add, R.id.add_pwd_save);
            // The first entry is the assertion message, so a failure names the row that went
            // wrong.
            assertEquals(c[0], c[2], toast());
        }
        type(add, R.id.add_pwd_ed1, "246810");                             // time-limited, but no end chosen
        type(add, R.id.add_pwd_ed2, "246810");
        tap(add, R.id.add_pwd_save);
        assertEquals(text(R.string.add_zmk_time_sel_endtime), toast());
        // Nothing reached the lock, so every refusal above is made on the screen before any scan
        // starts.
        assertTrue(lock.received.isEmpty());

        type(add, R.id.add_pwd_ed1, "135790");                             // already in the lock
        type(add, R.id.add_pwd_ed2, "135790");
        // Choosing the rel_yj option in the time-type dialog lets the save get past the end-time
        // check that stopped the previous attempt.
        tap(add, R.id.add_pwd_time_type_ll);
        tap(dialog().findViewById(R.id.rel_yj));
        tap(add, R.id.add_pwd_save);
        inReach(lock);
        waitFor("the lock's answer", () -> text(R.string.add_psw_repeat).equals(toast()));
        // There is still one credential, so the duplicate was not stored, and the screen stays
        // open for another entry.
        assertEquals(1, lock.creds.size());
        assertFalse(add.isFinishing());
    }

    /** The lock took the password but the server refuses it (the account lost the lock meanwhile): it is taken off the lock again. */
    @Test
    public void aPasswordTheServerRefusesLeavesTheLock() {
        P01Lock lock = p01();
        P01PswMangerActivity list = fromCard(mainWith(P01JobsTest.owner), R.id.p01_rel_user_manager_psw, P01PswMangerActivity.class);
        P01AddPswActivity add = addScreen(list, P01AddPswActivity.class);
        // Deleting the owner's relation before the save makes the server refuse the new password
        // after the lock has taken it. The state's monitor is held so the change is one step for
        // other code that synchronizes on the same object.
        synchronized (server.state) {
            server.state.rels.remove(server.state.rel(did(lock), server.device(lock.mac).ownerMid));
        }
        type(add, R.id.add_pwd_ed1, "246810");
        type(add, R.id.add_pwd_ed2, "246810");
        tap(add, R.id.add_pwd_time_type_ll);
        tap(dialog().findViewById(R.id.rel_yj));
        tap(add, R.id.add_pwd_save);
        inReach(lock);
        waitFor("the refusal", () -> text(R.string.add_psw_fail).equals(toast()));
        // The password leaves the lock again and the server records no bind, so lock and server
        // stay in step.
        waitFor("the password off the lock", () -> lock.creds.isEmpty());
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    /** The lock took a card, the user left, then the server could not be reached: the card is taken off the lock again. */
    @Test
    public void aCardTheServerNeverRecordsLeavesTheLockAfterTheUserLeft() throws IOException {
        P01Lock lock = p01();
        P01CardsManagerActivity list = fromCard(mainWith(P01JobsTest.owner), R.id.p01_rel_car_manager, P01CardsManagerActivity.class);
        P01AddCardsActivity add = addScreen(list, P01AddCardsActivity.class);
        // The real add-bind address is kept so the finally block can put it back; the field is
        // static and shared by every test.
        String addBind = P01Url.addBindv3;
        // Port 0 lets the system pick a free port. The socket never accepts, so the app's request
        // gets no answer.
        try (ServerSocket silent = new ServerSocket(0)) {                  // takes the request and never answers
            P01Url.addBindv3 = "http://localhost:" + silent.getLocalPort() + "/addBind?token=";
            tap(add, R.id.btn_add_finger);
            inReach(lock);
            waitFor("the card in the lock", () -> lock.creds.size() == 1);
            // The user leaves while the request is still pending, so the clean-up must run without
            // the add screen.
            tap(add, R.id.rel_back);
        } finally {
            P01Url.addBindv3 = addBind;
        }
        // These waits run after the silent socket has closed and the real address is back.
        waitFor("the card off the lock", () -> lock.creds.isEmpty());
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    /** The server lists a fingerprint the lock no longer holds: the lock refuses the delete, and the row stays. */
    @Test
    public void deletingACredentialTheLockNoLongerHolds() {
        P01Lock lock = p01();
        // The server lists a fingerprint bind for the lock; clearing the stub's credentials
        // afterwards leaves the lock without that fingerprint.
        holds(lock, "finger", "03", "", "Fingerprint01");
        lock.creds.clear();                                                // removed on the lock itself
        P01FingerManagerActivity list = fromCard(mainWith(P01JobsTest.owner), R.id.p01_rel_user_finger, P01FingerManagerActivity.class);
        ListView lv = list.findViewById(R.id.lv_finger_manager);
        rowText(lv, 0, R.id.tv_finger_name);
        android.view.ViewGroup row = (android.view.ViewGroup) lv.getChildAt(0);
        // The row's last child is its delete control.
        tap(row.getChildAt(row.getChildCount() - 1));                      // delete
        // In this dialog the rel_check_cancel button goes on with the delete, as the lock's
        // refusal that follows shows.
        tap(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);
        waitFor("the lock's refusal", () -> text(R.string.del_finger_fail).equals(toast()));
        // After the refusal, both the row and the server's bind stay.
        assertEquals(1, lv.getCount());
        assertEquals(1, server.binds(did(lock)).size());
    }

    /**
     * A user the owner shared the lock with (passwords 1, fingerprints, temporary passwords; no cards, no users; access
     * ending in two hours) gets only that: the other buttons say no, the password count is full, no transfer or
     * delete, no temporary password beyond the access, no recurring one.
     */
    @Test
    public void aSharedUserGetsOnlyWhatTheOwnerAllows() {
        P01Lock lock = p01();
        State.Rel x = share(lock, "Bob");
        String user = server.state.memberByMid(x.mid).mphone;
        synchronized (server.state) {
            // A flag of 1 opens a function and 0 closes it, so cards and the admin-user functions
            // are closed to this user.
            x.dsharefunction = "{\"temppass\":1,\"finger\":1,\"pass\":1,\"card\":0,\"adminuser\":0}";
            // Access began an hour ago (3,600,000 ms) and ends two hours from now (7,200,000 ms),
            // written in the server's text date form.
            x.dstarttime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 3600000L));
            x.dendtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 7200000L));
            // This is the shared user's own password bind, so the user's list shows one row and
            // adding another is refused. Its id is 300000 plus the bind count at that moment.
            State.Bind b = new State.Bind();
            b.id = 300000 + server.state.binds.size();
            b.did = did(lock);
            b.mid = x.mid;
            b.mdnum = "01";
            b.bindtype = "01";
            b.bindnum = "0200";
            b.bindcontext = "975310";
            b.bindnote = "Password02";
            b.bindaddtime = "2030-01-01 08:00:00";
            server.state.binds.add(b);
        }
        MainActivity main = mainWith(user);
        View card = main.pageRv.getChildAt(0);
        // Each closed function answers with the same qx_error toast instead of opening a screen.
        for (int button : new int[]{R.id.p01_rel_car_manager, R.id.p01_rel_go_permission_user, R.id.p01_rel_go_permission_admin}) {
            tap(card.findViewById(button));
            assertEquals(text(R.string.qx_error), toast());
        }
        P01PswMangerActivity list = fromCard(main, R.id.p01_rel_user_manager_psw, P01PswMangerActivity.class);
        waitFor("the user's password", () -> ((ListView) list.findViewById(R.id.lv_psw)).getCount() == 1);
        tap(list, R.id.rel_menu);
        assertEquals(text(R.string.add_zmk_limit_pwd), toast());
        // Finishing the screen hands control back to main, so the next screen opens from its card.
        list.finish();

        P01SettingActivity set = settings(main);
        assertFalse(set.findViewById(R.id.p01_set_transfer).isShown());
        assertFalse(set.findViewById(R.id.p01_set_del).isShown());
        set.finish();

        P01TempPswActivity temp = fromCard(main, R.id.p01_rel_send_psw, P01TempPswActivity.class);
        View limited = page(temp, R.id.tl_4, R.id.vp, 0);                  // until tomorrow: beyond the access
        tap(limited.findViewById(R.id.p01_temp_pwd_create));
        assertEquals(text(R.string.q_big_e), toast());
        View loop = page(temp, R.id.tl_4, R.id.vp, 3);
        tap(loop.findViewById(R.id.p01_temp_pwd_create));
        // On the recurring page the shared user is refused outright with xs_not_quan.
        assertEquals(text(R.string.xs_not_quan), toast());
        // The 300 ms pause gives any request that was sent time to reach the server before
        // checking that no temporary password was stored for the lock.
        settle(300);
        synchronized (server.state) {
            assertTrue(server.state.tempPasses.stream().noneMatch(t -> t.did.equals(did(lock))));
        }
    }

    /** The add-user forms: an account is needed, and must exist; the time range must run forwards. */
    @Test
    public void authorisationEntryRules() {
        p01();
        P01AuthAddUserActivity add = addUserScreen();
        // Tab 0 is the time-limited form; committing it empty stops at the missing account.
        View limited = page(add, 0);
        tap(limited.findViewById(R.id.auth_add_commit));
        assertEquals(text(R.string.phone_empty), toast());
        tap(limited.findViewById(R.id.auth_add_limit_time_start_ll));      // starts in two years, after the end
        Dialog picker = dialog();
        ((WheelView) picker.findViewById(R.id.picker_year)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) + 2 - 1900);
        tap(picker.findViewById(R.id.picker_submit));
        fill(limited, newPhone(), "Nobody");
        tap(limited.findViewById(R.id.auth_add_commit));
        assertEquals(text(R.string.e_big_s), toast());

        View permanent = page(add, 1);
        // newPhone gives a number with no registered account, so the server refuses.
        fill(permanent, newPhone(), "Nobody");                             // no such account
        tap(permanent.findViewById(R.id.auth_add_commit));
        waitFor("the refusal", () -> text(R.string.add_auth_fail).equals(toast()));

        View loop = page(add, 3);
        fill(loop, newPhone(), "Nobody");
        // The start moves to 20 o'clock; with the default end of 18 the range runs backwards and
        // is refused before any request is sent.
        hour(loop, R.id.auth_add_limit_time_start_ll, 20);                 // 20 to 18 h
        tap(loop.findViewById(R.id.auth_add_commit));
        assertEquals(text(R.string.e_big_s), toast());
        assertFalse(add.isFinishing());

        // The start goes back to 9 o'clock so the forms pass the local checks and reach the
        // network.
        hour(loop, R.id.auth_add_limit_time_start_ll, 9);
        String addAuth = P01Url.addAuth;                                   // the request fails: the loading closes
        // A route the stub server does not serve makes each add request fail.
        P01Url.addAuth = server.apiUrl() + "/no-such-route?token=";
        try {
            // Each form must close its loading dialog and show request_fail. The address is
            // restored in finally even if one form fails.
            for (int tab = 1; tab <= 3; tab++) {                           // permanent, one-time, recurring
                View page = page(add, tab);
                fill(page, newPhone(), "Nobody");
                tap(page.findViewById(R.id.auth_add_commit));
                waitFor("the loading closed", () -> !dialog().isShowing());
                assertEquals(text(R.string.request_fail), toast());
            }
        } finally {
            P01Url.addAuth = addAuth;
        }
    }

    /** Nothing to send before a password is made; a time-limited one can't start long ago; a recurring one needs hours, forwards. */
    @Test
    public void temporaryPasswordRules() {
        P01Lock lock = p01();
        P01TempPswActivity temp = fromCard(mainWith(P01JobsTest.owner), R.id.p01_rel_send_psw, P01TempPswActivity.class);
        // Tab 2 is the one-time page; sending before any password is created is refused.
        View once = page(temp, R.id.tl_4, R.id.vp, 2);
        tap(once.findViewById(R.id.p01_send_msg));
        assertEquals(text(R.string.send_psw_empty), toast());

        View limited = page(temp, R.id.tl_4, R.id.vp, 0);
        tap(limited.findViewById(R.id.p01_temp_sel_start));                // from last year
        Dialog picker = dialog();
        ((WheelView) picker.findViewById(R.id.picker_year)).setCurrentItem(Calendar.getInstance().get(Calendar.YEAR) - 1 - 1900);
        tap(picker.findViewById(R.id.picker_submit));
        tap(limited.findViewById(R.id.p01_temp_pwd_create));
        assertEquals(text(R.string.time_jian), toast());

        View loop = page(temp, R.id.tl_4, R.id.vp, 3);
        // The recurring page with no start hour is refused first. Then a start of 18 with an end
        // of 8 runs backwards and is refused.
        tap(loop.findViewById(R.id.p01_temp_pwd_create));
        assertEquals(text(R.string.select_s_time), toast());
        hour(loop, R.id.p01_temp_sel_start, 18);
        hour(loop, R.id.p01_temp_sel_end, 8);
        tap(loop.findViewById(R.id.p01_temp_pwd_create));
        assertEquals(text(R.string.e_big_s), toast());
        // After these refusals, no temporary password for the lock reaches the server, and the
        // one-time field stays empty because none was created.
        settle(300);
        synchronized (server.state) {
            assertTrue(server.state.tempPasses.stream().noneMatch(t -> t.did.equals(did(lock))));
        }
        assertEquals("", ((EditText) once.findViewById(R.id.p01_temp_pwd)).getText().toString());
    }

    /** The lock is out of reach; then it was reset on the spot (back to its factory key), so it can't read the app. */
    @Test
    public void lockOutOfReachOrReset() {
        P01Lock lock = p01();
        P01SettingActivity set = settings(mainWith(P01JobsTest.owner));
        // There is no inReach, so the lock never advertises, the app's scan ends with no_scan, and
        // nothing is sent.
        tap(set, R.id.p01_set_sytime);
        waitFor("the scan to give up", () -> text(R.string.no_scan).equals(toast()));
        assertTrue(lock.received.isEmpty());

        // After the reset the sync reaches the lock but is refused, and its clock stays unset.
        lock.pressReset();
        tap(set, R.id.p01_set_sytime);
        inReach(lock);
        waitFor("the lock's refusal", () -> text(R.string.tong_time_fail).equals(toast()));
        assertEquals("", lock.clock);
    }

    /** Nothing pending, no newer firmware, a transfer to a malformed or unknown account. */
    @Test
    public void settingsWithNothingToDoOrAWrongAccount() {
        P01Lock lock = p01();
        lock.hardVersion = "0002";                                         // no firmware released for it
        P01SettingActivity set = settings(mainWith(P01JobsTest.owner));
        // Nothing is pending for the lock, so the sync finishes at once without any Bluetooth
        // exchange.
        tap(set, R.id.p01_set_syinfo);
        waitFor("nothing to sync", () -> text(R.string.set_syinfo_finish).equals(toast()));
        assertTrue(lock.received.isEmpty());

        // The update check needs the lock in reach so it can read the lock's version first.
        tap(set, R.id.p01_set_update_hard);
        inReach(lock);
        waitFor("no update", () -> text(R.string.ota_no_need_update).equals(toast()));

        tap(set, R.id.p01_set_transfer);
        P01TransferDeviceActivity transfer = goTo(set, P01TransferDeviceActivity.class);
        // A five-digit account fails the format check on the screen. A well-formed number that no
        // account uses is refused by the server instead.
        type(transfer, R.id.p01_transfer_accept_ed, "13900");
        tap(transfer, R.id.p01_transfer_ok);
        assertEquals(text(R.string.user_format_error), toast());
        type(transfer, R.id.p01_transfer_accept_ed, newPhone());
        tap(transfer, R.id.p01_transfer_ok);
        waitFor("the refusal", () -> text(R.string.account_no).equals(toast()));
        assertFalse(transfer.isFinishing());
        // Neither attempt left a transfer record for the lock.
        synchronized (server.state) {
            assertNull(server.state.transfers.stream().filter(t -> t.did.equals(did(lock))).findFirst().orElse(null));
        }
    }
}
