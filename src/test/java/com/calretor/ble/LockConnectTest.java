/*
 * Runs one Robolectric test per lock family, each connecting through the singleton
 * BluetoothService to a fake lock bound to one fixed MAC. setUp resets the service's static
 * fields, so no connection state from an earlier test carries over. Each test creates its lock,
 * picks the device type, and usually queues a command before calling connect(). connect() idles
 * the main looper until the connection broadcast arrives. Assertions then read the broadcasts the
 * application sent and the state the fake lock recorded.
 */
package com.calretor.ble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.calretor.application.MyApplication;
import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.glock.GlockMsgHandle;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.tm.TmcMsgHandle;
import com.calretor.stub.lock.A1Lock;
import com.calretor.stub.lock.BoxLock;
import com.calretor.stub.lock.FakeLock;
import com.calretor.stub.lock.GlockLock;
import com.calretor.stub.lock.P01Lock;
import com.calretor.stub.lock.TmLock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For each lock family: BluetoothService connects to its stand-in and the first exchange after connecting succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class LockConnectTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";

    /**
     * Robolectric's application, whose shadow records every broadcast the service sends;
     * broadcast() reads it.
     */
    private Application app;
    private BluetoothService bs;

    /**
     * BluetoothService keeps its connection state in static fields and is a singleton. Each test
     * therefore restores the adapter, context and flags it reads, or a connection left by a
     * previous test would skip the connect path.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bs = BluetoothService.getInstance();
        BluetoothService.mbluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter starts disabled, and connect() needs it enabled.
        shadowOf(BluetoothService.mbluetoothAdapter).setEnabled(true);
        BluetoothService.context = app;
        BluetoothService.isConnect = false;
        BluetoothService.mBluetoothGatt = null;
        BluetoothService.isAddModle = false;
        BluetoothService.needSend = true;
        // Clears a string kept statically by each P0x handler, so a value from an earlier P01 or
        // P02 test cannot leak into this one.
        P01MsgHandle.cleanEncryStr();
        P02MsgHandle.cleanEncryStr();
    }

    @Test
    public void a1SyncsTimeOnConnect() {
        A1Lock lock = (A1Lock) FakeLock.create("A1", MAC);
        // The A1 time sync carries this user number, and the lock stores it as lastUser.
        MyApplication.userNo = "123456";
        bs.setDevTypeA1();

        connect();

        assertTrue(broadcast("tongTime").getBooleanExtra("times", false));
        assertEquals("123456", lock.lastUser);
        // The lock's clock was set from the phone's current date, so only the date prefix is
        // compared.
        assertTrue(lock.clock.startsWith(today()));
    }

    @Test
    public void p01CounterExchangeThenSyncTime() {
        P01Lock lock = (P01Lock) FakeLock.create("P01", MAC);
        lock.pwd = "12345678";
        bs.setDevTypeP01();
        // Queued before connecting, so the sync runs after the counter exchange that follows the
        // link coming up.
        P01MsgHandle.syncTime("12345678");

        connect();

        assertNotNull(broadcast(P01MsgHandle.P01_SY_TIME_SUCCESS));
        assertEquals(lock.battery, P01MsgHandle.getPower());
    }

    @Test
    public void p02CounterExchangeThenSyncTime() {
        P01Lock lock = (P01Lock) FakeLock.create("P02", MAC);
        lock.pwd = "87654321";
        bs.setDevTypeP02();
        P02MsgHandle.syncTime("87654321");

        connect();

        assertNotNull(broadcast(P02MsgHandle.P01_SY_TIME_SUCCESS));
        assertEquals(lock.battery, P02MsgHandle.getPower());
    }

    @Test
    public void boxCounterExchangeThenSyncTime() {
        BoxLock lock = (BoxLock) FakeLock.create("Box", MAC);
        lock.pwd = "24681357";
        bs.setDevTypeBox();
        BoxMsgHandle.syncTime("24681357");

        connect();

        assertNotNull(broadcast(BoxMsgHandle.syncTimeSuccess));
        assertEquals(lock.battery, BoxMsgHandle.power);
    }

    @Test
    public void glockCounterExchangeThenOpen() {
        GlockLock lock = (GlockLock) FakeLock.create("Glock", MAC);
        lock.pwd = "11223344";
        bs.setDevTypeGlock();
        // An empty action type means connecting only performs the counter exchange, which reports
        // the battery. The open is issued separately afterwards.
        GlockMsgHandle.setActionType("");

        connect();
        assertEquals(lock.battery, GlockMsgHandle.getPower());

        GlockMsgHandle.openGLock("11223344");
        // Gives the open command a second of looper time to go out and be answered before the
        // broadcast is checked.
        idle(1000);
        assertNotNull(broadcast(GlockMsgHandle.GL_OPEN_LOCK_SUCCESS));
        assertEquals(1, lock.records.size());
    }

    @Test
    public void tmAddLockFromFirstCommand() {
        TmLock lock = (TmLock) FakeLock.create("TM", MAC);
        bs.setDevTypeTM();
        // addLock is queued before connecting, and resetDev after connecting sends the first
        // command. The six-second idle covers the whole exchange up to the add-lock success.
        TmcMsgHandle.addLock(lock.name, "pwd", "10001", "10001", "");

        connect();
        TmcMsgHandle.resetDev(lock.name);
        idle(6000);

        assertNotNull(broadcast(TmcMsgHandle.TM_ADD_LOCK_SUCCESS));
        assertEquals("10001", lock.admin);
        assertEquals(lock.commKey, TmcMsgHandle.getCommKey());
    }

    private void connect() {
        // connect returns false when it refuses to start. Two seconds of main-looper time then let
        // the fake lock answer and the status broadcast go out.
        assertTrue(bs.connect(MAC));
        idle(2000);
        assertEquals("true", broadcast(BluetoothService.action).getStringExtra("status"));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent broadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks the list from the end, so the most recent intent with that action wins. Returns
        // null when none was sent.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private static String today() {
        // Formats the current date in the default time zone, matching how the lock clock string is
        // compared.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }
}
