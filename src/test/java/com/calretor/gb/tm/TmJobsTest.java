/*
 * Drives the TM lock's screens end to end through the app's own activities, checking each outcome
 * three ways: the toast or screen text, the TmLock object's fields, and the server's state. Each
 * test first calls lock(), which registers a new owner account and records its phone and mac in
 * fields. settings() and fromCard() then read those fields to open the main screen and reach a
 * lock screen. Work that needs the lock goes through inReach(lock), called after the tap that
 * starts it. The helpers at the end add rows straight into server.state while holding its monitor,
 * and read views out of lists, pagers and tab strips.
 */
package com.calretor.gb.tm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.p01.P01DevInfoActivity;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.TmLock;
import com.calretor.stub.server.State;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TM lock's jobs, from the app's start (log in, the TM lock selected on the main
 * screen, its screens opened from the card and from the settings button).
 */
public class TmJobsTest extends AppDriver {

    @Test
    public void syncTheLockClock() {
        // lock() must come first, since settings() opens the main screen for the phone it stores.
        TmLock lock = lock();
        TmSettingActivity set = settings();

        click(set, R.id.tm_set_sytime);
        // The lock is put in reach only after the tap, so the clock sync is what meets it; the
        // out-of-reach test below leaves this call out.
        inReach(lock);

        waitFor("the sync", () -> text(R.string.tong_time_success).equals(toast()));
        // A non-empty clock on the lock shows the sync wrote a time, whatever the time was.
        assertTrue(lock.clock.length() > 0);
    }

    @Test
    public void seeDeviceInfo() {
        TmLock lock = lock();
        TmSettingActivity set = settings();

        click(set, R.id.tm_set_devinfo);
        P01DevInfoActivity info = goTo(set, P01DevInfoActivity.class);

        assertEquals(lock.name, textOf(info, R.id.p01_info_ble_name));
        assertEquals(lock.mac, textOf(info, R.id.p01_info_mac));
        // The shown power is checked as a fixed "100%", independent of the lock's name and mac.
        assertEquals("100%", textOf(info, R.id.p01_info_power));
    }

    @Test
    public void updateTheFirmware() {
        TmLock lock = lock();
        byte[] bin = new byte[300];
        // Fills the image with a counting pattern, so a wrong order or offset fails the array
        // compare: the cast wraps, so byte 256 is 0 and byte 299 is 43.
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) i;
        // A release newer than the lock's firmware must be on the server before the settings
        // screen asks, or the offer dialog never comes (see the newest-firmware test).
        server.addFirmware("1", "6951_01000000", "01.02.03.05", "tm-0105.bin", bin);
        TmSettingActivity set = settings();

