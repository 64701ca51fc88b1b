/*
 * Tests that drive the P02 lock's screens in the app against a stub P02Lock and a stub server:
 * settings, linked locks, cards, cards issued to people, authorised users and records, then
 * refusals and failure paths. Each test calls p02(), which makes a new owner account and a lock at
 * a MAC derived from it. It then opens screens through settings, fromCard and the other helpers
 * and checks toasts, the stub lock's fields and the server's state. The lock answers only after
 * inReach or advertise, so those calls come after the tap that starts the app's scan. Helpers that
 * write server.state hold its monitor while doing so.
 */
package com.calretor.gb.p02;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calretor.AppDriver;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.gb.p01.P01TransferDeviceActivity;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.P02Lock;
import com.calretor.stub.server.State;
import com.calretor.url.P01Url;
import com.calretor.view.wheel.WheelView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The P02 lock's jobs: from the app's start (log in, the P02 lock selected on the main screen), its
 * settings, linked locks, cards, cards issued to people, authorisations and records.
 */
public class P02JobsTest extends AppDriver {

    // ---------------------------------------------------------------- settings

    @Test
    public void syncTheLockTime() {
        // p02 sets the owner field that mainWith logs in as, so it must run before any screen is
        // opened.
        P02Lock lock = p02();
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_sytime);
        inReach(lock);
        waitFor("the time synced", () -> text(R.string.tong_time_success).equals(toast()));
        // The lock's clock must match the phone's time to the hour; the clock itself is the
        // assertion message.
        assertTrue(lock.clock, lock.clock.startsWith(new SimpleDateFormat("yyyy-MM-dd HH:").format(new Date())));
    }

    @Test
    public void deviceInfo() {
        P02Lock lock = p02();
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_devinfo);
        P02DevInfoActivity info = goTo(set, P02DevInfoActivity.class);
        // The name, MAC and full battery reading come from the stub lock; qrText decodes the QR
        // image back to text.
        assertEquals(lock.name, textOf(info, R.id.p01_info_name));
        assertEquals(lock.mac, textOf(info, R.id.p01_info_mac));
        assertEquals("100%", textOf(info, R.id.p01_info_power));
        assertEquals("https://device.vendor.example/device/wx/" + lock.mac, qrText(info.findViewById(R.id.p02_dev_qr)));
    }

    @Test
    public void readVersionsAndUpdateTheFirmware() {
        P02Lock lock = p02();
        lock.hardVersion = "0002";                                             // a model of its own on the shared server
        // The image bytes run 0 to 127, then wrap to -128 and count up again, because the cast
        // keeps the low eight bits: image[128] is -128 and image[255] is -1. The varied bytes let
        // the later array comparison catch any reordering or loss.
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        server.addFirmware("1", "2_05", "02", "p02-2.bin", image);
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_update_hard);
        inReach(lock);
        // An alert offers the update once the app has read the lock's versions.
        waitFor("the update offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The versions the app read from the lock are stored on the server before the update goes
        // ahead.
        waitFor("the versions on the server", () -> "2_05".equals(server.device(lock.mac).dhardver));
        assertEquals("01", server.device(lock.mac).dsoftver);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        P02OTAActivity ota = goTo(set, P02OTAActivity.class);
        assertEquals("p02-2.bin", textOf(ota, R.id.ota_name));
        click(ota, R.id.ota_btn);
        // The stub lock must end up with exactly the bytes registered on the server.
        waitFor("the image taken", () -> lock.firmwareImage != null);
        assertArrayEquals(image, lock.firmwareImage);
        waitFor("the success message", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text(R.string.ota_dialog_update_success).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    @Test
    public void switchToPublicModeAndBack() {
        P02Lock lock = p02();
        MainActivity main = mainWith(owner);
        P02SettingActivity set = settings(main);
        click(set, R.id.p02_set_sw_model);
        // The switch first asks for confirmation with the public-mode tips.
        assertEquals(text(R.string.p02_set_sw_pub_tips), ((TextView) dialog().findViewById(R.id.dialog_tips_msg)).getText().toString());
        click(dialog().findViewById(R.id.dialog_tips_ok));
        inReach(lock);
        // The settings screen closes once the switch has gone through.
        waitFor("the mode switched", () -> set.isFinishing());
        assertEquals(text(R.string.control_success), toast());
        assertEquals("20", server.device(lock.mac).dpubflag);                  // the first free public-door number
        // Characters 14 and 15 of the lock's hotel string hold the same two-character number the
        // server stores as dpubflag.
        assertEquals("20", lock.hotel.substring(14, 16));

        // The finished settings screen goes through pause, stop and destroy before main resumes,
        // so main's reload sees the new flag.
        closed(set);
        comeBack(main);
        // lockBean is static on MainActivity, so the wait polls it until the reloaded list carries
        // the new flag.
        waitFor("the list reloaded", () -> "20".equals(MainActivity.lockBean.getDpubflag()));
        P02SettingActivity set2 = settings(main);
        assertEquals(View.GONE, set2.findViewById(R.id.p02_set_rls).getVisibility());   // a public door links nothing
        click(set2, R.id.p02_set_sw_model);
        assertEquals(text(R.string.p02_set_sw_pri_tips), ((TextView) dialog().findViewById(R.id.dialog_tips_msg)).getText().toString());
        click(dialog().findViewById(R.id.dialog_tips_ok));
        inReach(lock);
        waitFor("back to private", () -> set2.isFinishing());
        // Switching back stores "00" on the server and the lock alike.
        assertEquals("00", server.device(lock.mac).dpubflag);
        assertEquals("00", lock.hotel.substring(14, 16));
    }

    @Test
    public void linkAPrivateLockAndPublicDoorsThenUnlinkOne() {
        P02Lock lock = p02();
        // Replacing "0C:02" changes only the MAC's second octet, because the rest are digits:
        // "0C:02:12:34:56:78" becomes "0C:12:12:34:56:78". Room keeps the default flag and stays
        // private, while Gate and Hall get "20".
        State.Device room = server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:12"), "Room 2");
        State.Device door = server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:22"), "Gate");
        door.dpubflag = "20";
        server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:32"), "Hall").dpubflag = "20";
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_rls);
        P02RlsAddActivity rls = goTo(set, P02RlsAddActivity.class);
        RecyclerView pri = rls.findViewById(R.id.p02_rls_gl_rv), pub = rls.findViewById(R.id.p02_rls_pub_rv);

        click(rls, R.id.p02_rls_gl_add);                                      // the owner's private locks
        // pick waits for the choices, ticks the named row and confirms.
        pick("Room 2");
        waitFor("the private lock linked", () -> rowCount(pri) == 1);
        // Linking a private lock stores its id on the server as this lock's adid.
        assertEquals(room.did, server.device(lock.mac).adid);
        click(rls, R.id.p02_rls_pub_add);                                     // the owner's public doors
        // pick clicks the names in order, so Hall is ticked, Gate is ticked, and Hall is unticked
        // again, leaving only Gate.
        pick("Hall", "Gate", "Hall");                                         // Hall picked by mistake, then unpicked
        waitFor("the public door linked", () -> rowCount(pub) == 1);
        assertEquals("Gate", rowText(pub, 0, R.id.p02_rls_lock_name));
        assertEquals(Arrays.asList(door.did), server.device(lock.mac).publist);

        // The delete icon on the private row asks first, with the private-unlink tips.
        click(row(pri, 0).findViewById(R.id.p02_rls_del_img));
        assertEquals(text(R.string.p02_rls_del_pri_tips), ((TextView) dialog().findViewById(R.id.dialog_tips_msg)).getText().toString());
        click(dialog().findViewById(R.id.dialog_tips_ok));
        waitFor("the private lock unlinked", () -> rowCount(pri) == 0);
        // Unlinking sets adid to the empty string and leaves the public link in place.
        assertEquals("", server.device(lock.mac).adid);
        assertEquals(1, rowCount(pub));
    }

    @Test
    public void transferTheLock() {
        P02Lock lock = p02();
        // The receiving account must exist on the server for the transfer to be offered.
        State.Member other = server.addAccount(newPhone(), "abc123");
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_transfer);
        P01TransferDeviceActivity transfer = goTo(set, P01TransferDeviceActivity.class);
        type(transfer, R.id.p01_transfer_accept_ed, other.mphone);
        click(transfer, R.id.p01_transfer_ok);
        waitFor("the transfer offered", () -> transfer.isFinishing());
        assertEquals(text(R.string.zysb_success), toast());
        // The newest transfer record names this lock and the receiving member.
        State.Transfer t = server.state.transfers.get(server.state.transfers.size() - 1);
        assertEquals(did(lock), t.did);
        assertEquals(other.mid, t.newmid);
    }

    @Test
    public void deleteTheLock() {
        P02Lock lock = p02();
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_del);
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        // In this dialog the rel_check_cancel button confirms the delete.
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the lock deleted", () -> set.isFinishing());
        assertEquals(text(R.string.del_success), toast());
        // Deleting clears the device's owner on the server.
        assertNull(server.device(lock.mac).ownerMid);
    }

    // ---------------------------------------------------------------- cards

    @Test
    public void addACard() {
        P02Lock lock = p02();
        P02CardsManagerActivity list = fromCard(mainWith(owner), R.id.p02_rel_car_manager, P02CardsManagerActivity.class);
        click(list, R.id.rel_menu);
        P02CardAddActivity add = goTo(list, P02CardAddActivity.class);
        lock.nextCard = "1122334455667788";                            // the card the user holds to the lock
        click(add, R.id.btn_add_finger);
        inReach(lock);
        waitFor("the card added", () -> add.isFinishing());
        assertEquals(text(R.string.add_card_success), toast());
        // comeBack returns to the list, and the wait that follows covers its reload.
        comeBack(list);
        ListView lv = list.findViewById(R.id.lv_card_manager);
        waitFor("the card listed", () -> lv.getCount() == 1);
        // A new card is named with the card text and a number, here 1 for the first card.
        assertEquals(text(R.string.card) + "1", rowText(lv, 0, R.id.tv_finger_name));
        assertEquals(1, lock.creds("card").size());
        // The server's bind carries the card number the lock read.
        assertEquals("1122334455667788", server.binds(did(lock)).get(0).bindcontext);
    }

    @Test
    public void renameAndDeleteACard() {
        P02Lock lock = p02();
        // The lock and the server both start with this card in slot "00".
        holdsCard(lock, "1122334455667788");
        P02CardsManagerActivity list = fromCard(mainWith(owner), R.id.p02_rel_car_manager, P02CardsManagerActivity.class);
        ListView lv = list.findViewById(R.id.lv_card_manager);
        waitFor("the row", () -> lv.getChildCount() == 1);
        // menuItem(lv, 0) is the row's rename control; the name typed in its dialog is saved as
        // the server's bindnote.
        click(menuItem(lv, 0));
        ((EditText) dialog().findViewById(R.id.dialog_ed_name_ed)).setText("Front door");
        click(dialog().findViewById(R.id.dialog_ed_name_ok));
        waitFor("the new name", () -> rowText(lv, 0, R.id.tv_finger_name).startsWith("Front door"));
        assertEquals("Front door", server.binds(did(lock)).get(0).bindnote);

        // menuItem(lv, 1) is the delete control. After confirming, the lock must be in reach to
        // drop the card.
        click(menuItem(lv, 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        inReach(lock);
        waitFor("the row deleted", () -> lv.getCount() == 0);
        assertEquals(text(R.string.del_card_success), toast());
        // Both the lock's credentials and the server's binds end up empty.
        assertTrue(lock.creds.isEmpty());
        assertTrue(server.binds(did(lock)).isEmpty());
    }

    // ---------------------------------------------------------------- cards issued to people

    @Test
    public void issueACardThroughANearbyLock() {
        P02Lock room = p02();
        // A second lock of the same owner, with second octet 32, writes the card; the room lock
        // never advertises.
        P02Lock encoder = ownedLock(owner, 2, room.mac.replace("0C:02", "0C:32"));
        P02SendCardManagerActivity list = fromCard(mainWith(owner), R.id.p02_rel_send_card, P02SendCardManagerActivity.class);
        waitFor("the empty list", () -> list.findViewById(R.id.empty_ll).isShown());
        // The writer advertises before the menu is tapped, because opening the add screen needs
        // one of the owner's P02 locks nearby, as the no-scan test shows.
        encoder.advertise();                                            // the card writer the user stands at
        click(list, R.id.rel_menu);
        P02SendCardAddActivity add = goTo(list, P02SendCardAddActivity.class);
        type(add, R.id.p02_sc_send_account, "13900000000");
        type(add, R.id.p02_sc_send_nike_name, "Guest");
        click(add, R.id.p02_sc_send_btn);
        inReach(encoder);
        waitFor("the card issued", () -> add.isFinishing());
        assertEquals(text(R.string.add_card_success), toast());
        // This is the room's MAC without colons, in lower case: "0C:02:12:34:56:78" gives
        // "0c0212345678".
        String doorId = room.mac.replace(":", "").toLowerCase();
        // The issued card must start with "01", then the hex of the first six characters of the
        // room's hotel key taken as bytes, then twelve zeros, and must contain the room's id. The
        // card is the failure message.
        assertTrue(encoder.issuedCard, encoder.issuedCard.startsWith("01" + FakeLock.hex(server.device(room.mac).dhotelkey.substring(0, 6).getBytes()) + "000000000000"));
        assertTrue(encoder.issuedCard, encoder.issuedCard.contains(doorId));
        // The newest card record belongs to the room, not to the lock that wrote it, and carries
        // the typed phone number.
        State.CardRecord c = server.state.cards.get(server.state.cards.size() - 1);
        assertEquals(did(room), c.did);
        assertEquals("13900000000", c.cardphone);
        comeBack(list);
        RecyclerView rv = list.findViewById(R.id.p02_send_card_lv);
        waitFor("the card listed", () -> rowCount(rv) == 1);
        assertEquals("Guest", rowText(rv, 0, R.id.p02_send_card_name));
        assertEquals(c.cardendtime, rowText(rv, 0, R.id.p02_send_card_time));
    }

    // ---------------------------------------------------------------- authorisation

    @Test
    public void addTimeLimitedAndPermanentUsers() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123"), bob = server.addAccount(newPhone(), "abc123");
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);

        P02AuthAddUserActivity add = addUser(list);
        // Page 0 is the time-limited form, whose default end lies a year ahead. commit types the
        // account and nick and returns the detail screen.
        P02AuthDetailActivity detail = commit(add, page(add, 0), ann.mphone, "Ann");   // time-limited: a year from now
        // With a nick given, the account shows as nick/phone; the sender is the owner's phone.
        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        assertEquals(owner, textOf(detail, R.id.p01_auth_ed_sender));
        State.Rel a = server.state.rel(did(lock), ann.mid);
        // dsharetype is "1" for time-limited; the other tests expect "0" for permanent, "3" for
        // one-time and "2" for recurring. Role 4 matches what shared() uses.
        assertEquals("1", a.dsharetype);
        assertTrue(a.dendtime, a.dendtime.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1)));
        assertEquals(4, a.mdrole);
        comeBack(list);

        P02AuthAddUserActivity add2 = addUser(list);
        // With an empty nick, Bob is listed by phone alone.
        commit(add2, page(add2, 1), bob.mphone, "");                                   // permanent
        assertEquals("0", server.state.rel(did(lock), bob.mid).dsharetype);
        comeBack(list);
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        // The rows follow the order in which the users were added.
        waitFor("both listed", () -> rowCount(rv) == 2);
        assertEquals("Ann/" + ann.mphone, rowText(rv, 0, R.id.p01_auth_item_phone));
        assertEquals(bob.mphone, rowText(rv, 1, R.id.p01_auth_item_phone));
    }

    @Test
    public void addAOneTimeUser() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);
        P02AuthAddUserActivity add = addUser(list);
        P02AuthDetailActivity detail = commit(add, page(add, 2), ann.mphone, "Ann");
        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        // A one-time user has no time range to show.
        assertEquals(View.GONE, detail.findViewById(R.id.p01_auth_ed_limit_time).getVisibility());
        assertEquals("3", server.state.rel(did(lock), ann.mid).dsharetype);
    }

    @Test
    public void addARecurringUser() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);
        P02AuthAddUserActivity add = addUser(list);
        View loop = page(add, 3);
        // The recurring form starts on workdays.
        assertEquals(text(R.string.workd), ((TextView) loop.findViewById(R.id.auth_add_limit_work_time_tv)).getText().toString());
        click(loop.findViewById(R.id.auth_add_limit_work_time_ll));                   // Saturday too
        RecyclerView days = dialog().findViewById(R.id.dialog_sel_week_rv);
        // Ticking the row at position 6 adds Saturday, and the label joins the two with "、".
        click(row(days, 6).findViewById(R.id.item_week_radioButton));
        click(dialog().findViewById(R.id.dialog_sel_week_ok));
        assertEquals(text(R.string.workd) + "、" + text(R.string.satd), ((TextView) loop.findViewById(R.id.auth_add_limit_work_time_tv)).getText().toString());
        click(loop.findViewById(R.id.auth_add_limit_time_start_ll));                  // from 9 o'clock
        // Only the start hour changes; the end keeps its default of 18, and the server stores
        // start#end as dcycletime.
        hour(9);
        P02AuthDetailActivity detail = commit(add, loop, ann.mphone, "Ann");
        assertEquals("9" + text(R.string.hour), textOf(detail, R.id.p01_auth_ed_limit_time_start_tv));
        State.Rel a = server.state.rel(did(lock), ann.mid);
        assertEquals("2", a.dsharetype);
        assertEquals("9#18", a.dcycletime);
        assertEquals("7e", a.dcycletype.toLowerCase());                              // Monday to Saturday
    }

    @Test
    public void seeAndEditAUser() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        State.Rel share = shared(lock, ann);
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);
        // openUser waits for the single listed user and opens it.
        P02AuthDetailActivity detail = openUser(list);
        assertEquals("Ann/" + ann.mphone, textOf(detail, R.id.p01_auth_ed_account));
        assertEquals(text(R.string.workd), textOf(detail, R.id.p01_auth_ed_work_time_tv));
        // The detail shows shared()'s range of 8 to 18.
        assertEquals("18" + text(R.string.hour), textOf(detail, R.id.p01_auth_ed_limit_time_end_tv));
        click(detail, R.id.p01_auth_ed_limit_time_end_ll);                           // until 20 o'clock
        hour(20);
        click(detail, R.id.p01_auth_ed_commit);
        waitFor("the change saved", () -> text(R.string.change_msg_success).equals(toast()));
        // Only the end changes, so dcycletime becomes 8#20 and the days stay as they were.
        assertEquals("8#20", share.dcycletime);
        assertEquals("3e", share.dcycletype.toLowerCase());
        // A pending entry for the lock carries the new hours.
        assertTrue(server.state.pending.stream().anyMatch(p -> p.did.equals(share.did) && "8#20".equals(p.dcycletime)));
    }

    @Test
    public void deleteAUser() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        State.Rel share = shared(lock, ann);
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);
        P02AuthDetailActivity detail = openUser(list);
        // The delete asks with del_shou_user and is confirmed with rel_check_cancel.
        click(detail, R.id.p01_auth_ed_del);
        assertEquals(text(R.string.del_shou_user), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the user deleted", () -> detail.isFinishing());
        assertEquals(text(R.string.auth_ed_del_success), toast());
        // The relation leaves the server, and a pending entry with mdtype FF for the user's slot
        // is queued for the lock.
        assertNull(server.state.rel(did(lock), ann.mid));
        assertTrue(server.state.pending.stream().anyMatch(p -> p.did.equals(share.did) && p.mdnum.equals(share.mdnum) && "FF".equals(p.mdtype)));
        comeBack(list);
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        // An empty list may be hidden or shown with no rows; either passes.
        waitFor("the list empty", () -> rv.getVisibility() == View.GONE || rowCount(rv) == 0);
    }

    // ---------------------------------------------------------------- records

    @Test
    public void readRecordsFromTheLockThenBrowsePageByPage() {
        P02Lock lock = p02();
        holdsCard(lock, "1122334455667788");
        long now = System.currentTimeMillis();
        // Fourteen records one minute apart, oldest first: i = 0 is 14 minutes ago and i = 13 is
        // one minute ago.
        for (int i = 0; i < 14; i++) lock.records.add(new FakeLock.Record(4, 1, now - (14 - i) * 60000L, "0100000000"));
        P02RecordActivity records = fromCard(mainWith(owner), R.id.p02_rel_go_log, P02RecordActivity.class);
        // The refresh reads the lock's records, uploads all fourteen, then clears them on the
        // lock.
        click(records, R.id.rel_refresh);
        inReach(lock);
        waitFor("the records read, uploaded and cleared", () -> lock.records.isEmpty() && server.logs(did(lock)).size() == 14);

        RecyclerView rv = records.findViewById(R.id.p01_record_rv);
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // The first page holds 10 of the 14 records.
        waitFor("the first page", () -> shown.getData().size() == 10);
        // Row 0 is the newest record, from one minute ago, named after holdsCard's bind note
        // Card01; its date is compared to the minute.
        assertEquals("Card01" + text(R.string.unlock), rowText(rv, 0, R.id.tv_open_type));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now - 60000L)), rowText(rv, 0, R.id.tv_open_date).substring(0, 16));
        // Each poll of the wait scrolls further down, so loading more at the end of the list
        // fetches the last 4 records.
        waitFor("the next page, at the end of the list", () -> {
            rv.scrollBy(0, 10000);
            return shown.getData().size() == 14;
        });
    }

    @Test
    public void filterAndSortRecords() {
        P02Lock lock = p02();
        // Three server records: one of type "05" and two of type "04", at 10, 9 and 11 o'clock.
        log(lock, "05", "2030-01-01 10:00:00");
        log(lock, "04", "2030-01-01 09:00:00");
        log(lock, "04", "2030-01-01 11:00:00");
        P02RecordActivity records = fromCard(mainWith(owner), R.id.p02_rel_go_log, P02RecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.p01_record_rv);
        BaseQuickAdapter<?, ?> shown = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        waitFor("the records", () -> shown.getData().size() == 3);
        click(records, R.id.p01_record_open_type_rl);
        // The filter menu is a popup window found through Robolectric's shadow of the application.
        // Choosing its card entry keeps the two "04" records.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_p01_log_card_ll));
        assertEquals(text(R.string.nfc_open), textOf(records, R.id.p01_record_open_type));
        assertEquals(2, shown.getData().size());
        assertEquals("2030-01-01 11:00:00", rowText(rv, 0, R.id.tv_open_date));     // newest first
        // Tapping the time header reverses the order within the filter.
        click(records, R.id.p01_record_time_rl);
        assertEquals("2030-01-01 09:00:00", rowText(rv, 0, R.id.tv_open_date));     // oldest first
    }

    // ---------------------------------------------------------------- rules, branches, error paths

    @Test
    public void settingsJobsFailWhenTheLockIsAwayOrHasAnotherKeyAndFirmwareIsCurrent() {
        P02Lock lock = p02();
        P02SettingActivity set = settings(mainWith(owner));
        // There is no inReach, so the scan finds nothing.
        click(set, R.id.p02_set_sytime);                                       // the lock is away
        waitFor("the not-found message", () -> text(R.string.no_scan).equals(toast()));
        // With a key other than the server's dbtauthkey, the lock is found but refuses the sync,
        // and its clock stays empty.
        lock.pwd = "12345678";                                                 // reset and re-keyed by someone else
        click(set, R.id.p02_set_sytime);
        inReach(lock);
        waitFor("the refusal", () -> text(R.string.tong_time_fail).equals(toast()));
        assertEquals("", lock.clock);
        // Restoring the server's key lets the update check reach the version comparison.
        lock.pwd = server.device(lock.mac).dbtauthkey;
        lock.hardVersion = "0063";                                             // a model no newer firmware is offered for
        click(set, R.id.p02_set_update_hard);
        inReach(lock);
        waitFor("the up-to-date message", () -> text(R.string.ota_no_need_update).equals(toast()));
    }

    @Test
    public void switchingModeRollsTheLockBackWhenTheServerRefuses() {
        P02Lock lock = p02();
        // Gate is created with the default flag, so door number 20 is still free when the switch
        // starts.
        State.Device gate = server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:42"), "Gate");
        String before = lock.hotel;
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_sw_model);
        click(dialog().findViewById(R.id.dialog_tips_ok));
        // Waiting for the scan callback makes sure the switch has begun before the door number is
        // taken.
        waitFor("the app to look for the lock", () -> !shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks().isEmpty());
        synchronized (server.state) {
            gate.dpubflag = "20";                                              // meanwhile another phone took door number 20
        }
        // The lock advertises only now, so it takes the new mode before the server refuses it.
        lock.advertise();
        waitFor("the refusal", () -> text(R.string.unkown).equals(toast()));
        // After the refusal the lock gets its old hotel string back, and the server keeps "00".
        waitFor("the lock rolled back", () -> before.equals(lock.hotel));
        assertEquals("00", server.device(lock.mac).dpubflag);
        assertTrue(!set.isFinishing());
    }

    @Test
    public void aCardTheLockHoldsOrTheServerRefusesIsNotKept() {
        P02Lock lock = p02();
        holdsCard(lock, "1122334455667788");
        P02CardsManagerActivity list = fromCard(mainWith(owner), R.id.p02_rel_car_manager, P02CardsManagerActivity.class);
        click(list, R.id.rel_menu);
        P02CardAddActivity add = goTo(list, P02CardAddActivity.class);
        // The card read is the one the lock already holds, so nothing is added.
        lock.nextCard = "1122334455667788";                                    // the card already added
        click(add, R.id.btn_add_finger);
        inReach(lock);
        waitFor("the repeat message", () -> text(R.string.add_card_repeat).equals(toast()));
        assertEquals(1, lock.creds.size());

        synchronized (server.state) {                                         // meanwhile the owner gave the lock away
            // Removing every relation of the lock, the owner's included, makes the server refuse
            // the next card after the lock has taken it.
            server.state.rels.removeIf(x -> x.did.equals(did(lock)));
        }
        lock.nextCard = "8877665544332211";
        click(add, R.id.btn_add_finger);
        waitFor("the refusal", () -> text(R.string.add_card_fail).equals(toast()));
        // The new card comes off the lock again, leaving only the first.
        waitFor("the new card removed from the lock again", () -> lock.creds.size() == 1);
        assertEquals("1122334455667788", lock.creds.get(0).value);
    }

    @Test
    public void onlyTheOwnerManagesTheLock() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        // Ann gets the lock with every function flag at 0.
        shared(lock, ann).dsharefunction = "{\"temppass\":0,\"finger\":0,\"pass\":0,\"card\":0,\"adminuser\":0}";
        MainActivity main = mainWith(ann.mphone);
        // Cards and issued cards both answer qx_error for a shared user.
        click(main.pageRv.getChildAt(0).findViewById(R.id.p02_rel_car_manager));
        assertEquals(text(R.string.qx_error), toast());
        click(main.pageRv.getChildAt(0).findViewById(R.id.p02_rel_send_card));
        assertEquals(text(R.string.qx_error), toast());
        P02SettingActivity set = settings(main);
        // The owner-only settings rows are hidden, while time sync stays visible.
        for (int row : new int[]{R.id.p02_set_transfer, R.id.p02_set_sw_model, R.id.p02_set_rls, R.id.p02_set_del, R.id.p02_set_update_hard}) {
            assertEquals(View.GONE, set.findViewById(row).getVisibility());
        }
        assertEquals(View.VISIBLE, set.findViewById(R.id.p02_set_sytime).getVisibility());
    }

    @Test
    public void linkCandidatesAreTheOwnersOtherLocksOfTheRightMode() {
        P02Lock lock = p02();
        // The candidates are the owner's private Room 2, the owner's Gate with flag 21, and
        // another account's Neighbour that is only shared with the owner.
        server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:52"), "Room 2");
        server.addDevice(owner, 2, lock.mac.replace("0C:02", "0C:62"), "Gate").dpubflag = "21";
        State.Member other = server.addAccount(newPhone(), "abc123");
        State.Device foreign = server.addDevice(other.mphone, 2, lock.mac.replace("0C:02", "0C:82"), "Neighbour");
        synchronized (server.state) {                                         // shared with the owner, not the owner's
            State.Rel x = new State.Rel();
            // A relation with role 4 and the other account as parent makes Neighbour shared with
            // the owner rather than owned by it; its id is 730000 plus the relation count.
            x.id = 730000 + server.state.rels.size();
            x.did = foreign.did;
            x.mid = server.state.member(owner).mid;
            x.mdrole = 4;
            x.dparentmid = other.mid;
            server.state.rels.add(x);
        }
        P02SettingActivity set = settings(mainWith(owner));
        click(set, R.id.p02_set_rls);
        P02RlsAddActivity rls = goTo(set, P02RlsAddActivity.class);
        click(rls, R.id.p02_rls_gl_add);
        // Only Room 2 is offered as private; the lock itself and Neighbour are not.
        assertEquals(Arrays.asList("Room 2"), choices());
        // Confirming with nothing ticked shows a tip and keeps the sheet open.
        click(dialog().findViewById(R.id.dialog_p02_rls_config));             // nothing picked
        assertEquals(text(R.string.p02_rls_sel_empty_tips), toast());
        assertTrue(dialog().isShowing());
        click(dialog().findViewById(R.id.dialog_p02_rls_cancel));
        click(rls, R.id.p02_rls_pub_add);
        assertEquals(Arrays.asList("Gate"), choices());
    }

    @Test
    public void issuingACardNeedsOneOfTheOwnersP02LocksNearby() {
        P02Lock room = p02();
        // A P02 lock owned by another new account.
        P02Lock neighbours = ownedLock(newPhone(), 2, room.mac.replace("0C:02", "0C:92"));
        P02SendCardManagerActivity list = fromCard(mainWith(owner), R.id.p02_rel_send_card, P02SendCardManagerActivity.class);
        // With no P02 advertising, the menu shows a toast and starts no screen.
        click(list, R.id.rel_menu);                                            // no P02 nearby
        assertEquals(text(R.string.p02_send_card_no_scan), toast());
        assertNull(shadowOf(list).peekNextStartedActivity());
        // The neighbour's lock is enough to open the add screen, but issuing through it is
        // refused. Nothing reaches that lock or the server's cards.
        neighbours.advertise();                                                // only a neighbour's
        click(list, R.id.rel_menu);
        P02SendCardAddActivity add = goTo(list, P02SendCardAddActivity.class);
        type(add, R.id.p02_sc_send_account, "13900000000");
        click(add, R.id.p02_sc_send_btn);
        waitFor("the refusal", () -> text(R.string.error_no_right).equals(toast()));
        assertEquals("", neighbours.issuedCard);
        assertTrue(neighbours.received.isEmpty());
        assertTrue(server.state.cards.stream().noneMatch(c -> c.did.equals(did(room))));
    }

    @Test
    public void addingAUserNeedsAnAccountNotYetSharedWith() {
        P02Lock lock = p02();
        State.Member ann = server.addAccount(newPhone(), "abc123");
        shared(lock, ann);
        P02AuthListActivity list = fromCard(mainWith(owner), R.id.p02_rel_go_permission_user, P02AuthListActivity.class);
        P02AuthAddUserActivity add = addUser(list);
        View page = page(add, 1);
        // An empty account is refused on the screen.
        click(page.findViewById(R.id.auth_add_commit));                        // no account typed
        assertEquals(text(R.string.phone_empty), toast());
        // An unregistered number and an account the lock is already shared with are both refused
        // by the server.
        for (String account : new String[]{"13000000000", ann.mphone}) {       // no such account; already shared with
            ((EditText) page.findViewById(R.id.auth_add_account)).setText(account);
            click(page.findViewById(R.id.auth_add_commit));
            waitFor("the refusal", () -> text(R.string.add_auth_fail).equals(toast()));
            // Clearing the toasts makes the second wait look for a new toast, not the first
            // refusal.
            ShadowToast.reset();
        }
        String addAuth = P01Url.addAuth;                                       // the request fails: the loading closes
        // A route the stub does not serve makes the request fail; the address is restored in
        // finally.
        P01Url.addAuth = server.apiUrl() + "/no-such-route?token=";
        try {
            ((EditText) page.findViewById(R.id.auth_add_account)).setText(newPhone());
            click(page.findViewById(R.id.auth_add_commit));
            waitFor("the loading closed", () -> !dialog().isShowing());
            assertEquals(text(R.string.request_fail), toast());
        } finally {
            P01Url.addAuth = addAuth;
        }
        // Relations with a non-empty parent member are the shared ones, as shared() sets them. One
        // remains, so none of the attempts added a user.
        assertEquals(1, server.state.rels.stream().filter(x -> x.did.equals(did(lock)) && !x.dparentmid.isEmpty()).count());
        assertTrue(!add.isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private String owner;

    /** A P02 lock at a MAC no other test uses, owned by a new account (`owner`). */
    private P02Lock p02() {
        // The owner's number minus its first three characters gives the last four MAC octets:
        // "13912345678" gives "0C:02:12:34:56:78". The number must have at least eleven
        // characters.
        owner = newPhone();
        String d = owner.substring(3);
        return ownedLock(owner, 2, "0C:02:" + d.substring(0, 2) + ":" + d.substring(2, 4) + ":" + d.substring(4, 6) + ":" + d.substring(6, 8));
    }

    private static P02SettingActivity settings(MainActivity main) {
        // Taps main's setting button and returns the screen it starts.
        click(main, R.id.rel_setting);
        return goTo(main, P02SettingActivity.class);
    }

    /** The lock is near: it answers when the app scans for it (a lock the app saw before is connected at once). */
    private static void inReach(P02Lock lock) {
        // Waiting first makes sure the app is either already connected or scanning when the lock
        // advertises.
        waitFor("the app to look for the lock", () -> BluetoothService.isConnect
                || !shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks().isEmpty());
        lock.advertise();
    }

    /** From the main screen, the button on the lock's card opens this screen. */
    private static <T extends Activity> T fromCard(MainActivity main, int button, Class<T> screen) {
        // The lock's card is the first child of main's page list.
        click(main.pageRv.getChildAt(0).findViewById(button));
        return goTo(main, screen);
    }

    /** The lock holds (in slot 1) a card the owner added. */
    private static void holdsCard(P02Lock lock, String card) {
        // Puts the card in the stub lock's slot "00" and adds a matching server bind named Card01;
        // bind ids use the 710000 range.
        lock.add("card", card, "00", "", false);
        synchronized (server.state) {
            State.Bind b = new State.Bind();
            b.id = 710000 + server.state.binds.size();
            b.did = did(lock);
            b.mid = server.device(lock.mac).ownerMid;
            b.mdnum = "00";
            b.bindtype = "04";
            b.bindnum = "0100";
            b.bindcontext = card;
            b.bindnote = "Card01";
            b.bindaddtime = "2024-01-02 03:04:05";
            server.state.binds.add(b);
        }
    }

    private static View menuItem(ListView lv, int index) {
        // Only the first row is used, whatever row is wanted. Index 0 gives its second-to-last
        // child and index 1 its last.
        ViewGroup row = (ViewGroup) lv.getChildAt(0);
        return row.getChildAt(row.getChildCount() - 2 + index);
    }

    private static P02AuthAddUserActivity addUser(P02AuthListActivity list) {
        click(list, R.id.rel_auth_add);
        return goTo(list, P02AuthAddUserActivity.class);
    }

    /** The add screen's page (0 time-limited, 1 permanent, 2 once, 3 recurring). */
    private static View page(P02AuthAddUserActivity add, int index) {
        // The tab strip's first child holds the tab views; tapping the one at the index selects
        // that page.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) add.findViewById(R.id.p01_admin_add_st)).getChildAt(0);
        click(tabs.getChildAt(index));
        ViewPager vp = add.findViewById(R.id.p01_admin_add_vp);
        // The fragment comes from the pager's adapter. The wait holds until its view exists and
        // the pager shows that index.
        Fragment page = ((FragmentPagerAdapter) vp.getAdapter()).getItem(index);
        waitFor("the page", () -> page.getView() != null && vp.getCurrentItem() == index);
        return page.getView();
    }

    /** On a page of the add screen, the user types the account and name and commits; the details follow. */
    private static P02AuthDetailActivity commit(P02AuthAddUserActivity add, View page, String account, String nick) {
        ((EditText) page.findViewById(R.id.auth_add_account)).setText(account);
        ((EditText) page.findViewById(R.id.auth_add_nick)).setText(nick);
        // next waits for the detail screen the commit starts.
        click(page.findViewById(R.id.auth_add_commit));
        return next(add, P02AuthDetailActivity.class);
    }

    /**
     * As AppDriver's, and the user's next tap comes a frame later, as on a phone (ButterKnife's tap debounce lifts after the
     * frame that a tap schedules).
     */
    public static void click(View view) {
        // The 20 ms settle after each tap lets the following tap through the debounce.
        AppDriver.click(view);
        settle(20);
    }

    public static void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    /** The finished screen goes, as on a phone (its receivers with it), and the user is back on the one below. */
    private static void closed(Activity screen) {
        // Pause, stop and destroy run in the order a phone uses when a screen goes away.
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        inst.callActivityOnPause(screen);
        inst.callActivityOnStop(screen);
        inst.callActivityOnDestroy(screen);
    }

    /** In the open hour wheel, the user turns to this hour and confirms. */
    private static void hour(int h) {
        ((WheelView) dialog().findViewById(R.id.hour)).setCurrentItem(h);
        click(dialog().findViewById(R.id.rel_done));
    }

    /** The list's only user, opened. */
    private static P02AuthDetailActivity openUser(P02AuthListActivity list) {
        RecyclerView rv = list.findViewById(R.id.p01_lv_has_authorize);
        waitFor("the user listed", () -> rowCount(rv) == 1);
        click(row(rv, 0));
        return goTo(list, P02AuthDetailActivity.class);
    }

    /** The owner has shared the lock with the member as the app's recurring form does: workdays, 8 to 18 o'clock. */
    private State.Rel shared(P02Lock lock, State.Member to) {
        // Builds the relation with dsharetype "2" as the recurring form stores it, slot "01", role
        // 4 and the owner's mid as parent; ids use the 720000 range. Callers may edit the returned
        // relation further.
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            x.id = 720000 + server.state.rels.size();
            x.did = did(lock);
            x.mid = to.mid;
            x.mcode = to.mcode;
            x.dusrtype = 2;
            x.mdrole = 4;
            x.mdnum = "01";
            x.mrename = "Ann";
            x.dparentmid = server.state.member(owner).mid;
            x.dsharetime = "2024-01-02 03:04:05";
            x.dsharetype = "2";
            x.dcycletype = "3e";
            x.dcycletime = "8#18";
            server.state.rels.add(x);
            return x;
        }
    }

    /** A record of the lock on the server: how it was opened, when. */
    private static void log(P02Lock lock, String type, String time) {
        // Each record comes from the owner's slot "00" and is named Card01, like holdsCard's bind;
        // ids use the 410000 range.
        synchronized (server.state) {
            State.Log l = new State.Log();
            l.id = 410000 + server.state.logs.size();
            l.did = did(lock);
            l.mid = server.device(lock.mac).ownerMid;
            l.mdnum = "00";
            l.dopentype = type;
            l.dopenname = "Card01";
            l.dopentime = time;
            l.info = "0100000000";
            server.state.logs.add(l);
        }
    }

    /** The names the open selection sheet offers. */
    private static List<String> choices() {
        RecyclerView rv = dialog().findViewById(R.id.dialog_p02_rls_rv);
        // A fixed 100 ms lets the sheet fill; the count is then read once, so rows arriving later
        // are missed.
        settle(100);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rowCount(rv); i++) names.add(rowText(rv, i, R.id.p02_rls_lock_name));
        return names;
    }

    /** In the selection sheet, the user ticks the lock of this name and confirms. */
    private static void pick(String... names) {
        Dialog sheet = dialog();
        RecyclerView rv = sheet.findViewById(R.id.dialog_p02_rls_rv);
        waitFor("the choices", () -> rowCount(rv) > 0);
        // Every row whose name matches is clicked once for each time that name is given, so a name
        // given twice is ticked and then unticked.
        for (String name : names) {
            for (int i = 0; i < rowCount(rv); i++) {
                if (rowText(rv, i, R.id.p02_rls_lock_name).equals(name)) click(row(rv, i));
            }
        }
        click(sheet.findViewById(R.id.dialog_p02_rls_config));
    }

    private static int rowCount(RecyclerView rv) {
        // Counts the adapter's items, including rows not yet laid out.
        return rv.getAdapter().getItemCount();
    }

    private static View row(RecyclerView rv, int position) {
        // getChildAt counts laid-out children from the first one shown, so the wait holds until
        // enough of them exist.
        waitFor("row " + position, () -> rv.getChildCount() > position);
        return rv.getChildAt(position);
    }

    /** What the QR code in the image view stands for. */
    private static String qrText(ImageView view) {
        // Reads every pixel as an ARGB int for zxing's luminance source; the hybrid binarizer
        // turns it into the black-and-white bitmap the QR reader decodes.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
