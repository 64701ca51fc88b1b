/*
 * Drives the app's Box screens end to end in Robolectric and checks what lands on two sides: the
 * stub lock's switches, credentials, records and firmware, and the stub server's device, bind and
 * share rows. Each test follows the same pattern. It makes a fresh phone account and an owned
 * lock. It sets any bind or share rows straight into server.state. It walks from the main screen
 * to one Box screen by taps. Where the job needs the lock, it brings the lock into reach only
 * after the tap, then polls with waitFor until both the lock and the server agree. The helpers at
 * the end type on the app's keypad, find list rows and swipe-menu items, and write server rows
 * under the state's monitor.
 */
package com.calretor.gb.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.stub.lock.BoxLock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.server.State;
import com.calretor.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Box (safe) jobs: from the app's start, the Box selected on the main screen, its screens opened from
 * the card or the settings button, against the stub server and the Box stand-in lock.
 */
public class BoxJobsTest extends AppDriver {

    // ---------------------------------------------------------------- settings

    @Test
    public void silentMode() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:01");
        BoxSettingActivity set = settings(phone);

        // The tap comes before inReach, so the app has to start the job while the lock is still
        // out of reach and finish it once the lock shows up.
        click(set, R.id.box_set_silent);
        inReach(lock);

        // Both sides are checked in one condition: "01" is the lock's on value for the switch and
        // dmute 1 is the server's copy, so a job that stops after the lock part keeps the wait
        // going.
        waitFor("the lock silent and the server told", () -> "01".equals(lock.switches.get("silence"))
                && server.device(lock.mac).dmute == 1);
        assertEquals(text(R.string.set_success), toast());
        // The switch image only flips to the open picture after success; the ordinary-user test
        // checks it stays on switch_close when the server refuses.
        assertEquals(R.mipmap.switch_open, image(set, R.id.box_set_silent_img));
    }

    @Test
    public void keepOpen() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:07");
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_keep_open);
        inReach(lock);

        // The same two-sided check as silentMode, here on the lock's keepOpen switch and the
        // server's dnormalopen.
        waitFor("the lock kept open and the server told", () -> "01".equals(lock.switches.get("keepOpen"))
                && server.device(lock.mac).dnormalopen == 1);
        assertEquals(text(R.string.set_success), toast());
    }

    @Test
    public void lightTime() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:02");
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_light);
        inReach(lock);
        // Turning the light switch on sends a default of 30 s, and the server's dlockswitch holds
        // the same number, so the slider test below starts from 30.
        waitFor("the light on for 30 s", () -> "30".equals(lock.switches.get("lightTime"))
                && server.device(lock.mac).dlockswitch == 30);
        SeekBar bar = set.findViewById(R.id.setting_box_light_sb);
        // The listener is taken from the shadow because setProgress alone does not count as a user
        // drag; start, set, stop replay one drag, and stop is what sends the new time.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(12);
        drag.onStopTrackingTouch(bar);

        waitFor("the light time 12 s", () -> "12".equals(lock.switches.get("lightTime"))
                && server.device(lock.mac).dlockswitch == 12);
        // The label shows the seconds with a trailing "s", so progress 12 reads "12s".
        assertEquals("12s", textOf(set, R.id.box_set_light_time));
    }

    @Test
    public void syncTime() throws Exception {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:03");
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_sytime);
        inReach(lock);

        waitFor("the time synced", () -> text(R.string.tong_time_success).equals(toast()));
        // The lock keeps its clock as text in this pattern, so it is parsed back to milliseconds
        // for the comparison.
        long clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lock.clock).getTime();
        // 120000 ms is two minutes of slack between the phone clock written to the lock and the
        // test's own clock.
        assertTrue(lock.clock, Math.abs(System.currentTimeMillis() - clock) < 120000);
    }

    @Test
    public void clearSubPasswordsFingerprintsAndCards() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:04");
        // Two bound sub-credentials (a password of type "4" and a fingerprint of type "3") are
        // made on the lock and on the server. The third credential is added with the last flag
        // true and is not bound, and it is the only one expected to survive the clear.
        bind(lock, phone, "4", lock.add("pwd", "2468", "", "", false).slot, "2468");
        bind(lock, phone, "3", lock.add("finger", "", "", "", false).slot, "Fingerprint01");
        FakeLock.Cred own = lock.add("pwd", "1357", "", "", true);
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_clean_pwd);
        inReach(lock);

        waitFor("cleared", () -> text(R.string.clean_complite).equals(toast()));
        // After the clear the lock's list must equal exactly the one surviving credential, in
        // order and count.
        assertEquals(Arrays.asList(own), lock.creds);
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    @Test
    public void firmwareUpdate() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:06");
        lock.hardVersion = "16";
        // The bytes count up and wrap every 256 (index 255 is -1, index 256 is 0 again), so a
        // dropped, doubled or reordered chunk of the 3000 bytes breaks assertArrayEquals.
        byte[] bin = new byte[3000];
        for (int i = 0; i < bin.length; i++) bin[i] = (byte) i;
        // The lock's hardVersion "16" matches the "A5_16" entry, and that entry's version 1.0.1 is
        // the newer firmware the app is expected to offer.
        server.addFirmware("2", "A5_16", "1.0.1", "box-101.bin", bin);
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_update_hard);
        inReach(lock);
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the offer's positive button is what starts the OTA screen that next() picks
        // up.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Box8421OTAActivity ota = next(set, Box8421OTAActivity.class);
        assertEquals("box-101.bin", textOf(ota, R.id.ota_name));
        click(ota, R.id.ota_btn);

        // The dialog's message is compared, not just its presence, because the update offer was
        // also an AlertDialog and would already satisfy a null check.
        waitFor("the update done", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text(R.string.ota_dialog_update_success).equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertArrayEquals(bin, lock.firmwareImage);
    }

    @Test
    public void deleteTheBox() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:05");
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_del);
        // rel_check_cancel is the button in the confirm dialog that goes ahead with the action;
        // the same id confirms deletes, freezes and revokes below.
        click(dialog().findViewById(R.id.rel_check_cancel));

        waitFor("deleted", () -> text(R.string.del_success).equals(toast()));
        // A deleted Box keeps its server device row but loses its owner, so ownerMid goes back to
        // null.
        assertEquals(null, server.device(lock.mac).ownerMid);
        assertTrue(set.isFinishing());
    }

    // ---------------------------------------------------------------- passwords

    @Test
    public void addPasswordWithTheKeypad() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:11");
        MainActivity main = mainWith(phone);
        // open() starts the list from the main screen's Box card, and rel_menu on the list leads
        // to the add screen.
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);
        click(list, R.id.rel_menu);
        BoxPasswordAddActivity add = goTo(list, BoxPasswordAddActivity.class);

        // Both fields are filled through the app's own keypad, not setText, so the keypad's input
        // path is covered.
        keypad(add, R.id.box_add_pwd_ed1, "2580");
        keypad(add, R.id.box_add_pwd_ed2, "2580");
        click(add, R.id.box_add_pwd_save);
        inReach(lock);

        waitFor("the password added", () -> text(R.string.add_psw_success).equals(toast()));
        FakeLock.Cred c = lock.creds.get(0);
        // An owner's password has an empty period, meaning no time limit on the lock.
        assertEquals(Arrays.asList("2580", ""), Arrays.asList(c.value, c.period));
        State.Bind b = server.binds(did(lock)).get(0);
        // The server bind keeps type "4" for a password, the code itself as bindnote, and the
        // lock's slot as two hex digits, so slot 1 is stored as "01" and slot 17 as "11".
        assertEquals(Arrays.asList("4", "2580", String.format("%02x", c.slot)), Arrays.asList(b.bindtype, b.bindnote, b.bindnum));
        // comeBack returns to the list, which only shows the new password once it reloads.
        comeBack(list);
        waitFor("the password listed", () -> ((ListView) list.findViewById(R.id.box_pwd_manger_swlv)).getCount() == 1);
    }

    @Test
    public void addPasswordWithTheShareTimes() {
        String owner = newPhone(), phone = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:14");
        server.addAccount(phone, "abc123");
        State.Rel share = share(lock, owner, phone, 2);
        // A share of type "1" with start and end times is a time-limited share, and the password
        // added by this user inherits those limits.
        share.dsharetype = "1";
        share.dstarttime = "2026-01-01 08:00:00";
        share.dendtime = "2030-06-30 18:00:00";
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);
        click(list, R.id.rel_menu);
        BoxPasswordAddActivity add = goTo(list, BoxPasswordAddActivity.class);

        keypad(add, R.id.box_add_pwd_ed1, "97531");
        keypad(add, R.id.box_add_pwd_ed2, "97531");
        click(add, R.id.box_add_pwd_save);
        inReach(lock);

        waitFor("the password added", () -> text(R.string.add_psw_success).equals(toast()));
        // The period packs the start and then the end as two-digit year, month, day and hour,
        // taken from the share's dstarttime and dendtime (minutes and seconds dropped), giving 16
        // digits.
        assertEquals(Arrays.asList("97531", "2601010830063018"), Arrays.asList(lock.creds.get(0).value, lock.creds.get(0).period));
        // The bind is filed under the sharing user's member id, not the owner's.
        assertEquals(share.mid, server.binds(did(lock)).get(0).mid);
    }

    @Test
    public void syncThePasswordsStoredInTheLock() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:15");
        // The password exists only on the lock, added with the last flag true and with no server
        // bind, so opening the list with the lock in reach must upload it.
        lock.add("pwd", "1357", "", "", true);
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);
        inReach(lock);

        waitFor("the lock's password on the server", () -> server.binds(did(lock)).size() == 1);
        State.Bind b = server.binds(did(lock)).get(0);
        // The lock's first credential sits in slot 1, which comes out as bindnum "01".
        assertEquals(Arrays.asList("4", "1357", "01"), Arrays.asList(b.bindtype, b.bindnote, b.bindnum));
        waitFor("the password listed", () -> ((ListView) list.findViewById(R.id.box_pwd_manger_swlv)).getCount() == 1);
    }

    @Test
    public void renamePassword() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:12");
        bind(lock, phone, "4", lock.add("pwd", "2580", "", "", false).slot, "2580");
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);

        // Item 1 of the swipe menu opens the rename dialog, whose text field is filled directly
        // before OK.
        click(menuItem(list.findViewById(R.id.box_pwd_manger_swlv), 1));
        ((EditText) dialog().findViewById(R.id.dialog_ed_name_ed)).setText("Door");
        click(dialog().findViewById(R.id.dialog_ed_name_ok));

        // A renamed password is stored as the new name, a "#", then the code, so "Door" on code
        // 2580 becomes "Door#2580".
        waitFor("the new name", () -> "Door#2580".equals(server.binds(did(lock)).get(0).bindnote));
        // The list redraws after the server answers, so a short settle lets the row's text catch
        // up.
        settle(100);
        assertEquals("Door#2580", textOf(row(list.findViewById(R.id.box_pwd_manger_swlv)), R.id.tv_psw));
    }

    @Test
    public void deletePassword() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:13");
        bind(lock, phone, "4", lock.add("pwd", "2580", "", "", false).slot, "2580");
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);

        // Item 2 of the swipe menu is delete; the lock is brought in reach only after the confirm.
        click(menuItem(list.findViewById(R.id.box_pwd_manger_swlv), 2));
        click(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);

        // Deleting has to remove the credential from the lock and the bind from the server before
        // the wait ends.
        waitFor("the password deleted", () -> lock.creds.isEmpty() && server.binds(did(lock)).isEmpty());
        // An empty password list shows its empty_ll view instead of rows.
        waitFor("the empty list", () -> list.findViewById(R.id.empty_ll).isShown());
    }

    // ---------------------------------------------------------------- fingerprints

    @Test
    public void addFingerprint() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:21");
        MainActivity main = mainWith(phone);
        BoxFingerManagerActivity list = open(main, R.id.rel_user_finger, BoxFingerManagerActivity.class);
        click(list, R.id.rel_menu);
        BoxFingerAddActivity add = goTo(list, BoxFingerAddActivity.class);

        click(add, R.id.btn_add_finger);
        inReach(lock);

        waitFor("the fingerprint added", () -> text(R.string.add_finger_success).equals(toast()));
        assertEquals("finger", lock.creds.get(0).kind);
        // A new fingerprint is named on the server with a two-digit counter, "Fingerprint01" for
        // the first.
        assertEquals("Fingerprint01", server.binds(did(lock)).get(0).bindnote);
        comeBack(list);
        waitFor("the fingerprint listed", () -> ((ListView) list.findViewById(R.id.lv_finger_manager)).getCount() == 1);
        // The list shows the same fingerprint without the leading zero, "Fingerprint1", so the
        // display name differs from bindnote.
        assertEquals("Fingerprint1", textOf(row(list.findViewById(R.id.lv_finger_manager)), R.id.tv_finger_name));
    }

    @Test
    public void syncFingerprintsFromTheLock() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:24");
        lock.add("finger", "", "", "", true);
        MainActivity main = mainWith(phone);
        BoxFingerManagerActivity list = open(main, R.id.rel_user_finger, BoxFingerManagerActivity.class);
        inReach(lock);

        waitFor("the lock's fingerprint on the server", () -> server.binds(did(lock)).size() == 1);
        State.Bind b = server.binds(did(lock)).get(0);
        // A fingerprint bind has type "3"; the name and the slot "01" follow the same rules as an
        // added one.
        assertEquals(Arrays.asList("3", "Fingerprint01", "01"), Arrays.asList(b.bindtype, b.bindnote, b.bindnum));
        assertEquals("Fingerprint1", textOf(row(list.findViewById(R.id.lv_finger_manager)), R.id.tv_finger_name));
    }

    @Test
    public void renameFingerprint() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:22");
        bind(lock, phone, "3", lock.add("finger", "", "", "", false).slot, "Fingerprint01");
        MainActivity main = mainWith(phone);
        BoxFingerManagerActivity list = open(main, R.id.rel_user_finger, BoxFingerManagerActivity.class);

        click(menuItem(list.findViewById(R.id.lv_finger_manager), 1));
        ((EditText) dialog().findViewById(R.id.dialog_ed_name_ed)).setText("Thumb");
        click(dialog().findViewById(R.id.dialog_ed_name_ok));

        // Unlike passwords, a fingerprint rename stores the plain new name with no "#" suffix.
        waitFor("the new name", () -> "Thumb".equals(server.binds(did(lock)).get(0).bindnote));
        settle(100);
        assertEquals("Thumb", textOf(row(list.findViewById(R.id.lv_finger_manager)), R.id.tv_finger_name));
    }

    @Test
    public void deleteFingerprint() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:23");
        bind(lock, phone, "3", lock.add("finger", "", "", "", false).slot, "Fingerprint01");
        MainActivity main = mainWith(phone);
        BoxFingerManagerActivity list = open(main, R.id.rel_user_finger, BoxFingerManagerActivity.class);

        click(menuItem(list.findViewById(R.id.lv_finger_manager), 2));
        click(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);

        waitFor("the fingerprint deleted", () -> lock.creds.isEmpty() && server.binds(did(lock)).isEmpty());
        // The fingerprint list uses rel_empty for its empty view, not empty_ll as the password
        // list does.
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).isShown());
    }

    // ---------------------------------------------------------------- shares

    @Test
    public void shareWithAContact() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:31");
        server.addAccount(friend, "abc123");
        Contacts.phone = friend;
        // Registering the Contacts provider under the contacts authority lets the app's query for
        // the picked URI resolve inside the test.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        waitFor("no shares yet", () -> list.findViewById(R.id.rel_empty).isShown());
        click(list, R.id.rel_auth_add);
        BoxAuthAddActivity add = goTo(list, BoxAuthAddActivity.class);

        click(add, R.id.rel_show_phone);
        // The started intent is a pick from the contacts app; receiveResult hands back a content
        // URI as if a contact had been chosen.
        Intent pick = shadowOf(add).getNextStartedActivity();   // the contacts app
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        // Start and end are read off the screen before saving because they are filled by default,
        // and the server row must carry those same strings.
        String start = textOf(add, R.id.tv_start_time), end = textOf(add, R.id.tv_end_time);
        click(add, R.id.btn_save);

        BoxAuthDetailReturnActivity detail = next(add, BoxAuthDetailReturnActivity.class);
        State.Rel x = server.state.rel(did(lock), server.state.member(friend).mid);
        // A share made this way is stored with mdrole 2, share type "1" (time-limited), the
        // screen's times and the contact's name, "Ann", as mrename.
        assertEquals(Arrays.asList(2, "1", start, end, "Ann"), Arrays.asList(x.mdrole, x.dsharetype, x.dstarttime, x.dendtime, x.mrename));
        // The detail screen shows the receiver as name, slash, phone.
        assertEquals("Ann/" + friend, textOf(detail, R.id.tv_receive_phone));
        assertEquals(end, textOf(detail, R.id.tv_end_time));
    }

    @Test
    public void shareWithAPhoneForGoodThenFreezeIt() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:36");
        server.addAccount(friend, "abc123");
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        click(list, R.id.rel_auth_add);
        BoxAuthAddActivity add = goTo(list, BoxAuthAddActivity.class);

        type(add, R.id.edt_user_phone, friend);
        click(add, R.id.rel_share_type);
        // The same rel_yj option is picked in both the share-type dialog and the permission-type
        // dialog.
        click(dialog().findViewById(R.id.rel_yj));
        click(add, R.id.linear_add_type);
        click(dialog().findViewById(R.id.rel_yj));
        click(add, R.id.btn_save);
        BoxAuthDetailReturnActivity detail = next(add, BoxAuthDetailReturnActivity.class);
        State.Rel x = server.state.rel(did(lock), server.state.member(friend).mid);
        // With those choices the row gets mdrole 0, share type "0" (no time limit) and dauthflag
        // "0" (not frozen).
        assertEquals(Arrays.asList(0, "0", "0"), Arrays.asList(x.mdrole, x.dsharetype, x.dauthflag));
        click(detail, R.id.btn_ice);
        click(dialog().findViewById(R.id.rel_check_cancel));

        // Freezing sets dauthflag to "1" and closes the detail screen; x is the live server row,
        // so the lambda sees the change.
        waitFor("the share frozen", () -> "1".equals(x.dauthflag) && detail.isFinishing());
    }

    @Test
    public void seeAShare() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:32");
        server.addAccount(friend, "abc123");
        // share() leaves no share type or times, so this share is permanent, and its mrename gives
        // the "Bob/" prefix checked below.
        share(lock, owner, friend, 0).mrename = "Bob";
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);

        BoxAuthDetailActivity detail = openShare(list);

        // Sender is the owner's phone and send time is the row's dsharetime as set by share().
        assertEquals(Arrays.asList("Bob/" + friend, owner, "2026-01-01 08:00:00"), Arrays.asList(textOf(detail, R.id.tv_receive_phone),
                textOf(detail, R.id.tv_sender), textOf(detail, R.id.tv_send_time)));
        // A permanent share has no end time row to show.
        assertTrue(!detail.findViewById(R.id.rel_end_time).isShown());
    }

    @Test
    public void changeTheTimesOfAShare() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:33");
        server.addAccount(friend, "abc123");
        State.Rel x = limitedShare(lock, owner, friend);
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        BoxAuthDetailActivity detail = openShare(list);

        // The end-time picker's year wheel is indexed from 1900, so 2031 - 1900 = 131 selects that
        // year. Index 0 on month and day takes the first of each, and index 20 on the hour gives
        // hour 20 with zero minutes and seconds in the saved end time.
        click(detail, R.id.rel_end_time);
        ((WheelView) dialog().findViewById(R.id.picker_year)).setCurrentItem(2031 - 1900);
        ((WheelView) dialog().findViewById(R.id.picker_month)).setCurrentItem(0);
        ((WheelView) dialog().findViewById(R.id.picker_day)).setCurrentItem(0);
        ((WheelView) dialog().findViewById(R.id.picker_hour)).setCurrentItem(20);
        click(dialog().findViewById(R.id.picker_submit));
        // Nothing reaches the server until rel_save; the picker's submit only changes the screen.
        click(detail, R.id.rel_save);

        waitFor("the times changed", () -> text(R.string.edt_success).equals(toast()));
        assertEquals("2031-01-01 20:00:00", x.dendtime);
    }

    @Test
    public void freezeAShare() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:34");
        server.addAccount(friend, "abc123");
        State.Rel x = limitedShare(lock, owner, friend);
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        BoxAuthDetailActivity detail = openShare(list);

        click(detail, R.id.btn_ice);
        click(dialog().findViewById(R.id.rel_check_cancel));

        waitFor("the share frozen", () -> "1".equals(x.dauthflag) && detail.isFinishing());
        // Freezing only changes dauthflag; the share's start and end times stay as limitedShare
        // set them.
        assertEquals(Arrays.asList("2030-01-01 08:00:00", "2030-01-02 08:00:00"), Arrays.asList(x.dstarttime, x.dendtime));
    }

    @Test
    public void revokeAShare() {
        String owner = newPhone(), friend = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:35");
        server.addAccount(friend, "abc123");
        State.Rel x = share(lock, owner, friend, 0);
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        BoxAuthDetailActivity detail = openShare(list);

        click(detail, R.id.btn_del);
        click(dialog().findViewById(R.id.rel_check_cancel));

        // Revoking removes the row object itself from server.state.rels, so contains(x) turns
        // false.
        waitFor("the share revoked", () -> !server.state.rels.contains(x) && detail.isFinishing());
        comeBack(list);
        waitFor("no shares", () -> list.findViewById(R.id.rel_empty).isShown());
    }

    // ---------------------------------------------------------------- records

    @Test
    public void recordsReadFromTheLockUploadedAndBrowsed() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:41");
        // One stored record, an hour old, whose first two numbers make it a password unlock with
        // number 3, as the filtered row below shows.
        lock.records.add(new FakeLock.Record(2, 3, System.currentTimeMillis() - 3600000, ""));
        MainActivity main = mainWith(phone);
        // Opening the box from its card with the app adds a second record on the lock, so two
        // records are expected on the server.
        click(card(main).findViewById(R.id.img_lock_control));
        inReach(lock);
        waitFor("the box open", () -> text(R.string.open).equals(textOf(card(main), R.id.tv_lock_status)));
        // the open goes on with the power and the clock; a person moves on after that, not within its 50 ms sends
        waitFor("the box's clock set", () -> !lock.clock.isEmpty());
        BoxRecordActivity records = open(main, R.id.rel_go_log, BoxRecordActivity.class);

        click(records, R.id.rel_refresh);

        waitFor("the records uploaded", () -> server.records(did(lock)).size() == 2);
        // The lock is cleared only after the upload, so both waits together show the order.
        waitFor("the records cleared on the lock", () -> lock.records.isEmpty());
        ViewGroup rv = records.findViewById(R.id.box_record_rv);
        waitFor("the records listed", () -> rv.getChildCount() == 2);
        // The newest record, the app unlock, lists first.
        assertEquals(text(R.string.app_unlock), textOf(rv.getChildAt(0), R.id.tv_open_type));
        click(records, R.id.box_record_open_type_rl);
        // The open-type filter is a popup window, reached through the application's shadow, and
        // its password item keeps only password unlocks.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_p01_log_pwd_ll));
        waitFor("only the password record", () -> rv.getChildCount() == 1);
        // The password row text is the password label, the record's number as two digits ("03"
        // from 3), then the unlock label.
        assertEquals(text(R.string.psw) + "03" + text(R.string.unlock), textOf(rv.getChildAt(0), R.id.tv_open_type));
    }

    // ---------------------------------------------------------------- rules, branches and error paths

    /** A lock whose key no longer matches refuses the setting, and no newer firmware means no update. */
    @Test
    public void settingsTheLockRefusesAndNoNewerFirmware() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:51");
        // The lock is given a key that differs from the server's dbtauthkey, so the lock refuses
        // the app's command.
        lock.pwd = "00000000";
        BoxSettingActivity set = settings(phone);

        click(set, R.id.box_set_silent);
        inReach(lock);
        waitFor("the refusal", () -> text(R.string.set_quit_fail).equals(toast()));
        // The refused switch keeps the lock's off value "00" and the server's dmute stays 0.
        assertEquals("00", lock.switches.get("silence"));
        assertEquals(0, server.device(lock.mac).dmute);

        // The lock's key is put back to the server's value so the firmware check can talk to it;
        // no firmware was added in this test.
        lock.pwd = server.device(lock.mac).dbtauthkey;
        click(set, R.id.box_set_update_hard);
        waitFor("no update", () -> text(R.string.ota_no_need_update).equals(toast()));
        // With nothing newer only a toast appears, and no offer dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * An ordinary (level 2) user may not share; the lock goes silent but the server refuses it, so the switch goes
     * back; no delete.
     */
    @Test
    public void anOrdinaryUserCannotShareChangeOrDeleteTheBox() {
        String owner = newPhone(), phone = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:52");
        server.addAccount(phone, "abc123");
        // mdrole 0 is a level 2 share, the ordinary user.
        share(lock, owner, phone, 0);
        MainActivity main = mainWith(phone);
        click(card(main).findViewById(R.id.rel_go_permission));
        // The permission screen is refused straight away with a toast, before any server call, so
        // no wait is needed.
        assertEquals(text(R.string.qx_error), toast());
        BoxSettingActivity set = open(main, R.id.rel_setting, BoxSettingActivity.class);

        click(set, R.id.box_set_silent);
        inReach(lock);
        // Here the lock itself accepts the silent command but the server refuses it, and the app
        // shows cannot_control.
        waitFor("the refusal", () -> text(R.string.cannot_control).equals(toast()));
        assertEquals(0, server.device(lock.mac).dmute);
        // The switch image goes back to closed to match the server, not the lock.
        assertEquals(R.mipmap.switch_close, image(set, R.id.box_set_silent_img));

        // The toast is reset so the next toast() read comes from the delete tap and not the
        // earlier refusal.
        ShadowToast.reset();
        click(set, R.id.box_set_del);
        assertEquals(text(R.string.cannot_control), toast());
        // The refused delete leaves the owner on the server row.
        assertTrue(server.device(lock.mac).ownerMid != null);
    }

    /** The keypad password's rules, and a code the lock already has. */
    @Test
    public void passwordRulesAndACodeTheLockHas() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:53");
        // The lock already holds 2580, and this is the code used at the end of the test.
        lock.add("pwd", "2580", "", "", true);
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);
        click(list, R.id.rel_menu);
        BoxPasswordAddActivity add = goTo(list, BoxPasswordAddActivity.class);

        // Each case is first code, repeat code and the name of the expected string: empty input, 3
        // and 7 digits (outside the allowed length), the code 1234, and two codes that differ.
        String[][] cases = {{"", "", "msg_empty"}, {"258", "258", "box_add_pwd_no_right"},
                {"2580147", "2580147", "box_add_pwd_no_right"}, {"1234", "1234", "box_add_pwd_no_1234"},
                {"2580", "2581", "psw_not_same"}};
        for (String[] c : cases) {
            ((EditText) add.findViewById(R.id.box_add_pwd_ed1)).setText("");
            ((EditText) add.findViewById(R.id.box_add_pwd_ed2)).setText("");
            // Both fields are cleared above before typing, because the keypad appends to what a
            // field already holds.
            keypad(add, R.id.box_add_pwd_ed1, c[0]);
            keypad(add, R.id.box_add_pwd_ed2, c[1]);
            click(add, R.id.box_add_pwd_save);
            settle(50);   // a tap on the same button counts again after a frame
            // The string name doubles as the assertion message, so a failure names the case.
            assertEquals(c[2], text(string(c[2])), toast());
        }
        // None of the rule failures sent anything to the lock.
        assertTrue(lock.received.isEmpty());

        ((EditText) add.findViewById(R.id.box_add_pwd_ed2)).setText("");
        // Only the second field is retyped; the first still holds 2580 from the last case, so both
        // now read 2580, a code the lock already has.
        keypad(add, R.id.box_add_pwd_ed2, "2580");
        click(add, R.id.box_add_pwd_save);
        inReach(lock);
        waitFor("the code exists", () -> text(R.string.box_add_pwd_exit).equals(toast()));
        assertEquals(1, lock.creds.size());
        // The duplicate is refused by the lock, so it keeps its single credential and the server
        // gets no bind.
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    /** A password stays listed when the lock is out of reach or no longer holds it. */
    @Test
    public void aPasswordTheLockCannotDeleteStays() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:54");
        // The server lists a password in slot 5 that was never added to the lock.
        bind(lock, phone, "4", 5, "2580");
        MainActivity main = mainWith(phone);
        BoxPasswordManagerActivity list = open(main, R.id.rel_user_manager_psw, BoxPasswordManagerActivity.class);

        click(menuItem(list.findViewById(R.id.box_pwd_manger_swlv), 2));
        click(dialog().findViewById(R.id.rel_check_cancel));
        // The first delete runs with the lock out of reach and fails with no_scan.
        waitFor("not found", () -> text(R.string.no_scan).equals(toast()));

        click(menuItem(list.findViewById(R.id.box_pwd_manger_swlv), 2));
        click(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);
        // The second delete reaches the lock, which has nothing in slot 5 and refuses.
        waitFor("the lock refuses", () -> text(R.string.del_psw_fail).equals(toast()));
        assertEquals(1, server.binds(did(lock)).size());
        // Both failures leave the server bind and the listed row in place.
        assertEquals(1, ((ListView) list.findViewById(R.id.box_pwd_manger_swlv)).getCount());
    }

    /** Sharing needs a valid, registered phone not yet shared, and a start before the end. */
    @Test
    public void shareRules() {
        String owner = newPhone(), friend = newPhone(), other = newPhone();
        BoxLock lock = ownedLock(owner, 13, "08:0E:00:00:13:55");
        server.addAccount(friend, "abc123");
        server.addAccount(other, "abc123");
        share(lock, owner, friend, 0);
        MainActivity main = mainWith(owner);
        BoxAuthListActivity list = open(main, R.id.rel_go_permission, BoxAuthListActivity.class);
        click(list, R.id.rel_auth_add);
        BoxAuthAddActivity add = goTo(list, BoxAuthAddActivity.class);

        // Each case is a phone and the name of the expected toast: empty, too short, a number with
        // no account, and the friend who already has a share.
        String[][] cases = {{"", "phone_empty"}, {"12345", "user_format_error"}, {"13800000000", "account_no"},
                {friend, "phone_repeat"}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(add, R.id.edt_user_phone, c[0]);
            click(add, R.id.btn_save);
            // The toast is read by waitFor because only some of the checks can be made on the
            // phone; the account and repeat checks need the server's answer.
            waitFor(c[1], () -> text(string(c[1])).equals(toast()));
        }
        type(add, R.id.edt_user_phone, other);
        click(add, R.id.linear_work_time);
        ((WheelView) dialog().findViewById(R.id.picker_year)).setCurrentItem(2040 - 1900);
        // The work-time picker moves only the year; a later start than the end must be refused.
        click(dialog().findViewById(R.id.picker_submit));
        click(add, R.id.btn_save);
        assertEquals(text(R.string.e_big_s), toast());
        // No share row is made for the other account when the times are refused.
        assertEquals(null, server.state.rel(did(lock), server.state.member(other).mid));
    }

    /** More records than one page of 10: all pages are read and uploaded before the lock is cleared. */
    @Test
    public void recordsOverSeveralPages() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:13:56");
        // Twelve records, one second apart so none share a time, make a full page of 10 and a
        // second page of 2.
        for (int i = 0; i < 12; i++) lock.records.add(new FakeLock.Record(2, i + 1, System.currentTimeMillis() - 3600000 + i * 1000, ""));
        MainActivity main = mainWith(phone);
        BoxRecordActivity records = open(main, R.id.rel_go_log, BoxRecordActivity.class);

        click(records, R.id.rel_refresh);
        inReach(lock);

        // All 12 must reach the server, which needs both pages to be read.
        waitFor("the records uploaded", () -> server.records(did(lock)).size() == 12);
        waitFor("the records cleared on the lock", () -> lock.records.isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs the owner in and opens the selected Box's settings. */
    private static BoxSettingActivity settings(String phone) {
        // mainWith logs the phone in and returns the main screen, and open() taps rel_setting on
        // its Box card.
        return open(mainWith(phone), R.id.rel_setting, BoxSettingActivity.class);
    }

    /** Types the digits on the app's own keypad into the field. */
    private static void keypad(Activity screen, int field, String digits) {
        // A touch down on the field comes first so the keys that follow go into it; both password
        // fields share the one kv_keyboard.
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Each digit is found on the keypad by its label and tapped in order.
        for (char c : digits.toCharArray()) click(key(screen.findViewById(R.id.kv_keyboard), String.valueOf(c)));
    }

    /**
     * Searches the keypad depth first for the first TextView whose text equals the label, going
     * into nested groups; returns null if no key matches.
     */
    private static View key(ViewGroup pad, String label) {
        for (int i = 0; i < pad.getChildCount(); i++) {
            View v = pad.getChildAt(i);
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
            View k = v instanceof ViewGroup ? key((ViewGroup) v, label) : null;
            if (k != null) return k;
        }
        return null;
    }

    /** The first row of the list, once laid out. */
    private static View row(ListView lv) {
        // The list adds row views after layout, so the first row is waited for rather than read at
        // once.
        waitFor("the row", () -> lv.getChildCount() > 0);
        return lv.getChildAt(0);
    }

    /** The first row's swipe menu item: 1 rename, 2 delete (after the row's own view). */
    private static View menuItem(ListView lv, int index) {
        // The row is a group whose child 0 is the row's own view, then the swipe menu items, which
        // is why 1 and 2 select rename and delete.
        return ((ViewGroup) row(lv)).getChildAt(index);
    }

    private static BoxAuthDetailActivity openShare(BoxAuthListActivity list) {
        ViewGroup rv = list.findViewById(R.id.lv_has_authorize);
        // Waits for exactly one share row, so a test that leaves a second share here times out
        // instead of opening the wrong one.
        waitFor("the share listed", () -> rv.getChildCount() == 1);
        click(rv.getChildAt(0));
        // goTo picks up the detail screen that the row tap started from the list.
        return goTo(list, BoxAuthDetailActivity.class);
    }

    /** A password ("4") or fingerprint ("3") of phone's account in this slot, as the server keeps it. */
    private static void bind(FakeLock lock, String phone, String type, int slot, String name) {
        // The row is built and added while holding server.state's monitor, the same object share()
        // locks.
        synchronized (server.state) {
            State.Bind b = new State.Bind();
            b.did = did(lock);
            b.mid = server.state.member(phone).mid;
            b.bindtype = type;
            // The slot goes in as two lowercase hex digits, matching what the app stores, for
            // example slot 5 as "05".
            b.bindnum = String.format("%02x", slot);
            b.bindnote = name;
            b.bindaddtime = "2024-01-02 03:04:05";
            server.state.binds.add(b);
        }
    }

    /** The owner has shared the lock with phone's account in v1 role mdrole (0 level 2, 2 level 1), for good. */
    private static State.Rel share(FakeLock lock, String owner, String phone, int mdrole) {
        // Holds server.state's monitor so the id from the row count and the add happen together.
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            // Ids count up from 700000 by the number of rows already there, so the first share
            // gets 700000 and the next 700001.
            x.id = 700000 + server.state.rels.size();
            x.did = did(lock);
            x.mid = server.state.member(phone).mid;
            x.mcode = server.state.member(phone).mcode;
            x.mdrole = mdrole;
            // dusrtype 2 and dparentmid point the row back at the owner's account as the sender.
            x.dusrtype = 2;
            x.dparentmid = server.state.member(owner).mid;
            x.dsharetime = "2026-01-01 08:00:00";
            server.state.rels.add(x);
            return x;
        }
    }

    /**
     * A share of type "1" whose end is 24 hours after its start, on top of share()'s level 2 row.
     */
    private static State.Rel limitedShare(FakeLock lock, String owner, String phone) {
        State.Rel x = share(lock, owner, phone, 0);
        x.dsharetype = "1";
        x.dstarttime = "2030-01-01 08:00:00";
        x.dendtime = "2030-01-02 08:00:00";
        return x;
    }

    private static String message(AlertDialog d) {
        // The dialog's message comes from its shadow, as text.
        return shadowOf(d).getMessage().toString();
    }

    private static int string(String name) {
        // Looks up a string resource id by name in the app's package, so test tables can hold
        // plain names; getIdentifier gives 0 for a name it does not find.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "com.calretor.gb");
    }
}
