/*
 * Robolectric tests drive the main screen and the device list against a stub server whose state
 * each test seeds directly and later inspects. Each test makes fresh phone accounts, logs in
 * through the AppDriver helpers, and acts through real views: pager cards, swipe-menu rows, drawer
 * entries and dialogs. It then waits on a UI or server condition and checks both what the screen
 * shows and what server.state holds. Whenever a test touches server.state's lists directly, it
 * locks on that object. The private helpers at the end seed shares and transfer offers and find
 * rows, menu items and the selected pager card.
 */
package com.calretor.gb.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calretor.AppDriver;
import com.calretor.gb.AddDeviceTypeActivity;
import com.calretor.gb.DeviceListActivity;
import com.calretor.gb.R;
import com.calretor.gb.other.AboutActivity;
import com.calretor.gb.other.SetLauActivity;
import com.calretor.gb.other.UseHelpActivity;
import com.calretor.gb.user.LoginActivity;
import com.calretor.gb.user.MyAccountActivity;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.TmLock;
import com.calretor.stub.server.State;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen and the device list, from the app's start.
 */
public class MainJobsTest extends AppDriver {

    @Test
    public void browseMyLocksOnePerPage() {
        String phone = newPhone();
        server.addAccount(phone, "abc123");
        MainActivity main = logIn(phone, "abc123");
        // With no devices yet, the add-device layout is shown and the card carries the default
        // lock name. Checking this first makes the later GONE check prove that the lock list took
        // its place.
        waitFor("the add-device layout", () -> main.findViewById(R.id.main_linear_add_device).getVisibility() == View.VISIBLE);
        assertEquals(text(R.string.main_lock_name), textOf(main, R.id.tv_lock_name));

        // locks added on another phone; back on the main screen they are listed A1, box, ..., P02
        server.addDevice(phone, 2, "AA:BB:CC:08:00:01", "Gate");
        server.addDevice(phone, 11, "AA:BB:CC:08:00:02", "Front");
        server.addDevice(phone, 13, "AA:BB:CC:08:00:03", "Safe");
        // The devices were added on the server only, so the test re-enters the screen and then
        // waits for the list instead of asserting at once.
        comeBack(main);
        // The order is not the order of adding: Gate was added first but comes last, and Front,
        // added second, is the first page.
        waitFor("the locks", () -> "Front".equals(textOf(main, R.id.tv_lock_name)));
        assertEquals(View.GONE, main.findViewById(R.id.main_linear_add_device).getVisibility());
        assertCard(main, R.string.main_family_a1, R.id.tv_lock_connect_status, R.id.tv_battery);
        // The first card has no left arrow, and the last card checked below has no right arrow.
        assertEquals(View.GONE, selectedCard(main).findViewById(R.id.rel_go_left).getVisibility());

        // Each tap on an arrow moves the pager by one card, and selectedCard waits for the scroll
        // to settle before the card is read.
        click(selectedCard(main).findViewById(R.id.rel_go_right));
        waitFor("the box", () -> "Safe".equals(textOf(main, R.id.tv_lock_name)));
        assertCard(main, R.string.main_family_box, R.id.tv_lock_connect_status, R.id.tv_battery);

        click(selectedCard(main).findViewById(R.id.rel_go_right));
        waitFor("the P02 lock", () -> "Gate".equals(textOf(main, R.id.tv_lock_name)));
        // The P02 card uses its own view ids for status and battery, which is why assertCard takes
        // those ids as parameters.
        assertCard(main, R.string.main_family_p02, R.id.p02_tv_lock_connect_status, R.id.p02_tv_battery);
        assertEquals(View.GONE, selectedCard(main).findViewById(R.id.p02_rel_go_right).getVisibility());

        click(selectedCard(main).findViewById(R.id.p02_rel_go_left));
        waitFor("the box again", () -> "Safe".equals(textOf(main, R.id.tv_lock_name)));
        assertCard(main, R.string.main_family_box, R.id.tv_lock_connect_status, R.id.tv_battery);
    }

