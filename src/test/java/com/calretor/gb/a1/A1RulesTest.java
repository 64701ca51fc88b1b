/*
 * Drives the app from login through the A1 lock's screens and checks how it refuses or undoes
 * changes. Each test sets up accounts, shares and an A1Lock stub with the AppDriver and A1JobsTest
 * helpers, then taps views, waits for toasts and asserts on both the stub server's records and the
 * values stored in the lock stub. A lock that should be reached advertises only after the tap that
 * starts the app's request. A lock that should stay out of reach never advertises. Changes made
 * straight to server.state are made inside synchronized (server.state).
 */
package com.calretor.gb.a1;

import android.view.View;
import android.widget.ListView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.stub.lock.A1Lock;
import com.calretor.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.calretor.gb.a1.A1JobsTest.bind;
import static com.calretor.gb.a1.A1JobsTest.menuItem;
import static com.calretor.gb.a1.A1JobsTest.page;
import static com.calretor.gb.a1.A1JobsTest.pickHour;
import static com.calretor.gb.a1.A1JobsTest.row;
import static com.calretor.gb.a1.A1JobsTest.settings;
import static com.calretor.gb.a1.A1JobsTest.share;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules, branches and error paths the A1 lock's jobs rest on (roles, checks of what the user types,
 * the server's and the lock's refusals, a lock out of reach), from the app's start as in {@link A1JobsTest}.
 */
public class A1RulesTest extends AppDriver {

    /** An ordinary (level 2) user: no clearing, firmware, delete or transfer; no temporary passwords or shares; a switch the server refuses (201) turns back. */
    @Test
    public void anOrdinaryUserMayNotChangeTheLock() {
        // The lock belongs to another new phone, so the account logged in below holds it only
        // through the share on the next lines.
        A1Lock lock = ownedLock(newPhone(), 11, "A1:00:00:00:10:11");
        String phone = newPhone();
        // A share with no start or end time; the method comment calls the user it creates an
        // ordinary one.
        share(lock, phone, 0, "0", "", "");
        MainActivity main = mainWith(phone);
        // Both card entries answer at once with the same qx_error toast, so no waitFor is needed.
        click(card(main).findViewById(R.id.rel_send_psw));
        assertEquals(text(R.string.qx_error), toast());
        click(card(main).findViewById(R.id.rel_go_permission));
        assertEquals(text(R.string.qx_error), toast());

        A1SettingActivity set = settings(main);
        // These four entries must be GONE, not merely disabled.
        for (int id : new int[]{R.id.rel_clean_pfc, R.id.rel_firmware_update, R.id.rel_del_device, R.id.rel_zysb}) {
            assertEquals(View.GONE, set.findViewById(id).getVisibility());
        }
        // The switch is tapped before the lock advertises, so the app reaches the lock only after
        // the request has started.
        click(set, R.id.rel_usual_open);
        lock.advertise();
        waitFor("the server's refusal", () -> text(R.string.cannot_control).equals(toast()));
        // After the refusal the lock still holds "1", the switch image is back to closed and the
        // server's dnormalopen is still 0, so neither side kept the change.
        assertEquals("1", lock.switches.get("usual"));
        assertEquals(R.mipmap.switch_close, image(set, R.id.img_usual));
        assertEquals(0, server.device(lock.mac).dnormalopen);
    }

    /** The new password is checked; one the lock already holds is refused; one the server refuses is taken off the lock again. */
    @Test
    public void addingAPasswordThatFails() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:12");
        // The lock already holds 135790, so the first well-formed attempt below collides with it.
        lock.add("pwd", "135790", "", "", false);
        MainActivity main = mainWith(phone);
        A1PswMangerActivity list = open(main, R.id.rel_user_manager_psw, A1PswMangerActivity.class);
        click(list, R.id.rel_menu);
        A1AddPswActivity add = goTo(list, A1AddPswActivity.class);

