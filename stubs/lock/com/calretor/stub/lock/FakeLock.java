// Stand-in for a real BLE smart lock (the device the app talks to), on Robolectric 4.18.1's Bluetooth shadows. This base
// holds what every family shares: the lock's plain state, its GATT services, the links the app opens (BluetoothService
// and the OTA updaters), reassembly of written requests, notifications, advertising, and the firmware-transfer service.
package com.calretor.stub.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.calretor.ble.BluetoothService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test (or a person) makes a lock with {@link #create(String, String)}: family "A1", "P01", "P02", "TM", "Box" or
 * "Glock", and an upper-case MAC such as "AA:BB:CC:DD:EE:01". From then on the app's connectGatt to that MAC reaches
 * this lock, {@link #advertise()} shows it to every running LE scan, and the public fields show what it holds.
 */
public abstract class FakeLock {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * A password, fingerprint or card stored in the lock.
     */
    public static class Cred {
        public final String kind;   // "pwd", "finger", "card"
        public final int slot;
        public String value;        // password digits or card number; "" for a fingerprint
        public String user;         // who added it (user number or id as sent)
        public String period;       // validity as sent, "" = no limit
        public boolean local;       // entered on the lock itself, not through the app

        public Cred(String kind, int slot, String value, String user, String period, boolean local) {
            this.kind = kind;
            this.slot = slot;
            this.value = value;
            this.user = user;
            this.period = period;
            this.local = local;
        }

        @Override
        public String toString() {
            return kind + "#" + slot + "=" + value + (local ? " (local)" : "") + (period.isEmpty() ? "" : " " + period);
        }
    }

    /**
     * One unlock record.
     */
    public static class Record {
        public int type;     // how it was opened (family's own code)
        public int user;     // slot or user index, 0 = app
        public long time;    // ms since the epoch
        public String info;  // family's extra data (user id, card...)

        public Record(int type, int user, long time, String info) {
            this.type = type;
            this.user = user;
            this.time = time;
            this.info = info;
        }
    }

    public final String family;
    public final String mac;
    public final String name;
    public int battery = 88;
    public String clock = "";                                   // lock time as last set, yyyy-MM-dd HH:mm:ss
    public String hardVersion;                                  // hex, family layout
    public String softVersion;                                  // hex, family layout
    public final List<Cred> creds = new ArrayList<>();
    public final List<Record> records = new ArrayList<>();
    public final Map<String, String> switches = new LinkedHashMap<>();
    public boolean otaMode;                                     // lock waits for a firmware image
    public byte[] firmwareImage;                                // last image taken by the OTA service
    public final List<String> received = new ArrayList<>();     // every complete request, hex, in order

    protected final UUID serviceUuid, writeUuid, notifyUuid;
    protected UUID otaServiceUuid, otaWriteUuid, otaNotifyUuid; // null = no OTA service
    protected boolean otaAckEachBlock;                          // Jieli style: every block is acknowledged
    protected boolean oneSlotSpace;                             // slots are numbered across all kinds
    protected final Handler main = new Handler(Looper.getMainLooper());
    protected Link link;                                        // link of the request being handled / latest link

    private ByteArrayOutputStream otaRx;
    private int otaLength;

    protected FakeLock(String family, String mac, String name, String service, String write, String notify) {
        this.family = family;
        this.mac = mac;
        this.name = name;
        this.serviceUuid = UUID.fromString(service);
        this.writeUuid = UUID.fromString(write);
        this.notifyUuid = UUID.fromString(notify);
    }

    public static FakeLock create(String family, String mac) {
        FakeLock lock;
        if ("A1".equals(family)) {
            lock = new A1Lock(mac);
        } else if ("P01".equals(family)) {
            lock = new P01Lock(mac);
        } else if ("P02".equals(family)) {
            lock = new P02Lock(mac);
        } else if ("TM".equals(family)) {
            lock = new TmLock(mac);
        } else if ("Box".equals(family)) {
            lock = new BoxLock(mac);
        } else if ("Glock".equals(family)) {
            lock = new GlockLock(mac);
        } else {
            throw new IllegalArgumentException("no BLE lock family " + family);
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(lock.name);
        shadowOf(device).setGattConnectionInterceptor(lock::attach);
        return lock;
    }

    /**
     * Handles one complete request that came over the lock's write characteristic.
     */
    protected abstract void onFrame(byte[] frame);

    /**
     * Advertising data after the flags and the name.
     */
    protected abstract byte[] advertising();

    /**
     * Bytes the request starting at buf needs in all; -1 while unknown. Default: one write is one request.
     */
    protected int frameLength(byte[] buf) {
        return buf.length;
    }

    /**
     * Whether the OTA service takes an image now.
     */
    protected boolean otaAllowed() {
        return otaMode;
    }

    /**
     * Called after a whole image was taken and checked.
     */
    protected void otaDone() {
        otaMode = false;
    }

    // <editor-fold desc="state helpers">

    public List<Cred> creds(String kind) {
        List<Cred> list = new ArrayList<>();
        for (Cred c : creds) {
            if (c.kind.equals(kind)) {
                list.add(c);
            }
        }
        return list;
    }

    /**
     * kind null = any kind.
     */
    public Cred find(String kind, int slot) {
        for (Cred c : creds) {
            if ((kind == null || c.kind.equals(kind)) && c.slot == slot) {
                return c;
            }
        }
        return null;
    }

    public Cred findValue(String kind, String value) {
        for (Cred c : creds) {
            if (c.kind.equals(kind) && c.value.equalsIgnoreCase(value)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Stores a new credential in the lowest free slot of its kind (from 1).
     */
    public Cred add(String kind, String value, String user, String period, boolean local) {
        Cred c = new Cred(kind, freeSlot(kind), value, user, period, local);
        creds.add(c);
        return c;
    }

    public int freeSlot(String kind) {
        int slot = 1;
        while (find(oneSlotSpace ? null : kind, slot) != null) {
            slot++;
        }
        return slot;
    }

    public boolean remove(String kind, int slot) {
        return creds.remove(find(kind, slot));
    }

    protected void setClock(Date date) {
        clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }

    protected void setClock(String yyMMddHHmmss) {
        try {
            setClock(new SimpleDateFormat("yyMMddHHmmss", Locale.US).parse(yyMMddHHmmss));
        } catch (Exception e) {
            clock = "";
        }
    }
    // </editor-fold>

    // <editor-fold desc="radio">

    /**
     * Delivers this lock's advertisement to every running LE scan of the app.
     */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Set<BluetoothAdapter.LeScanCallback> callbacks = new LinkedHashSet<>(shadowOf(adapter).getLeScanCallbacks());
        if (BluetoothService.mbluetoothAdapter != null) {
            callbacks.addAll(shadowOf(BluetoothService.mbluetoothAdapter).getLeScanCallbacks());
        }
        byte[] nameBytes = name.getBytes();
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 1, 6}, 0, 3);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        byte[] own = advertising();
        adv.write(own, 0, own.length);
        for (BluetoothAdapter.LeScanCallback cb : callbacks) {
            cb.onLeScan(device, -60, adv.toByteArray());
        }
    }

    /**
     * The lock ends the link it last talked on (as a real lock does on its own).
     */
    public void dropLink() {
        if (link != null && !link.sg.isClosed()) {
            link.lockDrop = true;
            link.sg.notifyDisconnection(mac);
            link.lockDrop = false;
        }
    }

    /**
     * Notifies a reply on the lock's notify characteristic, after the request's write has returned.
     */
    protected void reply(byte[] frame) {
        notify(link, link == null ? null : link.ntf, frame, 20);
    }

    protected void replyHex(String hex) {
        reply(bytes(hex));
    }

    private void notify(final Link l, final BluetoothGattCharacteristic ch, final byte[] frame, final int part) {
        if (l == null || ch == null) {
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int off = 0; off < frame.length && !l.sg.isClosed(); off += part) {
                    byte[] b = new byte[Math.min(part, frame.length - off)];
                    System.arraycopy(frame, off, b, 0, b.length);
                    ch.setValue(b);
                    l.app.onCharacteristicChanged(l.gatt, ch, b);
                }
            }
        }, 10);
    }

    private void attach(BluetoothGatt gatt) {
        final Link l = new Link(gatt);
        link = l;
        main.post(new Runnable() {
            @Override
            public void run() {
                l.sg.notifyConnection(mac);
            }
        });
    }

    private void written(Link l, UUID uuid, byte[] chunk) {
        if (uuid.equals(writeUuid)) {
            l.rx.write(chunk, 0, chunk.length);
            byte[] buf = l.rx.toByteArray();
            int need = frameLength(buf);
            while (need > 0 && buf.length >= need) {
                byte[] frame = new byte[need];
                System.arraycopy(buf, 0, frame, 0, need);
                l.rx.reset();
                l.rx.write(buf, need, buf.length - need);
                received.add(hex(frame));
                link = l;
                onFrame(frame);
                buf = l.rx.toByteArray();
                need = buf.length == 0 ? -1 : frameLength(buf);
            }
            if (need == 0) {
                l.rx.reset();
            }
        } else if (uuid.equals(otaWriteUuid)) {
            ota(l, chunk);
        }
    }

    /**
     * Firmware transfer: 01 length(4) -> 01 00 (01 01 refused); 02 index(2) data [-> 02 index 00 when each block is
     * acknowledged]; 03 CRC32(4) -> 03 00 when length and CRC match, else 03 01; then the lock restarts.
     */
    private void ota(final Link l, byte[] b) {
        int op = b[0] & 0xFF;
        if (op == 1 && b.length == 5) {
            boolean ok = otaAllowed();
            otaLength = (int) Long.parseLong(hex(b).substring(2), 16);
            otaRx = ok ? new ByteArrayOutputStream() : null;
            notify(l, l.otaNtf, new byte[]{1, (byte) (ok ? 0 : 1)}, 20);
        } else if (op == 2 && otaRx != null && b.length > 3) {
            otaRx.write(b, 3, b.length - 3);
            if (otaAckEachBlock) {
                notify(l, l.otaNtf, new byte[]{2, b[1], b[2], 0}, 20);
            }
        } else if (op == 3 && otaRx != null && b.length == 5) {
            byte[] image = otaRx.toByteArray();
            CRC32 crc32 = new CRC32();
            crc32.update(image);
            boolean ok = image.length == otaLength && String.format("%08x", crc32.getValue()).equals(hex(b).substring(2));
            otaRx = null;
            notify(l, l.otaNtf, new byte[]{3, (byte) (ok ? 0 : 1)}, 20);
            if (ok) {
                firmwareImage = image;
                otaDone();
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!l.sg.isClosed()) {
                            l.lockDrop = true;
                            l.sg.notifyDisconnection(mac);
                            l.lockDrop = false;
                        }
                    }
                }, 200);
            }
        }
    }
    // </editor-fold>

    /**
     * One GATT client of the app on this lock. Stands between the shadow and the app's callback: the app's writes
     * reach the lock here, and a disconnect the app caused itself is dropped once the client is closed, as on a phone.
     */
    protected class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final ShadowBluetoothGatt sg;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic ntf;
        BluetoothGattCharacteristic otaNtf;
        final ByteArrayOutputStream rx = new ByteArrayOutputStream();
        boolean lockDrop;

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            this.sg = shadowOf(gatt);
            this.app = sg.getGattCallback();
            ntf = addService(serviceUuid, writeUuid, notifyUuid);
            if (otaServiceUuid != null) {
                otaNtf = addService(otaServiceUuid, otaWriteUuid, otaNotifyUuid);
            }
            sg.setGattCallback(this);
        }

        private BluetoothGattCharacteristic addService(UUID svc, UUID write, UUID notify) {
            BluetoothGattService s = new BluetoothGattService(svc, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic w = new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            n.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(w);
            s.addCharacteristic(n);
            sg.addDiscoverableService(s);
            sg.allowCharacteristicNotification(n);
            return n;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                rx.reset();
                if (!lockDrop) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!sg.isClosed()) {
                                app.onConnectionStateChange(g, status, newState);
                            }
                        }
                    });
                    return;
                }
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] chunk = c.getValue() == null ? new byte[0] : c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            if (!sg.isClosed() && chunk.length > 0) {
                written(this, c.getUuid(), chunk);
            }
        }
    }

    // <editor-fold desc="hex">
    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    protected static String h2(int v) {
        return String.format("%02x", v & 0xFF);
    }
    // </editor-fold>
}
