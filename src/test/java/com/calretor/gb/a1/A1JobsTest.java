/*
 * Drives the real A1 screens through AppDriver's click, type, waitFor and navigation helpers,
 * against the stub server and a fake A1 lock. Each test registers a fresh phone account and gives
 * it its own lock with a distinct MAC, so no server or lock state is shared between tests. After
 * each action that needs Bluetooth, the test calls lock.advertise() so the app's scan finds the
 * lock, then polls for the resulting toast or server state. The helpers at the bottom walk lists
 * row by row and seed the server's binds and shares directly, under the server state's monitor.
 */
package com.calretor.gb.a1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.p01.P01OTAActivity;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.server.State;
import com.calretor.url.P01Url;
import com.calretor.view.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import no.nordicsemi.android.dfu.DfuBaseService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The A1 lock's jobs, each from the app's start (log in, the A1 lock selected on the main screen, its
 * screen opened from the lock's card or the settings button), against the stub server and the stand-in A1 lock.
 */
public class A1JobsTest extends AppDriver {

    // ---------------------------------------------------------------- settings

    @Test
    public void settingsSwitchesGoToTheLockAndTheServer() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:01");
        A1SettingActivity set = settings(mainWith(phone));

        // Each pair is a settings row and the icon that shows its switch state; clicking a row
        // asks the lock to flip that switch.
        int[][] rows = {{R.id.rel_usual_open, R.id.img_usual}, {R.id.rel_quiet, R.id.img_quiet},
                {R.id.rel_noDestroy, R.id.img_noDestroy}, {R.id.rel_elect_switch, R.id.img_elect_switch}};
        for (int[] row : rows) {
            // All four switches show the same success toast, so it is reset first; otherwise the
            // toast from the previous row would end the wait at once.
            ShadowToast.reset();
            click(set, row[0]);
            lock.advertise();
            waitFor("the switch set", () -> text(R.string.set_success).equals(toast()));
            assertEquals(R.mipmap.switch_open, image(set, row[1]));
        }
        assertEquals("{usual=1, quiet=1, dismantle=1, elect=1}", lock.switches.toString());
        State.Device d = server.device(lock.mac);
        // d is the server's live device record, so this poll sees the fields change once the app
        // uploads them. A total of 4 means all four flags moved.
        waitFor("the switches saved", () -> d.dnormalopen + d.dmute + d.dtamper + d.dlockswitch == 4);
    }

    @Test
    public void settingsSyncTheLockTime() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:02");
        A1SettingActivity set = settings(mainWith(phone));

        click(set, R.id.rel_tong_time);
        lock.advertise();
        waitFor("the time synced", () -> text(R.string.tong_time_success).equals(toast()));
        // Only the date and hour are compared, since the lock's minutes and seconds depend on when
        // the sync ran. The clock string is the failure message.
        assertTrue(lock.clock, lock.clock.startsWith(new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date())));
    }

    @Test
    public void settingsClearExpiredUsersOfflinePasswordsAndManagerCards() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:03");
        String did = server.device(lock.mac).did;
        // Seeds three credentials. The owner's password is bound on the server as type "4". A
        // second password with a validity string stays unbound. A card belongs to a share whose
        // period has ended and is bound as type "2".
        bind(did, server.state.member(phone).mid, "4", lock.add("pwd", "135790", "", "", false));
        lock.add("pwd", "246800", "", "2001010000" + "3001010000", false);
        State.Member ended = share(lock, newPhone(), 0, "1", "2020-01-01 08:00:00", "2020-01-02 08:00:00");
        bind(did, ended.mid, "2", lock.add("card", "0a0b0c0d", ended.mcode, "", false));
        A1SettingActivity set = settings(mainWith(phone));

        // The static URL is pointed at a route the server lacks, so the to-be-deleted fetch fails.
        // The finally block restores it, so the next click and later tests use the real route.
        String getTobedelete = P01Url.getTobedelete;                // the list can't be had: the loading closes
        P01Url.getTobedelete = server.apiUrl() + "/no-such-route?token=";
        try {
            click(set, R.id.rel_del_overdue_user);
            click(dialog().findViewById(R.id.rel_ok));
            waitFor("the loading closed", () -> !dialog().isShowing());
            assertEquals(text(R.string.request_fail), toast());
        } finally {
            P01Url.getTobedelete = getTobedelete;
        }

        click(set, R.id.rel_del_overdue_user);
        click(dialog().findViewById(R.id.rel_ok));
        inReach(lock);
        // Only the expired member's card is wiped. The owner's bound password stays, leaving one
        // bind.
        waitFor("the expired user's card wiped", () -> lock.creds("card").isEmpty() && server.binds(did).size() == 1);
        waitFor("the loading closed", () -> !dialog().isShowing());

        click(set, R.id.rel_clean_temp_pwd);
        assertEquals(text(R.string.clean_all_psw), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_ok));
        waitFor("the offline passwords cleared", () -> text(R.string.clean_complite).equals(toast()));
        // Clearing offline passwords removes the unbound password and keeps the owner's bound one
        // in slot 1.
        assertEquals("[pwd#1=135790]", lock.creds.toString());

        // This step shows the same completion toast as the previous one, so the old toast is
        // cleared before waiting.
        ShadowToast.reset();
        click(set, R.id.rel_clean_pfc);
        click(dialog().findViewById(R.id.rel_ok));
        waitFor("the manager cards cleared", () -> text(R.string.clean_complite).equals(toast()));
        assertTrue(lock.creds.isEmpty());
        // Clearing manager cards removes every remaining credential on the lock and every bind for
        // this device on the server.
        assertEquals(0, server.binds(did).size());
    }

    @Test
    public void firmwareUpdateThroughNordicDfu() throws Exception {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:04");
        A1SettingActivity set = settings(mainWith(phone));

        click(set, R.id.rel_firmware_update);
        lock.advertise();
        // No firmware is registered yet, so the first check only reports that no update is needed.
        waitFor("no newer firmware", () -> text(R.string.ota_no_need_update).equals(toast()));

        byte[] zip = "PK a1 firmware 1.1.0".getBytes();
        server.addFirmware("1", "000101", "1.1.0", "a1-1.1.0.zip", zip);
        click(set, R.id.rel_firmware_update);
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // the lock goes into update mode, the zip is fetched and handed to the Nordic DFU service, which would
        // then flash it over the lock's DFU service: a device protocol this host does not run
        waitFor("the DFU service started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertTrue(lock.otaMode);
        Intent dfu = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.calretor.modle.DfuService", dfu.getComponent().getClassName());
        assertEquals(lock.mac, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
        // The file handed to the DFU service holds exactly the bytes the server served.
        assertArrayEquals(zip, Files.readAllBytes(new File(dfu.getStringExtra(DfuBaseService.EXTRA_FILE_PATH)).toPath()));
    }

    @Test
    public void firmwareUpdateOfALockOnTheP01Chip() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:05");
        // With this hardware version and firmware registered for it, accepting the offer opens the
        // P01 OTA screen instead of starting the DFU service.
        lock.hardVersion = "2001";
        byte[] bin = new byte[3000];
        // 3000 bytes of one fill value; the content only matters for the byte-by-byte comparison
        // after the transfer.
        Arrays.fill(bin, (byte) 0x5a);
        server.addFirmware("1", "002001", "1.0.1", "a1-p01.bin", bin);
        A1SettingActivity set = settings(mainWith(phone));

        click(set, R.id.rel_firmware_update);
        lock.advertise();
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        P01OTAActivity ota = goTo(set, P01OTAActivity.class);
        assertEquals("a1-p01.bin", ((TextView) ota.findViewById(R.id.ota_name)).getText().toString());

        click(ota, R.id.ota_btn);
        waitFor("the firmware in the lock", () -> lock.firmwareImage != null);
        assertArrayEquals(bin, lock.firmwareImage);
        waitFor("the success message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && hasText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), text(R.string.ota_dialog_update_success)));
    }

    @Test
    public void deleteTheLock() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:06");
        A1SettingActivity set = settings(mainWith(phone));

        click(set, R.id.rel_del_device);
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_ok));
        lock.advertise();
        waitFor("the lock deleted", () -> text(R.string.del_success).equals(toast()));
        // Deletion clears the key the lock holds and the owner on the server record, then the
        // settings screen closes itself.
        assertEquals("", lock.key);
        assertNull(server.device(lock.mac).ownerMid);
        waitFor("the settings closed", set::isFinishing);
    }

    @Test
    public void transferTheLockWithAnSmsCode() {
        String phone = newPhone(), next = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:07");
        server.addAccount(next, "abc123");
        A1SettingActivity set = settings(mainWith(phone));

        click(set, R.id.rel_zysb);
        A1TransferDeviceActivity transfer = goTo(set, A1TransferDeviceActivity.class);
        click(transfer, R.id.tv_getVerificationCode);
        waitFor("the code sent", () -> text(R.string.code_success).equals(toast()));
        type(transfer, R.id.edt_user, next);
        // The verification code goes to the current owner's phone, so it is read from the server's
        // SMS log for that number.
        type(transfer, R.id.edt_psw2, server.lastSmsCode(phone));
        click(transfer, R.id.btn_register);
        waitFor("the transfer", () -> text(R.string.zysb_success).equals(toast()));
        assertEquals(server.state.member(next).mid, server.device(lock.mac).ownerMid);
        assertTrue(transfer.isFinishing());
        // Robolectric does not deliver results between activities, so the transfer screen's result
        // code is fed back to settings by hand; settings then finishes too.
        shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, shadowOf(transfer).getResultCode(), null);
        assertTrue(set.isFinishing());
    }

    // ---------------------------------------------------------------- passwords, cards, fingerprints

    @Test
    public void passwordsAddRenameDelete() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:08");
        MainActivity main = mainWith(phone);
        A1PswMangerActivity list = open(main, R.id.rel_user_manager_psw, A1PswMangerActivity.class);
        // A new lock has no passwords, so the empty view must show before anything is added.
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);

        click(list, R.id.rel_menu);
        A1AddPswActivity add = goTo(list, A1AddPswActivity.class);
        type(add, R.id.edt_psw, "135790");
        // The second field is the confirmation and must match for the save to go ahead.
        type(add, R.id.edt_psw2, "135790");
        click(add, R.id.btn_save);
        lock.advertise();
        waitFor("the password added", () -> text(R.string.add_psw_success).equals(toast()));
        // The lock puts the first password in slot 1, which the list later shows as Password1 with
        // its digits.
        assertEquals("[pwd#1=135790]", lock.creds.toString());

        backTo(list, add);
        // The list row shows the credential name with the password in angle brackets. After
        // renaming to Front, only the name part changes.
        renameAndDelete(list, R.id.lv_psw, R.id.tv_psw, "Password1<135790>", "Front", "Front<135790>", R.string.del_psw_success);
        assertTrue(lock.creds.isEmpty());
        assertEquals(0, server.binds(server.device(lock.mac).did).size());
    }

    @Test
    public void cardsAddRenameDelete() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:09");
        MainActivity main = mainWith(phone);
        A1CardsManagerActivity list = open(main, R.id.rel_car_manager, A1CardsManagerActivity.class);

        click(list, R.id.rel_menu);
        A1AddCardsActivity add = goTo(list, A1AddCardsActivity.class);
        // The add-card screen reuses the fingerprint button's id to start enrolment.
        click(add, R.id.btn_add_finger);
        lock.advertise();
        waitFor("the card added", () -> text(R.string.add_card_success).equals(toast()));
        assertEquals(1, lock.creds("card").size());

        backTo(list, add);
        renameAndDelete(list, R.id.lv_card_manager, R.id.tv_finger_name, "Card1", "Garage", "Garage", R.string.del_card_success);
        assertTrue(lock.creds.isEmpty());
        assertEquals(0, server.binds(server.device(lock.mac).did).size());
    }

    @Test
    public void fingerprintsAddRenameDelete() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0A");
        MainActivity main = mainWith(phone);
        A1FingerManagerActivity list = open(main, R.id.rel_user_finger, A1FingerManagerActivity.class);

        click(list, R.id.rel_menu);
        A1AddFingerActivity add = goTo(list, A1AddFingerActivity.class);
        click(add, R.id.btn_add_finger);
        lock.advertise();
        waitFor("the fingerprint added", () -> text(R.string.add_finger_success).equals(toast()));
        assertEquals(1, lock.creds("finger").size());

        backTo(list, add);
        renameAndDelete(list, R.id.lv_finger_manager, R.id.tv_finger_name, "Fingerprint1", "Thumb", "Thumb", R.string.del_finger_success);
        assertTrue(lock.creds.isEmpty());
        assertEquals(0, server.binds(server.device(lock.mac).did).size());
    }

    // ---------------------------------------------------------------- temporary passwords

    @Test
    public void temporaryPasswordsOfEachKindSentBySmsAndWeChat() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0B");
        MainActivity main = mainWith(phone);
        A1TempPswActivity temp = open(main, R.id.rel_send_psw, A1TempPswActivity.class);

        // Tabs 0 to 3 are the limited, one-time, recurring and clear password pages, in that
        // order; page() switches to each before creating.
        String limited = create(page(temp, 0));
        String once = create(page(temp, 1));

        View loop = page(temp, 2);
        click(loop.findViewById(R.id.tv_xun));
        ((WheelView) dialog().findViewById(R.id.pick_week)).setCurrentItem(9);
        click(dialog().findViewById(R.id.rel_done));
        pickHour(loop, R.id.linear_work_time, 8);
        pickHour(loop, R.id.linear_end_time, 18);
        assertEquals(text(R.string.everyd), ((TextView) loop.findViewById(R.id.tv_xun)).getText().toString());
        String loopPsw = create(loop);

        View clean = page(temp, 3);
        String cleanPsw = create(clean);

        // what the server made, in the lock's record: limited, one-time, recurring, clear
        List<State.Record> made = server.records(server.device(lock.mac).did);
        // The server stores the four passwords in the order they were created, one record each for
        // this device.
        assertEquals(Arrays.asList(limited, once, loopPsw, cleanPsw), Arrays.asList(made.get(0).dopenpass,
                made.get(1).dopenpass, made.get(2).dopenpass, made.get(3).dopenpass));
        assertEquals("获取循环密码", made.get(2).dopenname);

        // handed to the SMS screen and to WeChat
        click(loop.findViewById(R.id.rel_send_msg));
        // The SMS screen is started from the temp password activity, so it is read from that
        // activity's shadow; the WeChat share below is started through the application.
        Intent sms = shadowOf(temp).getNextStartedActivity();
        assertEquals(SendSMSActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(sms.getStringExtra("msg"), sms.getStringExtra("msg").contains(loopPsw));
        // Makes the WeChat package resolvable, so the share goes out as an intent to it rather
        // than failing.
        installWeChat();
        click(clean.findViewById(R.id.rel_send_weChat));
        Intent weChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", weChat.getComponent().getPackageName());
        assertTrue(weChat.getStringExtra("_wxtextobject_text").contains(text(R.string.title_qk) + ":" + cleanPsw));
    }

    // ---------------------------------------------------------------- shares

    @Test
    public void shareWithAContactAsLevelOneForAPeriod() {
        String phone = newPhone(), friend = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0C");
        server.addAccount(friend, "abc123");
        // The Contacts provider returns this phone number for any picked contact. Registering it
        // under the contacts authority lets the app's picker lookup resolve the returned URI.
        Contacts.phone = friend;
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = mainWith(phone);
        A1AuthListActivity list = open(main, R.id.rel_go_permission, A1AuthListActivity.class);
        waitFor("no shares yet", () -> list.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);

        click(list, R.id.rel_auth_add);
        A1AuthAddActivity add = goTo(list, A1AuthAddActivity.class);
        click(add, R.id.rel_show_phone);
        // Hands the contact picker's result back by hand with a contact URI, as the system picker
        // would.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/5")));
        assertEquals(friend, ((EditText) add.findViewById(R.id.edt_user_phone)).getText().toString());
        // Drops the picker intent, so next() below finds the detail screen as the next started
        // activity.
        shadowOf(add).clearNextStartedActivities();
        click(add, R.id.rel_share_type);
        // The same dialog option is chosen for the share type and then for the access type.
        click(dialog().findViewById(R.id.rel_xian));
        click(add, R.id.linear_add_type);
        click(dialog().findViewById(R.id.rel_xian));
        // The start and end times the screen filled in by default are kept for comparison with
        // what the server saved.
        String start = ((TextView) add.findViewById(R.id.tv_start_time)).getText().toString();
        String end = ((TextView) add.findViewById(R.id.tv_end_time)).getText().toString();
        click(add, R.id.btn_save);

        A1AuthDetail2Activity detail = next(add, A1AuthDetail2Activity.class);
        State.Rel x = server.state.rel(server.device(lock.mac).did, server.state.member(friend).mid);
        assertEquals("Ann/" + friend, ((TextView) detail.findViewById(R.id.tv_receive_phone)).getText().toString());
        assertEquals(x.mdinitpass, ((TextView) detail.findViewById(R.id.tv_start_psw)).getText().toString());
        // Role 2 here is what the list row later shows with the level-one text, with share type
        // "1" and the shown period.
        assertEquals(Arrays.asList(2, "1", start, end), Arrays.asList(x.mdrole, x.dsharetype, x.dstarttime, x.dendtime));

        click(detail, R.id.rel_back);
        backTo(list, add, detail);
        ViewGroup rv = list.findViewById(R.id.lv_has_authorize);
        waitFor("the share listed", () -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals("Ann/" + friend, ((TextView) row.findViewById(R.id.item_auth_phone)).getText().toString());
        assertEquals(text(R.string.level_1_detail), ((TextView) row.findViewById(R.id.item_auth_role_name)).getText().toString());
    }

    @Test
    public void changeTheTimesRightAfterSharing() {
        String phone = newPhone(), friend = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0F");
        server.addAccount(friend, "abc123");
        MainActivity main = mainWith(phone);
        A1AuthListActivity list = open(main, R.id.rel_go_permission, A1AuthListActivity.class);
        click(list, R.id.rel_auth_add);
        A1AuthAddActivity add = goTo(list, A1AuthAddActivity.class);
        type(add, R.id.edt_user_phone, friend);
        click(add, R.id.linear_add_type);
        click(dialog().findViewById(R.id.rel_xian));
        click(add, R.id.btn_save);
        A1AuthDetail2Activity detail = next(add, A1AuthDetail2Activity.class);

        click(detail, R.id.rel_end_time);
        settle(100);
        // The date-time picker fragment's root holds a button bar as child 0 and the wheels as
        // child 1.
        ViewGroup picker = (ViewGroup) detail.getSupportFragmentManager().findFragmentByTag("all").getView();
        ViewGroup wheels = (ViewGroup) picker.getChildAt(1);
        int[] pick = {2031, 1, 1, 20, 0};                                  // year, month, day, hour, minute
        // Wheels sit at even child indices with other views between them, so wheel i is child 2*i.
        // Index 3, for example, is child 6, the hour wheel.
        for (int i = 0; i < pick.length; i++) ((NumberPicker) wheels.getChildAt(2 * i)).setValue(pick[i]);
        click(((ViewGroup) picker.getChildAt(0)).getChildAt(2));          // sure
        assertEquals("2031-01-01 20:00:00", ((TextView) detail.findViewById(R.id.tv_end_time)).getText().toString());
        click(detail, R.id.rel_save);

        waitFor("the times changed", () -> text(R.string.edt_success).equals(toast()));
        assertEquals("2031-01-01 20:00:00", server.state.rel(server.device(lock.mac).did, server.state.member(friend).mid).dendtime);
    }

    @Test
    public void changeFreezeAndRevokeAShareThenTheLockForgetsIt() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0D");
        String did = server.device(lock.mac).did;
        // One share is still inside its period and has a password bound to it. The second share's
        // period has ended, so it lands in the overdue section.
        State.Member friend = share(lock, newPhone(), 2, "1", "2030-01-01 08:00:00", "2030-01-02 08:00:00");
        bind(did, friend.mid, "4", lock.add("pwd", "135790", friend.mcode, "", false));
        share(lock, newPhone(), 0, "1", "2020-01-01 08:00:00", "2020-01-02 08:00:00");
        MainActivity main = mainWith(phone);
        A1AuthListActivity list = open(main, R.id.rel_go_permission, A1AuthListActivity.class);
        waitFor("an expired share", () -> ((ViewGroup) list.findViewById(R.id.lv_overdue)).getChildCount() == 1);

        A1AuthoDetailActivity detail = openShare(list, R.id.lv_has_authorize);
        click(detail, R.id.rel_end_time);
        WheelView year = dialog().findViewById(R.id.picker_year);
        // The year wheel's items count from 1900, so the target year minus 1900 selects it. Month
        // and day item 0 are the first of each, and hour item 20 gives 20:00.
        year.setCurrentItem(2031 - 1900);
        ((WheelView) dialog().findViewById(R.id.picker_month)).setCurrentItem(0);
        ((WheelView) dialog().findViewById(R.id.picker_day)).setCurrentItem(0);
        ((WheelView) dialog().findViewById(R.id.picker_hour)).setCurrentItem(20);
        click(dialog().findViewById(R.id.picker_submit));
        click(detail, R.id.rel_save);
        waitFor("the times changed", () -> text(R.string.edt_success).equals(toast()));
        State.Rel x = server.state.rel(did, friend.mid);
        assertEquals("2031-01-01 20:00:00", x.dendtime);
        backTo(list, detail);

        detail = openShare(list, R.id.lv_has_authorize);
        click(detail, R.id.btn_ice);
        click(dialog().findViewById(R.id.rel_check_cancel));
        backTo(list, detail);
        // x is the server's own record object, so the freeze shows up in it without a fresh
        // lookup.
        assertEquals("1", x.dauthflag);

        detail = openShare(list, R.id.lv_has_authorize);
        click(detail, R.id.btn_del);
        click(dialog().findViewById(R.id.rel_check_cancel));
        backTo(list, detail);
        waitFor("the share waits to be wiped", () -> list.findViewById(R.id.linear_tobe_del).getVisibility() == View.VISIBLE);

        // the next time the owner opens the lock, the app wipes the friend's password and the share ends
        click(list, R.id.rel_back);
        backTo(main, list);
        click(card(main).findViewById(R.id.img_lock_control));
        lock.advertise();
        // Revoking only queues the share. The owner's next unlock wipes the friend's password on
        // the lock, and the server then drops the share record.
        waitFor("the password wiped", () -> lock.creds.isEmpty() && server.state.rel(did, friend.mid) == null);
    }

    // ---------------------------------------------------------------- records

    @Test
    public void recordsReadFromTheLockUploadedFilteredAndSorted() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "A1:00:00:00:10:0E");
        String did = server.device(lock.mac).did;
        // The bind note gives the password a name, which the record list shows as Front followed
        // by the unlock text.
        bind(did, server.state.member(phone).mid, "4", lock.add("pwd", "135790", "", "", false)).bindnote = "Front#135790";
        MainActivity main = mainWith(phone);
        A1RecordActivity records = open(main, R.id.rel_go_log, A1RecordActivity.class);
        click(records, R.id.rel_refresh);
        lock.advertise();
        waitFor("no records yet", () -> text(R.string.record_no_log).equals(toast()));

        // Truncates to whole seconds. For example, 1700000000123 becomes 1700000000000, so the
        // times match after passing through the lock's and server's second-level timestamps.
        long now = System.currentTimeMillis() / 1000 * 1000;
        lock.records.add(new FakeLock.Record(2, 1, now - 3 * 3600000, ""));
        lock.records.add(new FakeLock.Record(3, 2, now - 2 * 3600000, ""));
        lock.records.add(new FakeLock.Record(1, 0, now - 3600000, ""));
        click(records, R.id.rel_refresh);
        ListView lv = records.findViewById(R.id.lv_open_log);
        waitFor("the records", () -> lv.getCount() == 3);
        // Records are removed from the lock once read, and all three are uploaded to the server.
        waitFor("the records cleared on the lock", () -> lock.records.isEmpty());
        assertEquals(3, server.records(did).size());
        String app = text(R.string.app_unlock), finger = text(R.string.finger) + "02" + text(R.string.unlock),
                pwd = "Front " + text(R.string.unlock);
        assertEquals(Arrays.asList(app, finger, pwd), shown(lv));

        click(records, R.id.rel_open_type);
        // The type filter opens as a popup window, found through the application shadow. The same
        // popup is reused for the second pick.
        PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(types.getContentView().findViewById(R.id.rel_open_type_finger));
        assertEquals(Arrays.asList(finger), shown(lv));
        click(records, R.id.rel_open_type);
        click(types.getContentView().findViewById(R.id.rel_all));
        click(records, R.id.rel_open_time);
        // Sorting by time shows the three records in reverse of the list's initial order.
        assertEquals(Arrays.asList(pwd, finger, app), shown(lv));
    }

    // ---------------------------------------------------------------- helpers

    static A1SettingActivity settings(MainActivity main) {
        click(main, R.id.rel_setting);
        return goTo(main, A1SettingActivity.class);
    }

    /** Back on the list after adding: the new row, renamed, then deleted over BLE and on the server. */
    static void renameAndDelete(Activity list, int listId, int textId, String shown, String name, String renamed, int deleted) {
        // Rows appear after the server and lock answer, so the new row is awaited first.
        ListView lv = list.findViewById(listId);
        waitFor("the new row", () -> row(lv, textId, shown) != null);
        click(menuItem(lv, textId, shown, 0));
        ((EditText) dialog().findViewById(R.id.dialog_ed_name_ed)).setText(name);
        click(dialog().findViewById(R.id.dialog_ed_name_ok));
        waitFor("the new name", () -> row(lv, textId, renamed) != null);

        click(menuItem(lv, textId, renamed, 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the row deleted", () -> text(deleted).equals(toast()));
        waitFor("the empty list", () -> list.findViewById(R.id.rel_empty).getVisibility() == View.VISIBLE);
    }

    /** The row of the list whose view textId shows text, or null. */
    static View row(ListView lv, int textId, String text) {
        for (int p = 0; p < lv.getCount(); p++) {
            // A ListView only has child views for visible rows. setSelection scrolls position p
            // into view, and subtracting the first visible position turns it into a child index.
            // For example, p 5 with first visible 3 gives child 2.
            lv.setSelection(p);
            settle(50);
            View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
            if (row != null && text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        return null;
    }

    /** The row's swipe menu item: 0 rename, 1 delete. */
    static View menuItem(ListView lv, int textId, String text, int index) {
        ViewGroup row = (ViewGroup) row(lv, textId, text);
        // The swipe menu's two items are the row's last two children. In a row of four children,
        // index 0 gives child 2 and index 1 gives child 3.
        return row.getChildAt(row.getChildCount() - 2 + index);
    }

    /** The record list's texts, top down. */
    static List<String> shown(ListView lv) {
        // Lets the list lay out after the last filter or sort before its count is read.
        settle(50);
        String[] texts = new String[lv.getCount()];
        for (int p = 0; p < texts.length; p++) {
            lv.setSelection(p);
            settle(50);
            texts[p] = ((TextView) lv.getChildAt(p - lv.getFirstVisiblePosition()).findViewById(R.id.tv_open_type)).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /** The temporary password tab, opened from the tab bar. */
    static View page(A1TempPswActivity temp, int tab) {
        // The tab layout's first child is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) temp.findViewById(R.id.tl_4)).getChildAt(0);
        click(tabs.getChildAt(tab));
        settle(100);
        Class<?>[] kinds = {com.calretor.gb.a1.tempwd.A1TimeLimitFragment.class, com.calretor.gb.a1.tempwd.A1OnceFragment.class,
                com.calretor.gb.a1.tempwd.A1LoopFragment.class, com.calretor.gb.a1.tempwd.A1CleanFragment.class};
        // The fragments are matched by class, not by position, because the manager's list order is
        // not tied to the tab order.
        for (Fragment f : ((FragmentActivity) temp).getSupportFragmentManager().getFragments()) {
            if (kinds[tab].isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Creates the page's password and returns what it shows. */
    static String create(View page) {
        // Every page shows the same success toast, so the previous one is cleared before waiting.
        ShadowToast.reset();
        click(page.findViewById(R.id.btn_create_psw));
        waitFor("the password", () -> text(R.string.create_psw_success).equals(toast()));
        String psw = ((EditText) page.findViewById(R.id.edt_add_psw2)).getText().toString();
        // Each temporary password must be exactly eight digits; the password itself is the failure
        // message.
        assertTrue(psw, psw.matches("\\d{8}"));
        return psw;
    }

    static void pickHour(View page, int row, int hour) {
        click(page.findViewById(row));
        ((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(hour);
        click(dialog().findViewById(R.id.rel_done));
    }

    static A1AuthoDetailActivity openShare(A1AuthListActivity list, int section) {
        android.support.v7.widget.RecyclerView rv = list.findViewById(section);
        // Waits until the adapter update is applied and laid out, so the click lands on a real row
        // view.
        waitFor("the share listed", () -> rv.getChildCount() == 1 && !rv.hasPendingAdapterUpdates() && !rv.isLayoutRequested());
        click(rv.getChildAt(0));
        return goTo(list, A1AuthoDetailActivity.class);
    }

    /** The lock's credential kept on the server for member mid (v1 bind type "2" card, "3" finger, "4" password). */
    static State.Bind bind(String did, String mid, String type, FakeLock.Cred c) {
        // The stub server may read its state while tests run, so the change is made under the
        // state's monitor, as share() also does.
        synchronized (server.state) {
            State.Bind b = new State.Bind();
            b.did = did;
            b.mid = mid;
            b.bindtype = type;
            // The slot number goes in as two lowercase hex digits, and the note is the type
            // followed by the slot. Slot 10 with type "2" gives bindnum "0a" and note "210".
            b.bindnum = String.format("%02x", c.slot);
            b.bindnote = type + c.slot;
            b.bindaddtime = "2024-01-01 08:00:00";
            server.state.binds.add(b);
            return b;
        }
    }

    /** The owner of the lock shares it with a new account (role mdrole, share type "0" permanent or "1" limited). */
    static State.Member share(FakeLock lock, String phone, int mdrole, String type, String start, String end) {
        State.Member m = server.addAccount(phone, "abc123");
        State.Device d = server.device(lock.mac);
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            x.did = d.did;
            x.mid = m.mid;
            x.mcode = m.mcode;
            x.mdrole = mdrole;
            x.dusrtype = 2;
            x.dsharetype = type;
            x.dstarttime = start;
            x.dendtime = end;
            x.dsharetime = "2024-01-01 08:00:00";
            x.mdinitpass = "123456";
            // The share's parent is the lock's current owner, tying it to the account that sees it
            // in its share list.
            x.dparentmid = d.ownerMid;
            server.state.rels.add(x);
        }
        return m;
    }
}