    @Test
    public void acceptOrDeclineTransferredLocks() {
        String from = newPhone(), me = newPhone();
        server.addAccount(from, "abc123");
        server.addAccount(me, "abc123");
        State.Device garage = server.addDevice(from, 1, "AA:BB:CC:08:02:01", "Garage");
        State.Device shed = server.addDevice(from, 1, "AA:BB:CC:08:02:02", "Shed");
        // Both offers exist before the login, so the transfer dialog comes up right after logging
        // in.
        offer(garage, from, me);
        offer(shed, from, me);

        MainActivity main = logIn(me, "abc123");
        waitFor("the transfer dialog", () -> dialog() != null && dialog().isShowing());
        Dialog offers = dialog();
        RecyclerView rv = offers.findViewById(R.id.dialog_transfer_accept_rv);
        // The RecyclerView lays out its rows after the dialog shows, so the test waits for both
        // rows before it searches them.
        waitFor("two offers", () -> rv.getChildCount() == 2);
        View shedRow = offerRow(rv, "Shed");
        // The row shows the user label followed by the offering account's phone.
        assertEquals(text(R.string.zysb_tf_user) + from, ((TextView) shedRow.findViewById(R.id.p01_tf_accept_user)).getText().toString());

        click(shedRow.findViewById(R.id.p01_tf_accept_cancel));
        waitFor("the decline", () -> text(R.string.zysb_not_accept_success).equals(toast()));
        waitFor("one offer left", () -> rv.getChildCount() == 1);
        // Declining leaves the lock with its old owner.
        assertEquals(from, server.state.memberByMid(shed.ownerMid).mphone);

        // Accepting Garage moves its ownership to this account, puts it on the main screen, and
        // closes the dialog once no offer is left.
        click(offerRow(rv, "Garage").findViewById(R.id.p01_tf_accept_ok));
        waitFor("the accept", () -> text(R.string.zysb_accept_success).equals(toast()));
        waitFor("the lock on my main screen", () -> "Garage".equals(textOf(main, R.id.tv_lock_name)));
        waitFor("the dialog to close", () -> !offers.isShowing());
        assertEquals(me, server.state.memberByMid(garage.ownerMid).mphone);
        synchronized (server.state) {
            // Both transfer records are gone, the declined one as well as the accepted one.
            assertEquals(0, server.state.transfers.stream().filter(t -> t.did.equals(garage.did) || t.did.equals(shed.did)).count());
        }
    }

    @Test
    public void renameFromMainScreenAndDeviceList() {
        String phone = newPhone();
        server.addAccount(phone, "abc123");
        server.addDevice(phone, 11, "AA:BB:CC:08:01:01", "Front");
        State.Device p01 = server.addDevice(phone, 1, "AA:BB:CC:08:01:02", "Back");
        MainActivity main = logIn(phone, "abc123");
        waitFor("the locks", () -> "Front".equals(textOf(main, R.id.tv_lock_name)));

        // Tapping the name area opens the rename dialog, prefilled with the current name.
        click(main, R.id.rel_device_name);
        assertEquals("Front", ((EditText) dialog().findViewById(R.id.dialog_devname_ed)).getText().toString());
        ((EditText) dialog().findViewById(R.id.dialog_devname_ed)).setText("Front door");
        click(dialog().findViewById(R.id.dialog_devname_ok));
        waitFor("the new name", () -> "Front door".equals(textOf(main, R.id.tv_lock_name)));
        assertEquals(text(R.string.change_success), toast());
        // The server's record for the MAC carries the new name, not just the screen.
        assertEquals("Front door", server.device("AA:BB:CC:08:01:01").dname);

        click(main, R.id.rel_d_list);
        DeviceListActivity list = goTo(main, DeviceListActivity.class);
        SwipeMenuListView lv = list.findViewById(R.id.lv_a1);
        waitFor("the device list", () -> row(lv, "Back") != null);
        // Menu item 0 is rename. The same dialog ids serve the main screen and the list.
        click(menuItem(lv, "Back", 0));
        ((EditText) dialog().findViewById(R.id.dialog_devname_ed)).setText("Back door");
        click(dialog().findViewById(R.id.dialog_devname_ok));
        waitFor("the new name in the list", () -> row(lv, "Back door") != null);
        assertEquals(text(R.string.change_success), toast());
        // p01 is the server's own device object, so the rename shows on it directly.
        assertEquals("Back door", p01.dname);
    }