        // Each row holds password, confirmation and expected toast: both fields empty, then a
        // 5-digit pair, then two 6-digit values that differ.
        String[][] wrong = {{"", "", text(R.string.msg_empty)}, {"13579", "13579", text(R.string.psw_not_rights)},
                {"135790", "135791", text(R.string.psw_not_same)}};
        for (String[] w : wrong) {
            type(add, R.id.edt_psw, w[0]);
            type(add, R.id.edt_psw2, w[1]);
            click(add, R.id.btn_save);
            assertEquals(w[2], toast());
        }
        // edt_psw still holds 135790 from the last row, so only the confirmation is typed again to
        // match it.
        type(add, R.id.edt_psw2, "135790");
        click(add, R.id.btn_save);
        lock.advertise();
        waitFor("the lock's refusal", () -> text(R.string.add_psw_fail).equals(toast()));

        // meanwhile the lock was taken from this account: the server refuses the new password
        synchronized (server.state) {
            // With every relation for this device id removed, this account no longer has rights to
            // the lock on the server.
            server.state.rels.removeIf(x -> x.did.equals(server.device(lock.mac).did));
        }
        // Clears earlier toasts, so the showedToast check below can only match a toast from this
        // second attempt.
        ShadowToast.reset();
        type(add, R.id.edt_psw, "246800");
        type(add, R.id.edt_psw2, "246800");
        click(add, R.id.btn_save);
        waitFor("the server's refusal", () -> text(R.string.add_psw_fail).equals(toast()));
        // The lock took 246800 before the server refused it, so the app has to remove it from the
        // lock again.
        waitFor("the password taken off the lock", () -> lock.findValue("pwd", "246800") == null);
        // The last toast is add_psw_fail, so error_no_right is checked only as having been shown
        // at some point.
        assertTrue(ShadowToast.showedToast(text(R.string.error_no_right)));
    }

    /** A user whose share ends in two hours: their password holds only for the share; no recurring or longer temporary passwords. */
    @Test
    public void aTimeLimitedUserGetsTimeLimitedPasswords() {
        A1Lock lock = ownedLock(newPhone(), 11, "A1:00:00:00:10:13");
        String phone = newPhone();
        // The pattern zeroes minutes and seconds. At 10:37, start is yesterday 10:00:00 and end is
        // today 12:00:00, both on whole hours.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy-MM-dd HH:00:00");
        String start = hour.format(new Date(System.currentTimeMillis() - 86400000L));
        String end = hour.format(new Date(System.currentTimeMillis() + 2 * 3600000L));
        share(lock, phone, 2, "1", start, end);
        MainActivity main = mainWith(phone);

        A1PswMangerActivity list = open(main, R.id.rel_user_manager_psw, A1PswMangerActivity.class);
        click(list, R.id.rel_menu);
        A1AddPswActivity add = goTo(list, A1AddPswActivity.class);
        type(add, R.id.edt_psw, "135790");
        type(add, R.id.edt_psw2, "135790");
        click(add, R.id.btn_save);
        lock.advertise();
        waitFor("the password added", () -> text(R.string.add_psw_success).equals(toast()));
        // The new password's period on the lock must equal what Util.getTimeS derives from the
        // share's start and end.
        assertEquals(Util.getTimeS(start, end), lock.find("pwd", 1).period);
        click(list, R.id.rel_back);
        // Confirms that both the add and list screens closed before the main screen is used again.
        backTo(main, add, list);

        A1TempPswActivity temp = open(main, R.id.rel_send_psw, A1TempPswActivity.class);
        // Pages 0 and 2 each refuse this user with their own toast. Page 2 is the recurring form
        // used in recurringPasswordHours.
        click(page(temp, 0).findViewById(R.id.btn_create_psw));
        assertEquals(text(R.string.q_big_e), toast());
        click(page(temp, 2).findViewById(R.id.btn_create_psw));
        assertEquals(text(R.string.xs_not_quan), toast());
        // Neither refused attempt left a record on the server.
        assertEquals(0, server.records(server.device(lock.mac).did).size());
    }

    /** A recurring password needs both hours picked, the start before the end. */
    @Test
    public void recurringPasswordHours() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:14");
        A1TempPswActivity temp = open(mainWith(phone), R.id.rel_send_psw, A1TempPswActivity.class);
        View loop = page(temp, 2);

        // The checks run in order: a missing start hour, then a missing end hour, then a start of
        // 18 that is not before an end of 8.
        click(loop.findViewById(R.id.btn_create_psw));
        assertEquals(text(R.string.select_s_time), toast());
        pickHour(loop, R.id.linear_work_time, 18);
        click(loop.findViewById(R.id.btn_create_psw));
        assertEquals(text(R.string.select_e_time), toast());
        pickHour(loop, R.id.linear_end_time, 8);
        click(loop.findViewById(R.id.btn_create_psw));
        assertEquals(text(R.string.e_big_s), toast());
        // Gives any stray request time to reach the server before checking that no record was
        // made.
        settle(300);
        assertEquals(0, server.records(server.device(lock.mac).did).size());
    }

    /** A share needs a well-formed phone of an existing account. */
    @Test
    public void sharingWithAWrongPhone() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:15");
        A1AuthListActivity list = open(mainWith(phone), R.id.rel_go_permission, A1AuthListActivity.class);
        click(list, R.id.rel_auth_add);
        A1AuthAddActivity add = goTo(list, A1AuthAddActivity.class);

        click(add, R.id.btn_save);
        assertEquals(text(R.string.phone_empty), toast());
        // Five digits fail the format check at once, with no wait for the server.
        type(add, R.id.edt_user_phone, "12345");
        click(add, R.id.btn_save);
        assertEquals(text(R.string.user_format_error), toast());
        // A fresh, well-formed phone that has no account, so the refusal comes from the server.
        type(add, R.id.edt_user_phone, newPhone());
        click(add, R.id.btn_save);
        waitFor("the server's answer", () -> text(R.string.account_no).equals(toast()));
        assertTrue(!add.isFinishing());
        // Only the owner's own relation exists for the device, so no share was created.
        assertEquals(1, server.state.rels.stream().filter(x -> x.did.equals(server.device(lock.mac).did)).count());
    }

    /** A transfer needs the new owner's phone and the 6-digit code sent to the owner; a wrong code keeps the lock. */
    @Test
    public void transferWithAWrongCode() {
        String phone = newPhone(), next = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:16");
        // The next owner has an account, so the last attempt fails only on its code.
        server.addAccount(next, "abc123");
        A1SettingActivity set = settings(mainWith(phone));
        click(set, R.id.rel_zysb);
        A1TransferDeviceActivity transfer = goTo(set, A1TransferDeviceActivity.class);

        // The rows are: both fields empty, a real phone with a 5-digit code, and a malformed phone
        // with a 6-digit code.
        String[][] wrong = {{"", "", text(R.string.msg_empty)}, {next, "12345", text(R.string.zysb_code_error)},
                {"abc", "123456", text(R.string.user_format_error)}};
        for (String[] w : wrong) {
            type(transfer, R.id.edt_user, w[0]);
            type(transfer, R.id.edt_psw2, w[1]);
            click(transfer, R.id.btn_register);
            assertEquals(w[2], toast());
        }
        type(transfer, R.id.edt_user, next);
        // Six digits pass the local checks, so this wrong code reaches the server.
        type(transfer, R.id.edt_psw2, "000000");
        click(transfer, R.id.btn_register);
        waitFor("the server's answer", () -> text(R.string.code_fail).equals(toast()));
        // Ownership on the server is unchanged.
        assertEquals(server.state.member(phone).mid, server.device(lock.mac).ownerMid);
        assertTrue(!transfer.isFinishing());
    }

    /** With the lock out of reach a password is not deleted, on the lock or on the server. */
    @Test
    public void deletingAPasswordWithTheLockAway() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:17");
        // Stores the lock's password on the server under this owner with the note Front#135790.
        // The list shows it as Front<135790>.
        bind(server.device(lock.mac).did, server.state.member(phone).mid, "4", lock.add("pwd", "135790", "", "", false)).bindnote = "Front#135790";
        A1PswMangerActivity list = open(mainWith(phone), R.id.rel_user_manager_psw, A1PswMangerActivity.class);
        ListView lv = list.findViewById(R.id.lv_psw);
        waitFor("the password listed", () -> row(lv, R.id.tv_psw, "Front<135790>") != null);

        // Picks the second menu item of that row and confirms. The lock never advertises, so the
        // scan ends with no_scan.
        click(menuItem(lv, R.id.tv_psw, "Front<135790>", 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the lock not found", () -> text(R.string.no_scan).equals(toast()));
        assertEquals(1, server.binds(server.device(lock.mac).did).size());
        assertTrue(row(lv, R.id.tv_psw, "Front<135790>") != null);
        // The lock still holds its single password.
        assertEquals("[pwd#1=135790]", lock.creds.toString());
    }
}