        click(set, R.id.tm_set_ota);
        inReach(lock);
        waitFor("the offer", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        // Accepting the offer opens the OTA screen, which must show the file name given to
        // addFirmware.
        click(((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        TmOTAActivity ota = goTo(set, TmOTAActivity.class);
        assertEquals("tm-0105.bin", textOf(ota, R.id.ota_name));
        click(ota, R.id.ota_btn);
        // The lock is needed twice: once to find the offer and again for the transfer after the
        // tips dialog is confirmed.
        click(dialog().findViewById(R.id.dialog_tips_ok));
        inReach(lock);

        waitFor("the update", () -> text(R.string.ota_dialog_update_success).equals(textOf(ota, R.id.ota_send_pack)));
        assertArrayEquals(bin, lock.firmwareImage);
        // The server's dsoftver changes after the transfer, so it is awaited rather than asserted
        // at once.
        waitFor("the versions on the server", () -> "01.02.03.05".equals(server.device(lock.mac).dsoftver));
    }

    @Test
    public void resetAndDeleteTheLock() {
        TmLock lock = lock();
        // A stored password gives the reset something to wipe, so the emptiness checks below prove
        // the lock really was cleared.
        lock.add("pwd", "135790", lock.admin, "", false);
        // The did is read before the delete, because the device's relation is gone afterwards and
        // this id is how it is checked.
        String did = server.device(lock.mac).did;
        TmSettingActivity set = settings();

        click(set, R.id.tm_set_del);
        click(dialog().findViewById(R.id.dialog_tips_ok));
        inReach(lock);

        waitFor("the delete", () -> set.isFinishing());
        assertEquals(text(R.string.del_success), toast());
        // Both the admin and every credential go, and the server drops the owner's relation to the
        // device.
        assertTrue(lock.admin.isEmpty() && lock.creds.isEmpty());
        assertNull(server.state.rel(did, server.state.member(phone).mid));
    }

    @Test
    public void addAPassword() {
        TmLock lock = lock();
        // a share made meanwhile is written into the lock before the password
        State.Member ann = server.addAccount(newPhone(), "abc123");
        // The grant is left pending so that adding the password also writes Ann's user into the
        // lock, which the users check confirms.
        pendingGrant(lock.mac, ann.id);
        TmPswMangerActivity list = fromCard(R.id.rel_user_manager_psw, TmPswMangerActivity.class);
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).isShown());

        click(list, R.id.rel_menu);
        TmPswAddActivity add = goTo(list, TmPswAddActivity.class);
        type(add, R.id.add_pwd_ed1, "246810");
        type(add, R.id.add_pwd_ed2, "246810");
        click(add, R.id.add_pwd_save);
        inReach(lock);

        waitFor("the password added", () -> add.isFinishing());
        assertEquals(text(R.string.add_psw_success), toast());
        // The password typed is the one the lock stores, as its first "pwd" credential.
        assertEquals("246810", lock.creds("pwd").get(0).value);
        assertTrue(lock.users.contains(ann.id));
        comeBack(list);
        // comeBack returns to the list, which reloads from the server, so the new row is awaited.
        waitFor("the list", () -> rows(list, R.id.lv_psw, R.id.tv_psw).size() == 1);
        assertTrue(rows(list, R.id.lv_psw, R.id.tv_psw).get(0).contains("<246810>"));
    }

    @Test
    public void renameAndDeleteAPassword() {
        TmLock lock = lock();
        lock.add("pwd", "135790", lock.admin, "", false);
        // The server row matches the credential stored on the lock, so the rename and delete act
        // on a password that both of them hold.
        State.Bind bind = bind(lock, "01", "01", "135790", "Door");
        TmPswMangerActivity list = fromCard(R.id.rel_user_manager_psw, TmPswMangerActivity.class);
        waitFor("the list", () -> rows(list, R.id.lv_psw, R.id.tv_psw).size() == 1);

        // Swipe item 0 renames; the rename goes to the server only, so no inReach is needed before
        // it.
        click(menuItem(list, R.id.lv_psw, 0, 0));
        type(dialog(), R.id.dialog_ed_name_ed, "Gate");
        click(dialog().findViewById(R.id.dialog_ed_name_ok));
        // The check passes only when both the server's bindnote and the list row show the new
        // name.
        waitFor("the new name", () -> "Gate".equals(bind.bindnote) && rows(list, R.id.lv_psw, R.id.tv_psw).get(0).startsWith("Gate"));

        click(menuItem(list, R.id.lv_psw, 0, 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        // Deleting, unlike renaming, needs the lock, so inReach follows the confirm.
        inReach(lock);
        waitFor("the password deleted", () -> text(R.string.del_psw_success).equals(toast()));
        assertTrue(lock.creds.isEmpty());
        assertTrue(server.binds(bind.did).isEmpty());
        assertTrue(list.findViewById(R.id.rel_empty).isShown());
    }

    @Test
    public void addAFingerprint() {
        TmLock lock = lock();
        TmFingerManagerActivity list = fromCard(R.id.rel_user_finger, TmFingerManagerActivity.class);
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).isShown());

        click(list, R.id.rel_menu);
        TmFingerAddActivity add = goTo(list, TmFingerAddActivity.class);
        click(add, R.id.btn_add_finger);
        inReach(lock);

        waitFor("the fingerprint added", () -> add.isFinishing());
        assertEquals(text(R.string.add_finger_success), toast());
        assertEquals(1, lock.creds("finger").size());
        comeBack(list);
        waitFor("the list", () -> rows(list, R.id.lv_finger_manager, R.id.tv_finger_name).size() == 1);
    }

    @Test
    public void renameAndDeleteAFingerprint() {
        TmLock lock = lock();
        // A fingerprint credential carries no value, so both the lock entry and the server row
        // have an empty context.
        lock.add("finger", "", lock.admin, "", false);
        State.Bind bind = bind(lock, "03", "01", "", "Thumb");
        TmFingerManagerActivity list = fromCard(R.id.rel_user_finger, TmFingerManagerActivity.class);
        waitFor("the list", () -> rows(list, R.id.lv_finger_manager, R.id.tv_finger_name).size() == 1);

        click(menuItem(list, R.id.lv_finger_manager, 0, 0));
        type(dialog(), R.id.dialog_ed_name_ed, "Index");
        click(dialog().findViewById(R.id.dialog_ed_name_ok));
        // The fingerprint row shows only the name, so it is compared whole rather than by its
        // start as for passwords.
        waitFor("the new name", () -> "Index".equals(bind.bindnote)
                && "Index".equals(rows(list, R.id.lv_finger_manager, R.id.tv_finger_name).get(0)));

        click(menuItem(list, R.id.lv_finger_manager, 0, 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);
        waitFor("the fingerprint deleted", () -> text(R.string.del_finger_success).equals(toast()));
        assertTrue(lock.creds.isEmpty());
        assertTrue(server.binds(bind.did).isEmpty());
    }

    @Test
    public void getAnInstantTempPassword() {
        lock();
        TmTempPswActivity temp = fromCard(R.id.rel_send_psw, TmTempPswActivity.class);
        // page() finds the pager page holding the field, so the same ids in other pages are not
        // hit.
        View page = page(temp, R.id.tm_temp_mangerpwd_ed);

        ((TextView) page.findViewById(R.id.tm_temp_mangerpwd_ed)).setText("12345678");
        click(page.findViewById(R.id.tm_temp_create));

        waitFor("the password", () -> text(R.string.create_psw_success).equals(toast()));
        // The password just made is the last one added to the server's list.
        State.TempPass made = server.state.tempPasses.get(server.state.tempPasses.size() - 1);
        // The instant page creates dpasstype "1"; the days page creates "2".
        assertEquals("1", made.dpasstype);
        assertEquals(made.dpass, ((TextView) page.findViewById(R.id.tm_temp_pwd)).getText().toString());
    }

    @Test
    public void getATempPasswordForDays() {
        lock();
        TmTempPswActivity temp = fromCard(R.id.rel_send_psw, TmTempPswActivity.class);
        // Tab 1 is the days page, and selecting it lays out its fields before page() looks for
        // them.
        click(tab(temp, R.id.tm_temp_stab, 1));
        View page = page(temp, R.id.tm_temp_now_day);

        ((TextView) page.findViewById(R.id.tm_temp_now_mangerpwd_ed)).setText("12345678");
        ((TextView) page.findViewById(R.id.tm_temp_now_day)).setText("3");
        click(page.findViewById(R.id.tm_temp_now_create));

        waitFor("the password", () -> text(R.string.create_psw_success).equals(toast()));
        State.TempPass made = server.state.tempPasses.get(server.state.tempPasses.size() - 1);
        assertEquals("2", made.dpasstype);
        // The end of the days period is stored at the last second of its final day.
        assertTrue(made.dpassend.endsWith(" 23:59:59"));
        assertEquals(made.dpass, ((TextView) page.findViewById(R.id.tm_temp_pwd)).getText().toString());

        ((TextView) page.findViewById(R.id.tm_temp_now_day)).setText("");   // the SMS keeps the created days
        // tap rather than click, because the app drops a second tap inside the same frame.
        tap(page.findViewById(R.id.rel_send_msg));
        // The SMS is sent by starting an activity whose "msg" extra carries the text.
        assertTrue(shadowOf(temp).getNextStartedActivity().getStringExtra("msg").contains(made.dpassend));
    }

    @Test
    public void seeTheTempPasswordHistory() {
        TmLock lock = lock();
        // An instant password has no start or end, and the history shows only its value for it.
        tempPass(lock, "1", "11112222", "", "");
        tempPass(lock, "2", "33334444", "2024-01-01 00:00:00", "2024-01-03 23:59:59");
        TmTempPswActivity temp = fromCard(R.id.rel_send_psw, TmTempPswActivity.class);

        click(temp, R.id.tm_temp_list);
        TmTempRecordActivity history = goTo(temp, TmTempRecordActivity.class);

        // Entries are the type label and the password, joined by two spaces.
        waitFor("the instant one", () -> allTexts(pageNo(history, R.id.p01_temp_record_vp, 0)).contains(
                text(R.string.temp_pwd_ontime) + "  11112222"));
        click(tab(history, R.id.p01_temp_record_st, 1));
        waitFor("the limited one", () -> allTexts(pageNo(history, R.id.p01_temp_record_vp, 1)).contains(
                text(R.string.temp_pwd_limit) + "  33334444"));
        // A time-limited entry also shows its validity as start and end joined by " -- ".
        assertTrue(allTexts(pageNo(history, R.id.p01_temp_record_vp, 1)).contains(
                text(R.string.temp_pwd_ys) + "  2024-01-01 00:00:00 -- 2024-01-03 23:59:59"));
    }

    @Test
    public void authoriseAUser() {
        TmLock lock = lock();
        // Ann has an account but no relation to the lock yet, so the grant creates one.
        State.Member ann = server.addAccount(newPhone(), "abc123");
        TmAuthListActivity list = fromCard(R.id.rel_go_permission, TmAuthListActivity.class);

        click(list, R.id.rel_auth_add);
        TmAuthAddActivity add = goTo(list, TmAuthAddActivity.class);
        View page = page(add, R.id.auth_add_account);
        ((TextView) page.findViewById(R.id.auth_add_account)).setText(ann.mphone);
        ((TextView) page.findViewById(R.id.auth_add_nick)).setText("Ann");
        click(page.findViewById(R.id.auth_add_commit));
        // Committing replaces the add screen with the detail screen, which shows nickname and
        // phone joined by "/".
        TmAuthDetailActivity detail = next(add, TmAuthDetailActivity.class);

        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        String did = server.device(lock.mac).did;
        State.Rel share = server.state.rel(did, ann.mid);
        assertEquals("1", share.dsharetype);
        // Besides the relation, the server queues a pending write of Ann's user id for the lock.
        assertTrue(server.state.pending.stream().anyMatch(x -> x.did.equals(did) && x.mdnum.equals(ann.id)));
        comeBack(list);
        waitFor("the list", () -> allTexts(list.findViewById(R.id.tm_lv_has_authorize)).contains("Ann/" + ann.mphone));
    }

    @Test
    public void seeEditAndDeleteAnAuthorisation() {
        TmLock lock = lock();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        // share() gives Ann every right, card included, so toggling the card switch turns it off.
        State.Rel share = share(lock, ann);
        TmAuthListActivity list = fromCard(R.id.rel_go_permission, TmAuthListActivity.class);
        waitFor("the list", () -> allTexts(list.findViewById(R.id.tm_lv_has_authorize)).contains("Ann/" + ann.mphone));

        // Opening the first row works because Ann's grant is the only one for this lock.
        click(row(list.findViewById(R.id.tm_lv_has_authorize), 0));
        TmAuthDetailActivity detail = goTo(list, TmAuthDetailActivity.class);
        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        tap(detail.findViewById(R.id.p01_auth_ed_card_switch));
        click(detail, R.id.p01_auth_ed_commit);
        waitFor("the edit", () -> text(R.string.change_msg_success).equals(toast()));
        // The edit is checked in the relation's right list, where card changes from 1 to 0.
        assertTrue(share.dsharefunction.contains("\"card\":0"));

        click(detail, R.id.p01_auth_ed_del);
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the delete", () -> detail.isFinishing());
        assertEquals(text(R.string.auth_ed_del_success), toast());
        assertNull(server.state.rel(share.did, ann.mid));
        // Deleting the grant queues a pending entry for the device with mdtype "FF", matching the
        // pending grant that adding one creates.
        assertTrue(server.state.pending.stream().anyMatch(x -> x.did.equals(share.did) && "FF".equals(x.mdtype)));
    }

    @Test
    public void readUploadAndBrowseRecords() {
        TmLock lock = lock();
        // A record from one minute before now, so it is not rejected as lying in the future (see
        // the last test).
        lock.records.add(new FakeLock.Record(TmLock.OPEN_BY_APP, 1, System.currentTimeMillis() - 60000, lock.admin));
        MainActivity main = mainWith(phone);
        // The card's log button is on the first child of the main list, the only lock card.
        click(main.pageRv.getChildAt(0).findViewById(R.id.rel_go_log));
        TmRecordActivity records = goTo(main, TmRecordActivity.class);

        click(records, R.id.rel_refresh);
        inReach(lock);

        waitFor("the record listed", () -> allTexts(records.findViewById(R.id.p01_record_rv)).contains("APP " + text(R.string.unlock)));
        String did = server.device(lock.mac).did;
        // The app open made on the lock reaches the server as log type "04" and is listed as "APP"
        // plus the unlock text.
        assertEquals("04", server.logs(did).get(0).dopentype);

        // The upload clears the lock, so a second Refresh uploads and lists nothing twice.
        waitFor("the lock's records cleared", () -> lock.records.isEmpty());
        click(records, R.id.rel_refresh);     // the lock is still known: no scan
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) ((RecyclerView) records.findViewById(R.id.p01_record_rv)).getAdapter();
        waitFor("the list again", () -> shown.getData().size() > 0);
        // Still one log, so the second refresh did not upload the same record twice.
        assertEquals(1, server.logs(did).size());
        click(records, R.id.p01_record_open_type_rl);
        // The open-type filter is a popup window; its APP choice keeps only app opens, and the
        // single row stays.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_p01_log_app_ll));
        assertEquals(1, shown.getData().size());

        click(records, R.id.rel_back);          // a closed screen no longer takes the lock's broadcasts
        backTo(main, records);
        // The toast is reset so that any toast seen afterwards can only come from the broadcast.
        ShadowToast.reset();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TmcMsgHandle.getRecordTimeOutAction));
        // settle gives a receiver that is wrongly still registered time to react before the check.
        settle(100);
        assertNull(toast());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void settingsSayWhenTheLockIsOutOfReachOrTheFirmwareIsNewest() {
        TmLock lock = lock();
        TmSettingActivity set = settings();

        // Without inReach the scan gets no answer, the no_scan toast shows, and the clock stays
        // unset.
        click(set, R.id.tm_set_sytime);      // the lock does not answer the scan
        waitFor("not found", () -> text(R.string.no_scan).equals(toast()));
        assertTrue(lock.clock.isEmpty());

        click(set, R.id.tm_set_ota);
        inReach(lock);
        // No firmware was added to the server here, so the check reports no update needed.
        waitFor("no update", () -> text(R.string.ota_no_need_update).equals(toast()));
    }

