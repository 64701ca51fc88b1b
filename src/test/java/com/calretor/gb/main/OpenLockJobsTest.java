/*
 * Robolectric tests open each family of lock from its card on the main screen, using stub locks
 * that record what the app writes to them. Each test makes an owned stub lock, seeds server work
 * such as an ended share's password, a pending grant or a share that ends after one opening, opens
 * the main screen, taps the card's control and brings the lock into reach. Then it waits for the
 * card to show the lock open and checks the toast, the battery on the card, the lock stub and the
 * server. The helpers take view ids as parameters because the P01, P02 and padlock cards use their
 * own ids.
 */
package com.calretor.gb.main;

import android.widget.TextView;

import com.calretor.AppDriver;
import com.calretor.gb.R;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.BoxLock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.GlockLock;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.lock.TmLock;
import com.calretor.stub.server.State;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Opening the selected lock over BLE: on the main screen the user taps the lock on its card; the card shows it
 * open, and what the app does after opening (battery, records, pending grants and wipes) reaches the server.
 */
public class OpenLockJobsTest extends AppDriver {

    @Test
    public void a1OpensShowsBatteryAndWipesAnEndedShare() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "08:0E:00:00:00:01");
        // A battery of 67 differs from the 100% a card shows before any opening, so "67%" proves
        // the value read on opening reached the card.
        lock.battery = 67;
        State.Member ended = endedShareWithPassword(lock.mac, "01");
        // This password is the lock's only credential, so an empty creds list shows the ended
        // share's password was wiped.
        lock.add("pwd", "135790", ended.mcode, "", false);
        MainActivity main = mainWith(phone);

        open(main, lock, R.id.img_lock_control, R.id.tv_lock_status);

        assertEquals(text(R.string.open_success), toast());
        waitFor("the battery", () -> "67%".equals(cardText(main, R.id.tv_battery)));
        // The wipe must reach both the lock stub and the server's binds, and the ended relation
        // must be gone too.
        waitFor("the ended share's password wiped", () -> lock.creds.isEmpty() && server.binds(did(lock)).isEmpty());
        assertNull(server.state.rel(did(lock), ended.mid));
    }

    @Test
    public void boxOpensAndWipesAnEndedShare() {
        String phone = newPhone();
        BoxLock lock = ownedLock(phone, 13, "08:0E:00:00:00:02");
        lock.battery = 67;
        State.Member ended = endedShareWithPassword(lock.mac, "01");
        // Here the password is added without the member code, yet it is still wiped once the lock
        // opens.
        lock.add("pwd", "135790", "", "", false);
        MainActivity main = mainWith(phone);

        open(main, lock, R.id.img_lock_control, R.id.tv_lock_status);

        assertEquals(text(R.string.open_success), toast());
        assertEquals("67%", cardText(main, R.id.tv_battery));
        waitFor("the ended share's password wiped", () -> lock.creds.isEmpty() && server.binds(did(lock)).isEmpty());
        assertNull(server.state.rel(did(lock), ended.mid));
    }

    @Test
    public void padlockConnectsWhenSeenThenOpensAndRecordsIt() {
        String phone = newPhone();
        GlockLock lock = ownedLock(phone, 14, "08:0E:00:00:00:03");
        lock.battery = 67;
        MainActivity main = mainWith(phone);

        // The padlock is brought into reach before the tap, and its open button appears only once
        // the app has connected.
        inReach(lock);
        waitFor("the open button", () -> card(main).findViewById(R.id.glock_open_rl).isShown());
        // null keeps open from calling inReach a second time.
        open(main, null, R.id.glock_img_open_img, R.id.glock_tv_lock_state);

        assertEquals(text(R.string.open_success), toast());
        waitFor("the battery shown", () -> "67%".equals(cardText(main, R.id.glock_tv_battery)));
        // The lock stub holds exactly one record, the one from this opening, and that record
        // reaches the server.
        assertEquals(1, lock.records.size());
        waitFor("the record uploaded", () -> server.records(did(lock)).size() == 1);
    }

    @Test
    public void p01WritesPendingGrantOpensAndUploadsBatteryAndRecords() {
        String phone = newPhone();
        P01Lock lock = ownedLock(phone, 1, "08:0E:00:00:00:04");
        lock.battery = 67;
        // The record stored a minute before the opening means two logs reach the server, this one
        // and the opening's.
        lock.records.add(new FakeLock.Record(2, 1, System.currentTimeMillis() - 60000, "0100000000"));
        // The pending grant for slot "01" is written to the lock during the opening and then
        // removed from the server's pending list.
        pendingGrant(lock.mac, "01");
        MainActivity main = mainWith(phone);

        open(main, lock, R.id.p01_img_lock_control, R.id.p01_tv_lock_status);

        assertTrue(lock.auths.containsKey("01"));
        assertEquals("67%", cardText(main, R.id.p01_tv_battery));
        waitFor("battery, records and grant on the server", () -> "67".equals(server.device(lock.mac).dpower)
                && server.logs(did(lock)).size() == 2 && server.state.pending.stream().noneMatch(p -> p.did.equals(did(lock))));
        // Records are cleared on the lock only after they have been uploaded.
        waitFor("the uploaded records cleared on the lock", () -> lock.records.isEmpty());
    }

    @Test
    public void p01OneTimeUserOpensAsUser00AndTheShareEnds() {
        // The lock belongs to another account; this account gets a hand-built share in slot "01".
        P01Lock lock = ownedLock(newPhone(), 1, "08:0E:00:00:00:08");
        String phone = newPhone();
        State.Member once = server.addAccount(phone, "abc123");
        synchronized (server.state) {
            State.Rel share = new State.Rel();
            share.did = did(lock);
            share.mid = once.mid;
            share.mcode = once.mcode;
            share.mdrole = 4;
            share.mdnum = "01";
            share.dusrtype = 2;
            share.dsharetype = "3";
            server.state.rels.add(share);
        }
        MainActivity main = mainWith(phone);

        // The tap comes before inReach, so the scan is already running when the lock appears.
        click(card(main).findViewById(R.id.p01_img_lock_control));
        inReach(lock);

        // the card may already be gone: the ended share reloads the list
        waitFor("the lock opened", () -> lock.records.size() == 1);
        // The opening is recorded for user 0, not for the share's slot "01".
        assertEquals(0, lock.records.get(0).user);
        waitFor("the share ended and the list reloaded", () -> server.state.rel(did(lock), once.mid) == null
                && main.findViewById(R.id.main_linear_add_device).isShown());
    }

    @Test
    public void p02OpensAndUploadsBatteryAndRecords() {
        String phone = newPhone();
        // The P02 test uses the P01Lock stub.
        P01Lock lock = ownedLock(phone, 2, "08:0E:00:00:00:05");
        lock.battery = 67;
        MainActivity main = mainWith(phone);

        open(main, lock, R.id.p02_img_lock_control, R.id.p02_tv_lock_status);

        assertEquals("67%", cardText(main, R.id.p02_tv_battery));
        waitFor("battery and the record on the server", () -> "67".equals(server.device(lock.mac).dpower)
                && server.logs(did(lock)).size() == 1);
        waitFor("the uploaded record cleared on the lock", () -> lock.records.isEmpty());
    }

    @Test
    public void tmWritesPendingGrantOpensAndUploadsBatteryAndRecords() {
        String phone = newPhone();
        TmLock lock = ownedLock(phone, 41, "08:0E:00:00:00:06");
        lock.battery = 67;
        State.Member granted = server.addAccount(newPhone(), "abc123");
        // The grant is keyed by the granted account's id, and after the opening that id is in the
        // lock's users.
        pendingGrant(lock.mac, granted.id);
        MainActivity main = mainWith(phone);

        open(main, lock, R.id.img_lock_control, R.id.tv_lock_status);

        assertEquals(text(R.string.open_success), toast());
        assertTrue(lock.users.contains(granted.id));
        assertEquals("67%", cardText(main, R.id.tv_battery));
        waitFor("battery, record and grant on the server", () -> "67".equals(server.device(lock.mac).dpower)
                && server.logs(did(lock)).size() == 1 && server.state.pending.stream().noneMatch(p -> p.did.equals(did(lock))));
    }

    @Test
    public void aLockOutOfReachIsNotFound() {
        String phone = newPhone();
        A1Lock lock = ownedLock(phone, 11, "08:0E:00:00:00:07");
        MainActivity main = mainWith(phone);

        // Without inReach the scan finds nothing.
        click(card(main).findViewById(R.id.img_lock_control));

        waitFor("the not-found message", () -> text(R.string.no_scan).equals(toast()));
        // The card keeps the locked status, and the lock stub received nothing.
        assertEquals(text(R.string.locked), cardText(main, R.id.tv_lock_status));
        assertTrue(lock.received.isEmpty());
    }

    /** Taps the lock on the card (the lock, when given, is near and answers the scan) and waits for the card to show it open. */
    private static void open(MainActivity main, FakeLock lock, int control, int status) {
        // The test waits only for the card's status text to read open; every other check is left
        // to the caller.
        click(card(main).findViewById(control));
        if (lock != null) {
            inReach(lock);
        }
        waitFor("the card to show it open", () -> text(R.string.open).equals(cardText(main, status)));
    }

    private static String cardText(MainActivity main, int id) {
        // The card is looked up again on each call, so the text always comes from the card that is
        // current.
        return ((TextView) card(main).findViewById(id)).getText().toString();
    }

    /** Another account whose share of the lock has ended; its password in this slot waits to be wiped from the lock. */
    private static State.Member endedShareWithPassword(String mac, String slot) {
        // The share is stored with mdstate 2, and a bind of type "4" in the given slot stands for
        // its password. The member is returned so tests can check that the relation is gone after
        // the wipe.
        State.Member other = server.addAccount(newPhone(), "abc123");
        synchronized (server.state) {
            State.Rel share = new State.Rel();
            share.did = server.device(mac).did;
            share.mid = other.mid;
            share.mdstate = 2;
            server.state.rels.add(share);
            State.Bind pwd = new State.Bind();
            pwd.did = share.did;
            pwd.mid = other.mid;
            pwd.bindtype = "4";
            pwd.bindnum = slot;
            server.state.binds.add(pwd);
        }
        return other;
    }
}
