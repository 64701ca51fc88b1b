// Stand-in for a real A1 lock (BLE name "1Lock…", manufacturer key 0xA101): answers every A1LockCmdBuilder command with the
// F1 reply BluetoothService reads, and keeps the lock's key, admin number, passwords/fingerprints/cards, switches and log.
package com.calretor.stub.lock;

import com.calretor.ble.a1.A1UUUID;
import com.calretor.ble.p01.P01OTA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Request F0 | CMD | LEN | DATA | XOR, reply F1 | CMD | LEN | DATA | XOR (DATA[0] = status 00, ff = refused, or a slot).
 * In DATA a string is a length byte and its bytes, a slot one byte, a time yy MM dd HH mm ss ww, a period 7 bytes.
 */
public class A1Lock extends FakeLock {
    public static final int OPEN_BY_APP = 1;

    public String key = "";          // key the server gave (setKey)
    public String admin = "";        // admin user number (AddMPermisson)
    public String lastUser = "";     // user number of the last command
    public String brand = "0001";    // 2 bytes advertised before the MAC

    public A1Lock(String mac) {
        super("A1", mac, "1Lock-" + mac.replace(":", "").substring(8), A1UUUID.serviceUUUID, A1UUUID.writessUUUID,
                A1UUUID.notifysUUUID);
        hardVersion = "0101";
        softVersion = "010000";
        switches.put("usual", "0");
        switches.put("quiet", "0");
        switches.put("dismantle", "0");
        switches.put("elect", "0");
        // a lock on the P01 chip (hardware "20xx") takes firmware over the P01 OTA service
        otaServiceUuid = P01OTA.OTA_SERVICE_UUID;
        otaWriteUuid = P01OTA.OTA_WRITE_UUID;
        otaNotifyUuid = P01OTA.OTA_NOTIFY_UUID;
    }

    @Override
    protected byte[] advertising() {
        return bytes("0bff01a1" + brand + mac.replace(":", "").toLowerCase());
    }

    @Override
    protected int frameLength(byte[] buf) {
        return buf.length < 3 ? -1 : (buf[2] & 0xFF) + 4;
    }

    @Override
    protected void onFrame(byte[] f) {
        int cmd = f[1] & 0xFF;
        String data = hex(f).substring(6, 6 + (f[2] & 0xFF) * 2);
        int[] pos = {0};
        switch (cmd) {
            case 0x0F: // 同步时间, 添加设备时不带用户编号
                if (data.length() > 14) {
                    lastUser = str(data, pos);
                }
                setClock(bcdFree(data.substring(pos[0], pos[0] + 12)));
                answer(cmd, "00");
                break;
            case 0x24:
                key = str(data, pos);
                answer(cmd, "00");
                break;
            case 0x03:
                admin = lastUser = str(data, pos);
                answer(cmd, "00");
                break;
            case 0x04:
                lastUser = str(data, pos);
                records.add(new Record(OPEN_BY_APP, 0, System.currentTimeMillis(), lastUser));
                answer(cmd, "00");
                break;
            case 0x05: {
                lastUser = str(data, pos);
                String psw = str(data, pos);
                if (findValue("pwd", psw) != null) {
                    answer(cmd, "ff");
                } else {
                    answer(cmd, h2(add("pwd", psw, lastUser, data.substring(pos[0]), false).slot));
                }
                break;
            }
            // This stub stores a fingerprint or card without any finger or card being presented,
            // which a real lock needs before it can enroll one.
            case 0x07:
            case 0x12: {
                lastUser = str(data, pos);
                String kind = cmd == 0x07 ? "finger" : "card";
                // The card number is made up at random here, unlike a real lock, which takes it
                // from the card held to it.
                String value = cmd == 0x07 ? "" : String.format("%08x", (int) (Math.random() * Integer.MAX_VALUE));
                answer(cmd, h2(add(kind, value, lastUser, data.substring(pos[0]), false).slot));
                break;
            }
            case 0x06:
            case 0x08:
            case 0x13: {
                lastUser = str(data, pos);
                String kind = cmd == 0x06 ? "pwd" : cmd == 0x08 ? "finger" : "card";
                answer(cmd, remove(kind, Integer.parseInt(data.substring(pos[0], pos[0] + 2), 16)) ? "00" : "ff");
                break;
            }
            case 0x09:
            case 0x0A:
            case 0x0B:
            case 0x0C:
                lastUser = str(data, pos);
                switches.put(cmd == 0x09 ? "usual" : cmd == 0x0A ? "quiet" : cmd == 0x0B ? "dismantle" : "elect",
                        data.substring(pos[0]).equals("01") ? "1" : "0");
                answer(cmd, "00");
                break;
            case 0x0D: // 日志数, 两字节各两位十进制
                lastUser = str(data, pos);
                answer(cmd, h2(records.size() / 100 % 100) + h2(records.size() % 100));
                break;
            case 0x0E: { // 一页12条日志
                lastUser = str(data, pos);
                int page = Integer.parseInt(data.substring(pos[0]), 16);
                for (int i = (page - 1) * 12; i >= 0 && i < Math.min(page * 12, records.size()); i++) {
                    Record r = records.get(i);
                    answer(cmd, "00" + h2(r.type) + time(r.time) + h2(r.user));
                }
                break;
            }
            case 0x10: // 日志已上传
                lastUser = str(data, pos);
                records.clear();
                answer(cmd, "00");
                break;
            case 0x25:
                lastUser = str(data, pos);
                otaMode = true;
                answer(cmd, "0000");
                break;
            case 0x26: { // 00 恢复出厂, 01 清永久用户, 02 清临时用户
                lastUser = str(data, pos);
                String type = data.substring(pos[0]);
                if (type.equals("00")) {
                    creds.clear();
                    records.clear();
                    key = "";
                    admin = "";
                } else {
                    List<Cred> del = new ArrayList<>();
                    for (Cred c : creds) {
                        if (c.period.isEmpty() == type.equals("01")) {
                            del.add(c);
                        }
                    }
                    creds.removeAll(del);
                }
                answer(cmd, "00");
                break;
            }
            case 0x30:
                answer(cmd, "00" + hardVersion + softVersion);
                break;
            case 0x31:
                answer(cmd, "000000" + h2(battery));
                break;
            default:
                answer(cmd, "ff");
        }
    }

    private void answer(int cmd, String data) {
        String body = h2(cmd) + h2(data.length() / 2) + data;
        int xor = 0;
        for (byte b : bytes(body)) {
            xor ^= b;
        }
        replyHex("f1" + body + h2(xor));
    }

    private static String str(String data, int[] pos) {
        int len = Integer.parseInt(data.substring(pos[0], pos[0] + 2), 16);
        String s = new String(bytes(data.substring(pos[0] + 2, pos[0] + 2 + len * 2)));
        pos[0] += 2 + len * 2;
        return s;
    }

    /**
     * yy MM dd HH mm ss as bytes -> yyMMddHHmmss
     */
    private static String bcdFree(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            sb.append(String.format("%02d", Integer.parseInt(hex.substring(i, i + 2), 16)));
        }
        return sb.toString();
    }

    private static String time(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return h2(c.get(Calendar.YEAR) % 100) + h2(c.get(Calendar.MONTH) + 1) + h2(c.get(Calendar.DAY_OF_MONTH))
                + h2(c.get(Calendar.HOUR_OF_DAY)) + h2(c.get(Calendar.MINUTE)) + h2(c.get(Calendar.SECOND));
    }
}