    @Test
    public void deviceListGroupsSearchesAndDeletesAnA1Lock() {
        String phone = newPhone();
        // ownedLock gives an A1Lock stub already bound to the account, and its name is what the
        // list shows.
        A1Lock a1 = ownedLock(phone, 11, "AA:BB:CC:08:03:01");
        server.addDevice(phone, 1, "AA:BB:CC:08:03:02", "Back");
        server.addDevice(phone, 21, "AA:BB:CC:08:03:03", "Room 101");
        server.addDevice(phone, 14, "AA:BB:CC:08:03:04", "Bike");
        server.addDevice(phone, 2, "AA:BB:CC:08:03:05", "Gate");
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_d_list);
        DeviceListActivity list = goTo(main, DeviceListActivity.class);
        SwipeMenuListView ble = list.findViewById(R.id.lv_a1);
        // Only two rows land in the BLE list, the A1 lock and Back; each other device goes to its
        // own group below.
        waitFor("the device list", () -> ble.getCount() == 2);
        assertGroup(list, R.id.tv_blue, R.id.lv_a1, a1.name, "Back");
        assertGroup(list, R.id.tv_unline, R.id.lv_unline, "Room 101");
        assertGroup(list, R.id.devlist_glock_tv, R.id.devlist_glock_lv, "Bike");
        assertGroup(list, R.id.devlist_p02_tv, R.id.devlist_p02_lv, "Gate");

        SearchView search = list.findViewById(R.id.sv_device_name);
        // Of all the names, only "Gate" contains "ate", so only the P02 group stays and the other
        // lists are hidden.
        search.setQuery("ate", false);
        assertGroup(list, R.id.devlist_p02_tv, R.id.devlist_p02_lv, "Gate");
        for (int id : new int[]{R.id.lv_a1, R.id.lv_unline, R.id.devlist_glock_lv}) {
            assertEquals(View.GONE, list.findViewById(id).getVisibility());
        }
        // Clearing the query brings the full groups back.
        search.setQuery("", false);
        assertGroup(list, R.id.tv_blue, R.id.lv_a1, a1.name, "Back");

        // Menu item 1 is delete. The confirm dialog shows the del_lock text, and rel_check_cancel
        // goes on with the delete.
        click(menuItem(ble, a1.name, 1));
        assertEquals(text(R.string.del_lock), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        // The delete waits for the lock to be reachable. Afterwards the server has no owner for
        // the device, and the stub's key and admin are cleared.
        inReach(a1);
        waitFor("the delete", () -> text(R.string.del_success).equals(toast()));
        waitFor("the list without the lock", () -> ble.getCount() == 1);
        assertEquals(null, row(ble, a1.name));
        assertEquals(null, server.device(a1.mac).ownerMid);
        assertEquals("", a1.key);
        assertEquals("", a1.admin);
    }