    @Test
    public void aSharedUserGetsOnlyWhatTheGrantAllows() {
        TmLock lock = lock();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        share(lock, ann);
        // The password's server row is given to Ann's member id, so her list holds exactly this
        // one.
        bind(lock, "01", "01", "135790", "Mine").mid = ann.mid;
        // The main screen is opened as Ann, the shared user, not as the owner.
        MainActivity main = mainWith(ann.mphone);

        click(main.pageRv.getChildAt(0).findViewById(R.id.rel_go_permission));
        // The permissions screen is refused even though share() grants every right, adminuser
        // included.
        assertEquals(text(R.string.qx_error), toast());

        click(main, R.id.rel_setting);
        TmSettingActivity set = goTo(main, TmSettingActivity.class);
        // Delete and OTA are hidden in her settings rather than refused on tap.
        assertEquals(View.GONE, set.findViewById(R.id.tm_set_del).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.tm_set_ota).getVisibility());

        comeBack(main);
        click(main.pageRv.getChildAt(0).findViewById(R.id.rel_user_manager_psw));
        TmPswMangerActivity list = goTo(main, TmPswMangerActivity.class);
        waitFor("her one password", () -> rows(list, R.id.lv_psw, R.id.tv_psw).size() == 1);
        click(list, R.id.rel_menu);
        assertEquals(text(R.string.add_zmk_limit_pwd), toast());
        // The refused add leaves no activity started, so the add screen never opens.
        assertNull(shadowOf(list).peekNextStartedActivity());
    }

    @Test
    public void aPasswordMustBeWellFormedAndNewToTheLock() {
        TmLock lock = lock();
        // The lock already holds 246810, so trying to add it again must fail at the lock.
        lock.add("pwd", "246810", lock.admin, "", false);
        TmPswMangerActivity list = fromCard(R.id.rel_user_manager_psw, TmPswMangerActivity.class);
        click(list, R.id.rel_menu);
        TmPswAddActivity add = goTo(list, TmPswAddActivity.class);

        // The checks run in this order: empty fields, then five digits refused, then two entries
        // that differ.
        click(add, R.id.add_pwd_save);
        assertEquals(text(R.string.msg_empty), toast());
        type(add, R.id.add_pwd_ed1, "12345");
        type(add, R.id.add_pwd_ed2, "12345");
        click(add, R.id.add_pwd_save);
        assertEquals(text(R.string.psw_not_rights), toast());
        type(add, R.id.add_pwd_ed2, "246811");
        type(add, R.id.add_pwd_ed1, "246810");
        click(add, R.id.add_pwd_save);
        assertEquals(text(R.string.psw_not_same), toast());

        // Now both entries match and are well formed, so only the lock can refuse it; the lock's
        // one credential and the server's empty binds show nothing was added.
        type(add, R.id.add_pwd_ed2, "246810");
        click(add, R.id.add_pwd_save);
        inReach(lock);
        waitFor("the lock refusing it", () -> text(R.string.add_psw_fail).equals(toast()));
        assertEquals(1, lock.creds.size());
        assertTrue(server.binds(server.device(lock.mac).did).isEmpty());
    }

    @Test
    public void aPasswordTheServerRefusesIsTakenOffTheLockAgain() {
        TmLock lock = lock();
        TmPswMangerActivity list = fromCard(R.id.rel_user_manager_psw, TmPswMangerActivity.class);
        click(list, R.id.rel_menu);
        TmPswAddActivity add = goTo(list, TmPswAddActivity.class);
        // The did is read before the relations are removed, for the checks at the end.
        String did = server.device(lock.mac).did;
        // server.state is changed under its own monitor, as the helpers below do for every write.
        synchronized (server.state) {        // meanwhile the lock was deleted on another phone
            server.state.rels.removeIf(x -> x.did.equals(did));
        }

        type(add, R.id.add_pwd_ed1, "246810");
        type(add, R.id.add_pwd_ed2, "246810");
        click(add, R.id.add_pwd_save);
        inReach(lock);

        waitFor("the refusal", () -> text(R.string.add_psw_fail).equals(toast()));
        // The lock gets two commands: adding the password, then taking it off after the server
        // refuses it.
        waitFor("the password taken off the lock", () -> lock.creds.isEmpty() && lock.received.size() == 2);
        assertTrue(server.binds(did).isEmpty());
    }

    @Test
    public void tempPasswordsNeedTheAdminPasswordAndADayCount() {
        lock();
        TmTempPswActivity temp = fromCard(R.id.rel_send_psw, TmTempPswActivity.class);
        View now = page(temp, R.id.tm_temp_mangerpwd_ed);

        // tap spaces each refused tap apart, so the next tap is not dropped within the same frame.
        tap(now.findViewById(R.id.tm_temp_create));
        assertEquals(text(R.string.tm_tmp_create_tips), toast());
        ((TextView) now.findViewById(R.id.tm_temp_mangerpwd_ed)).setText("12345");
        tap(now.findViewById(R.id.tm_temp_create));
        assertEquals(text(R.string.tm_tmp_create_tips1), toast());

        click(tab(temp, R.id.tm_temp_stab, 1));
        View days = page(temp, R.id.tm_temp_now_day);
        ((TextView) days.findViewById(R.id.tm_temp_now_mangerpwd_ed)).setText("12345678");
        tap(days.findViewById(R.id.tm_temp_now_create));
        assertEquals(text(R.string.tm_tmp_day_tips), toast());
        ((TextView) days.findViewById(R.id.tm_temp_now_day)).setText("366");
        tap(days.findViewById(R.id.tm_temp_now_create));
        assertEquals(text(R.string.tm_tmp_day_tips1), toast());
        // The check uses the mac field that lock() set, since lock()'s return value is not kept
        // here.
        assertTrue(server.state.tempPasses.stream().noneMatch(t -> t.did.equals(server.device(mac).did)));
    }

    @Test
    public void aGrantNeedsAKnownAccount() {
        lock();
        TmAuthListActivity list = fromCard(R.id.rel_go_permission, TmAuthListActivity.class);
        click(list, R.id.rel_auth_add);
        TmAuthAddActivity add = goTo(list, TmAuthAddActivity.class);
        View page = page(add, R.id.auth_add_account);

        tap(page.findViewById(R.id.auth_add_commit));
        assertEquals(text(R.string.phone_empty), toast());
        ((TextView) page.findViewById(R.id.auth_add_account)).setText(newPhone());   // no account
        click(page.findViewById(R.id.auth_add_commit));

        waitFor("the refusal", () -> text(R.string.add_auth_fail).equals(toast()));
        assertNull(shadowOf(add).peekNextStartedActivity());
        // Only the owner's relation stays; a relation with a parent member would be a grant.
        assertTrue(server.state.rels.stream().noneMatch(x -> x.did.equals(server.device(mac).did) && !x.dparentmid.isEmpty()));
    }

    @Test
    public void recordsWithATimeAheadOfNowAreNotUploaded() {
        TmLock lock = lock();
        // One day (86,400,000 ms) ahead of now.
        lock.records.add(new FakeLock.Record(TmLock.OPEN_BY_APP, 1, System.currentTimeMillis() + 86400000L, lock.admin));
        TmRecordActivity records = fromCard(R.id.rel_go_log, TmRecordActivity.class);

        click(records, R.id.rel_refresh);
        inReach(lock);

        // The lock is cleared even though the record is not uploaded, so the server's logs stay
        // empty.
        waitFor("the lock's records cleared", () -> lock.records.isEmpty());
        assertTrue(server.logs(server.device(lock.mac).did).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static int macs;
    /**
     * Set by lock() and read by settings(), fromCard() and tests that look the device up by mac.
     */
    private String phone, mac;

    /** A TM lock in reach, owned by a new account. */
    private TmLock lock() {
        phone = newPhone();
        // macs is static, so it counts across all test instances of the run and each lock gets a
        // new last byte: the third call gives "AA:BB:CC:13:00:03".
        mac = String.format("AA:BB:CC:13:00:%02X", ++macs);
        return ownedLock(phone, 41, mac);
    }

    private TmSettingActivity settings() {
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_setting);
        return goTo(main, TmSettingActivity.class);
    }

    private <T extends Activity> T fromCard(int button, Class<T> screen) {
        MainActivity main = mainWith(phone);
        // Child 0 of pageRv is the lock's card, the account's only device.
        click(main.pageRv.getChildAt(0).findViewById(button));
        return goTo(main, screen);
    }

    /** A tap; the user's next tap comes a moment later (the app drops taps within one frame). */
    private static void tap(View v) {
        click(v);
        settle(100);
    }

    /** A credential the lock holds in that slot, as the server lists it. */
    private static State.Bind bind(TmLock lock, String bindtype, String bindnum, String context, String note) {
        // The device is read before the monitor is taken; the owner's mid and did come from it.
        State.Device d = server.device(lock.mac);
        synchronized (server.state) {
            State.Bind b = new State.Bind();
            // Ids follow the list size, so with two binds stored the new one gets 1300002; the
            // same scheme numbers the grants and temp passwords below.
            b.id = 1300000 + server.state.binds.size();
            b.did = d.did;
            // The row belongs to the owner; a test that needs another holder sets mid afterwards,
            // as the shared-user test does.
            b.mid = d.ownerMid;
            b.mdnum = "00";
            b.bindtype = bindtype;
            b.bindnum = bindnum;
            b.bindcontext = context;
            b.bindnote = note;
            b.bindaddtime = "2024-01-02 03:04:05";
            server.state.binds.add(b);
            return b;
        }
    }

    /** A grant of the lock to the account, time-limited, with every right, as the owner made it. */
    private static State.Rel share(TmLock lock, State.Member to) {
        State.Device d = server.device(lock.mac);
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            x.id = 1300000 + server.state.rels.size();
            x.did = d.did;
            x.mid = to.mid;
            x.mcode = to.mcode;
            x.mdrole = 4;
            x.mdnum = to.id;
            x.dusrtype = 2;
            x.dparentmid = d.ownerMid;
            // The nickname is "Ann" for any account, which the tests match as "Ann/" plus the
            // phone.
            x.mrename = "Ann";
            x.dsharetype = "1";
            x.dsharetime = "2024-01-01 10:00:00";
            x.dstarttime = "2024-01-01 10:00:00";
            x.dendtime = "2034-01-01 10:00:00";
            // All five rights are 1; the edit test checks that card drops to 0.
            x.dsharefunction = "{\"temppass\":1,\"finger\":1,\"pass\":1,\"card\":1,\"adminuser\":1}";
            server.state.rels.add(x);
            return x;
        }
    }

    /**
     * Adds a temp password to the server's history for the lock's owner, with start and end left
     * empty for the instant type.
     */
    private static void tempPass(TmLock lock, String type, String pass, String start, String end) {
        synchronized (server.state) {
            State.TempPass t = new State.TempPass();
            t.id = 1300000 + server.state.tempPasses.size();
            t.did = server.device(lock.mac).did;
            t.mid = server.device(lock.mac).ownerMid;
            t.dpasstype = type;
            t.dpass = pass;
            t.dpassstart = start;
            t.dpassend = end;
            t.daddtime = "2024-01-01 08:00:00";
            server.state.tempPasses.add(t);
        }
    }

    /** The tab of a tab strip. */
    private static View tab(Activity screen, int tabsId, int i) {
        // The strip's first child holds the tabs in order; e.g. index 1 is the second tab.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(tabsId)).getChildAt(0)).getChildAt(i);
    }

    /** The pager page (fragment view) holding the view with that id, once it is laid out. */
    private static View page(Activity screen, int id) {
        waitFor("the page", () -> screen.findViewById(id) != null);
        View v = screen.findViewById(id);
        while (!(v.getParent() instanceof android.support.v4.view.ViewPager)) v = (View) v.getParent();
        return v;
    }

    /** Page i of the pager (the fragment views are in the order of the tabs). */
    private static View pageNo(Activity screen, int pagerId, int i) {
        android.support.v4.view.ViewPager vp = screen.findViewById(pagerId);
        // Waits until at least i + 1 pages are attached to the pager.
        waitFor("the pages", () -> vp.getChildCount() > i);
        // The fragment comes from the adapter's item i, and its view is what is returned.
        android.support.v4.app.Fragment f = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(i);
        return f.getView();
    }

    /** Row i of a list. */
    private static View row(View list, int i) {
        // Waits until the list has laid out at least i + 1 rows.
        waitFor("the row", () -> ((ViewGroup) list).getChildCount() > i);
        return ((ViewGroup) list).getChildAt(i);
    }

    /** Every text shown under the view. */
    private static List<String> allTexts(View v) {
        List<String> l = new java.util.ArrayList<>();
        // Collects the texts depth first, parent before children; EditTexts and Buttons count,
        // since they are TextViews.
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(allTexts(((ViewGroup) v).getChildAt(i)));
        }
        return l;
    }

    /**
     * Sets the text on a dialog's field directly, with no key events.
     */
    private static void type(android.app.Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** The texts (view textId) of the list's rows. */
    private static List<String> rows(Activity screen, int listId, int textId) {
        ListView lv = screen.findViewById(listId);
        // Reads only the rows laid out as children of the ListView, not every item in its adapter.
        String[] texts = new String[lv.getChildCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((TextView) lv.getChildAt(i).findViewById(textId)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /** The row's swipe menu item: 0 rename, 1 delete. */
    private static View menuItem(Activity screen, int listId, int row, int index) {
        ViewGroup r = (ViewGroup) ((ListView) screen.findViewById(listId)).getChildAt(row);
        // The last two children of a row are its menu items: a row of 5 children gives child 3 for
        // index 0 and child 4 for index 1.
        return r.getChildAt(r.getChildCount() - 2 + index);
    }
}