    @Test
    public void drawerOpensEachScreenAndLogsOut() {
        MainActivity main = newUserLoggedIn();
        DrawerLayout drawer = main.findViewById(R.id.drawerlayout);
        // Each pair is a drawer entry's view id and the screen class it should start.
        Object[][] entries = {{R.id.rel_me_account, MyAccountActivity.class}, {R.id.rel_device_list, DeviceListActivity.class},
                {R.id.rel_add_device, AddDeviceTypeActivity.class}, {R.id.rel_lan, SetLauActivity.class},
                {R.id.rel_user_log, UseHelpActivity.class}, {R.id.rel_about, AboutActivity.class}};
        for (Object[] e : entries) {
            click(main, R.id.rel_sliding);
            // settle lets the drawer's opening finish before isDrawerOpen is checked.
            settle(300);
            assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
            ViewGroup entry = main.findViewById((Integer) e[0]);
            // The entry's first child holds its label, which is expected again somewhere on the
            // screen it opens.
            String label = ((TextView) entry.getChildAt(0)).getText().toString();
            click(entry);
            Activity screen = next(main, ((Class<?>) e[1]).asSubclass(Activity.class));
            assertTrue(label, hasText(screen.getWindow().getDecorView(), label));
        }

        click(main, R.id.rel_sliding);
        click(main, R.id.rel_logout);
        // Logging out asks first; rel_check_cancel goes on with the logout, which finishes the
        // main screen and starts LoginActivity.
        assertEquals(text(R.string.my_account_logout_tips1), ((TextView) dialog().findViewById(R.id.tv_msg)).getText().toString());
        click(dialog().findViewById(R.id.rel_check_cancel));
        assertEquals(text(R.string.logout_success), toast());
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        assertTrue(!login.isFinishing());
    }

    @Test
    public void deleteByFamilyAndRole() {
        String phone = newPhone(), friend = newPhone();
        TmLock tm = ownedLock(phone, 41, "AA:BB:CC:08:05:01");
        State.Device p01 = server.addDevice(phone, 1, "AA:BB:CC:08:05:02", "Back");
        server.addAccount(friend, "abc123");
        // Two devices of the friend's are shared with this account in role 2; the account owns the
        // other two.
        share(server.addDevice(friend, 11, "AA:BB:CC:08:05:03", "Friend door"), phone, 2);
        share(server.addDevice(friend, 14, "AA:BB:CC:08:05:04", "Friend bike"), phone, 2);
        MainActivity main = mainWith(phone);
        click(main, R.id.rel_d_list);
        DeviceListActivity list = goTo(main, DeviceListActivity.class);
        SwipeMenuListView ble = list.findViewById(R.id.lv_a1);
        // Three rows land in the BLE list: the TM lock, Back and Friend door. Friend bike is in
        // the padlock list.
        waitFor("the device list", () -> ble.getCount() == 3);

        // only the owner deletes a shared A1 lock or padlock
        click(menuItem(ble, "Friend door", 1));
        assertEquals(text(R.string.cannot_control), toast());
        click(menuItem(list.findViewById(R.id.devlist_glock_lv), "Friend bike", 1));
        assertEquals(text(R.string.device_glock_cant_del), toast());

        // P01: deleted on the server alone
        click(menuItem(ble, "Back", 1));
        click(dialog().findViewById(R.id.rel_check_cancel));
        waitFor("the P01 delete", () -> text(R.string.del_success).equals(toast()) && ble.getCount() == 2);
        assertEquals(null, p01.ownerMid);

        // TM: the lock is reset first
        ShadowToast.reset();
        click(menuItem(ble, tm.name, 1));
        // The TM delete shows its own tips dialog with its own ids, and it goes ahead only once
        // the lock is in reach.
        assertEquals(text(R.string.tm_del_lock_tips), ((TextView) dialog().findViewById(R.id.dialog_tips_msg)).getText().toString());
        click(dialog().findViewById(R.id.dialog_tips_ok));
        inReach(tm);
        waitFor("the TM delete", () -> ble.getCount() == 1);
        assertEquals(text(R.string.del_success), toast());
        assertEquals(null, server.device(tm.mac).ownerMid);
        assertEquals("", tm.admin);
        synchronized (server.state) {
            // Two relations are left for the account, the two shares whose delete was refused.
            assertEquals(2, server.state.rels.stream().filter(x -> x.mid.equals(server.state.member(phone).mid)).count());
        }
    }

    @Test
    public void renameRules() {
        String phone = newPhone(), friend = newPhone();
        server.addAccount(phone, "abc123");
        server.addAccount(friend, "abc123");
        State.Device door = server.addDevice(phone, 11, "AA:BB:CC:08:06:01", "Front");
        State.Device p01 = server.addDevice(friend, 1, "AA:BB:CC:08:06:02", "Friend gate");
        // The friend's P01 lock is shared with this account in role 4.
        share(p01, phone, 4);
        MainActivity main = mainWith(phone);

        // an empty name is refused and the dialog stays
        click(main, R.id.rel_device_name);
        Dialog edit = dialog();
        // The clean button empties the field, and OK with an empty name is refused on the device
        // before any request.
        click(edit.findViewById(R.id.dialog_devname_clean));
        click(edit.findViewById(R.id.dialog_devname_ok));
        assertEquals(text(R.string.name_not_empty), toast());
        assertTrue(edit.isShowing());

        // the lock was taken from me meanwhile: the server's answer is shown, the name stays
        synchronized (server.state) {
            // Removing this account's relation to its own lock makes the server refuse the next
            // rename.
            server.state.rels.remove(server.state.rel(door.did, server.state.member(phone).mid));
        }
        ((EditText) edit.findViewById(R.id.dialog_devname_ed)).setText("Front door");
        click(edit.findViewById(R.id.dialog_devname_ok));
        waitFor("the server's answer", () -> text(R.string.error_no_right).equals(toast()));
        // After the refusal, both the card and the server keep the old name.
        assertEquals("Front", textOf(main, R.id.tv_lock_name));
        assertEquals("Front", door.dname);

        // a P01 lock shared with me is renamed by its owner only
        click(main, R.id.rel_d_list);
        DeviceListActivity list = goTo(main, DeviceListActivity.class);
        SwipeMenuListView ble = list.findViewById(R.id.lv_a1);
        waitFor("the device list", () -> ble.getCount() == 1);
        // Clearing the toasts keeps an earlier one from matching the qx_error check.
        ShadowToast.reset();
        click(menuItem(ble, "Friend gate", 0));
        // The refusal comes without the rename dialog being used, and the server name stays.
        assertEquals(text(R.string.qx_error), toast());
        assertEquals("Friend gate", p01.dname);
    }

    @Test
    public void serverErrorsOnTheMainScreen() {
        String from = newPhone(), me = newPhone();
        server.addAccount(from, "abc123");
        server.addAccount(me, "abc123");
        State.Device garage = server.addDevice(from, 1, "AA:BB:CC:08:07:01", "Garage");
        offer(garage, from, me);
        MainActivity main = logIn(me, "abc123");
        waitFor("the transfer dialog", () -> dialog() != null && dialog().isShowing());
        RecyclerView rv = dialog().findViewById(R.id.dialog_transfer_accept_rv);
        waitFor("the offer", () -> rv.getChildCount() == 1);

        // the owner withdrew the offer before I accept it
        synchronized (server.state) {
            // With the transfer record gone, accepting the offer gets the no_bind_msg answer and
            // ownership does not move.
            server.state.transfers.removeIf(t -> t.did.equals(garage.did));
        }
        click(offerRow(rv, "Garage").findViewById(R.id.p01_tf_accept_ok));
        waitFor("the server's answer", () -> text(R.string.no_bind_msg).equals(toast()));
        assertEquals(from, server.state.memberByMid(garage.ownerMid).mphone);

        // logged in on another phone: back on this one, the session has ended
        server.login(me);
        comeBack(main);
        waitFor("the session end", () -> text(R.string.token_error).equals(toast()));
        assertTrue(main.isFinishing());
        // The next started activity is read from the application's shadow to check that the app
        // went to the login screen.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    // ---------------------------------------------------------------- helpers

    /** The owner of d shares it with phone's account in role mdrole (v1). */
    private static void share(State.Device d, String phone, int mdrole) {
        // The relation's parent is the device's owner at call time, so the device must already
        // have its owner. The friend's account must exist too, since its member is read twice.
        synchronized (server.state) {
            State.Rel x = new State.Rel();
            x.did = d.did;
            x.mid = server.state.member(phone).mid;
            x.mcode = server.state.member(phone).mcode;
            x.mdrole = mdrole;
            x.dusrtype = 2;
            x.dparentmid = d.ownerMid;
            server.state.rels.add(x);
        }
    }

    /** The group's title and list are shown, the list holding just these names. */
    private static void assertGroup(Activity list, int titleId, int listId, String... names) {
        // The list must hold exactly as many rows as names and each name must be found; the order
        // is not checked.
        ListView lv = list.findViewById(listId);
        assertEquals(View.VISIBLE, list.findViewById(titleId).getVisibility());
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(names.length, lv.getCount());
        for (String name : names) {
            if (row(lv, name) == null) throw new AssertionError(name + " not in the list");
        }
    }

    /** The owner offers the lock to another account (as P01TransferDeviceActivity does). */
    private static void offer(State.Device d, String from, String to) {
        // Only the device and the two member ids go into the record, so both accounts must already
        // exist.
        synchronized (server.state) {
            State.Transfer t = new State.Transfer();
            t.did = d.did;
            t.oldmid = server.state.member(from).mid;
            t.newmid = server.state.member(to).mid;
            server.state.transfers.add(t);
        }
    }

    private static View offerRow(RecyclerView rv, String lockName) {
        // Only rows that are laid out are searched. Unlike row, a miss throws an AssertionError
        // instead of returning null.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (lockName.equals(((TextView) row.findViewById(R.id.p01_tf_accept_lockname)).getText().toString())) return row;
        }
        throw new AssertionError("no offer of " + lockName);
    }

    /**
     * The row of the list showing the device name, or null. Each list sits in the screen's
     * ScrollView and is one row high, so the user scrolls the list to the row.
     */
    private static View row(ListView lv, String name) {
        // Each position is selected to scroll it into view, then turned into a child index by
        // subtracting the first visible position. For example, p 3 with first visible 3 gives
        // child 0. The method returns null when no row matches.
        for (int p = 0; p < lv.getCount(); p++) {
            lv.setSelection(p);
            settle(50);
            View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
            if (row != null && name.equals(((TextView) row.findViewById(R.id.tv_device_name)).getText().toString())) return row;
        }
        return null;
    }

    /** The row's swipe menu item: 0 rename, 1 delete. */
    private static View menuItem(ListView lv, String name, int index) {
        ViewGroup row = (ViewGroup) row(lv, name);
        // The two menu items are the row's last two children. With four children, index 0 gives
        // child 2 and index 1 gives child 3.
        return row.getChildAt(row.getChildCount() - 2 + index);
    }

    /** The card of the selected lock, once the pager has scrolled to it. */
    private static View selectedCard(MainActivity main) {
        LinearLayoutManager lm = (LinearLayoutManager) main.pageRv.getLayoutManager();
        // The wait ends only when the first fully visible item is the static lockBean's position
        // and scrolling is idle, so the card returned is the settled one.
        waitFor("the pager", () -> lm.findFirstCompletelyVisibleItemPosition() == MainActivity.lockBean.getPosition()
                && main.pageRv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        return lm.findViewByPosition(MainActivity.lockBean.getPosition());
    }

    private static void assertCard(MainActivity main, int family, int connectId, int batteryId) {
        // Each card is checked for its family label anywhere inside it, the not-connected status
        // and a battery of "100%".
        View card = selectedCard(main);
        assertTrue(hasText(card, text(family)));
        assertEquals(text(R.string.connect_not), ((TextView) card.findViewById(connectId)).getText().toString());
        assertEquals("100%", ((TextView) card.findViewById(batteryId)).getText().toString());
    }
}
