// Stand-in for a real Box / safe lock (BLE name "eSBox…", manufacturer key 0xA501): speaks the BoxCmdBuilder frames
// (F1 AES with the communication password, a message counter inside), keeps password, counter, codes (local ones entered
// on its keypad and app ones), fingerprints, switches, records and clock, and takes firmware over its OTA service.
package com.calretor.stub.lock;

import com.calretor.ble.box.BoxCmdBuilder;
import com.calretor.ble.box.BoxUUUID;
import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.ble.p01.P01OTA;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies as BoxCmdAnalysis reads them: serial 16 bytes, power 4 bytes, short 4 bytes [head][status or slot][cmd][xor],
 * long 20 bytes [head][status][16 bytes AES][xor][lrc], events f1 00 01 0k xx. head = request counter & 0x7F.
 */
public class BoxLock extends FakeLock {
    public static final int OPEN_BY_APP = 1;    // BoxRecordAdapter: 1 app, 2 password, 3 fingerprint

    public String pwd = "";          // communication password, "" = not set (factory)
    public int counter;              // last message counter used
    public boolean checking;         // waits for a local code on the keypad (checkOpenLock)
    private int head;

    public BoxLock(String mac) {
        super("Box", mac, "eSBox-" + mac.replace(":", "").substring(8), BoxUUUID.serviceUUUID, BoxUUUID.writessUUUID,
                BoxUUUID.notifysUUUID);
        hardVersion = "01";
        softVersion = "010000";
        switches.put("keepOpen", "00");
        switches.put("silence", "00");
        switches.put("lightTime", "10");
        otaServiceUuid = P01OTA.OTA_SERVICE_UUID;
        otaWriteUuid = P01OTA.OTA_WRITE_UUID;
        otaNotifyUuid = P01OTA.OTA_NOTIFY_UUID;
    }

    @Override
    protected byte[] advertising() {
        return bytes("05ff01a50000");
    }

    /**
     * A person types a code on the keypad (or lays a stored finger, by its slot) while the lock checks a local code:
     * a stored local one ends the check with the f100010100 event.
     */
    public boolean keypad(String code) {
        for (Cred c : creds) {
            if (checking && c.local && (c.value.equals(code) || (c.kind.equals("finger") && String.valueOf(c.slot).equals(code)))) {
                checking = false;
                replyHex("f100010100");
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onFrame(byte[] f) {
        String hex = hex(f);
        String cmd = hex.substring(2, 4);
        if (hex.startsWith("f010")) {
            replyHex("1000" + hardVersion + softVersion + "0000" + String.format("%08x", counter) + h2(battery) + "000000");
            return;
        }
        if (hex.startsWith("f011")) {
            short3("11", "00" + h2(battery));
            return;
        }
        String key = BoxCmdBuilder.getKey(cmd.equals("13") ? "FFFFFFFF" : pwd);
        String p = f.length == 20 ? P01CmdBuilder.dncryData(key, hex.substring(4, 36)) : "";
        if (p.length() != 32 || !hex.substring(36).equals(P01CmdBuilder.xor("F1", cmd, p) + P01CmdBuilder.lrc("F1", cmd, p))) {
            if (cmd.equals("1f")) {
                replyHex("00f1f1f1");  // 开锁: 密码不对, 锁需复位
            } else {
                head = 0;
                shortReply(cmd, "f1");
            }
            return;
        }
        counter = (int) Long.parseLong(p.substring(0, 8), 16);
        head = counter & 0x7F;
        String d = p.substring(8);
        if (cmd.equals("13") || cmd.equals("14")) { // 初始化 / 修改通讯密码, 计数从0开始
            if (cmd.equals("14") && !d.substring(0, 8).equals(pwd)) {
                shortReply(cmd, "ff");
                return;
            }
            pwd = cmd.equals("13") ? d.substring(0, 8) : d.substring(8, 16);
            counter = 0;
            shortReply(cmd, "00");
        } else if (cmd.equals("15")) {       // 设置管理员代号: 删除锁上录入的本地密码
            List<Cred> del = new ArrayList<>();
            for (Cred c : creds) {
                if (c.local && c.kind.equals("pwd")) {
                    del.add(c);
                }
            }
            creds.removeAll(del);
            shortReply(cmd, "00");
        } else if (cmd.equals("16") || cmd.equals("17")) { // 本地密码 / 指纹列表
            for (Cred c : creds(cmd.equals("16") ? "pwd" : "finger")) {
                String v = c.value;
                StringBuilder plain = new StringBuilder(h2(c.slot) + h2(v.length()) + v);
                while (plain.length() < 32) {
                    plain.append("f");
                }
                longReply("00", plain.toString());
            }
            shortReply(cmd, "ff");
        } else if (cmd.equals("18")) {       // 检验本地密码, 等待输入
            checking = true;
            shortReply(cmd, "00");
        } else if (cmd.equals("19")) {       // 添加密码: 编号, 64 已存在
            String code = d.substring(0, 8).replace("f", "");
            String period = d.substring(8, 24).equals("ffffffffffffffff") ? "" : d.substring(8, 24);
            shortReply(cmd, findValue("pwd", code) != null ? "64" : h2(add("pwd", code, "", period, false).slot));
        } else if (cmd.equals("1a")) {       // 添加指纹: 按三次, 然后给编号
            for (int i = 1; i <= 3; i++) {
                replyHex("f10001" + h2(i) + h2(1 ^ i));
            }
            String period = d.substring(0, 16).equals("ffffffffffffffff") ? "" : d.substring(0, 16);
            shortReply(cmd, h2(add("finger", "", "", period, false).slot));
        } else if (cmd.equals("1b") || cmd.equals("1c")) {
            shortReply(cmd, remove(cmd.equals("1b") ? "pwd" : "finger", Integer.parseInt(d.substring(0, 2), 16)) ? "00" : "ff");
        } else if (cmd.equals("1d")) {
            setClock(d.substring(0, 12));
            shortReply(cmd, "00");
        } else if (cmd.equals("1e")) {       // 恢复出厂
            pwd = "";
            counter = 0;
            creds.clear();
            records.clear();
            shortReply(cmd, "00");
        } else if (cmd.equals("1f")) {
            records.add(new Record(OPEN_BY_APP, 0, System.currentTimeMillis(), ""));
            shortReply(cmd, "00");
        } else if (cmd.equals("20") || cmd.equals("21")) {
            switches.put(cmd.equals("20") ? "keepOpen" : "silence", d.substring(0, 2));
            shortReply(cmd, "00");
        } else if (cmd.equals("22")) {
            switches.put("lightTime", String.valueOf(Integer.parseInt(d.substring(0, 4), 16)));
            shortReply(cmd, "00");
        } else if (cmd.equals("23")) {
            otaMode = true;
            shortReply(cmd, "00");
        } else if (cmd.equals("24")) {       // 清除子账号的密码指纹卡 (app 添加的)
            List<Cred> del = new ArrayList<>();
            for (Cred c : creds) {
                if (!c.local) {
                    del.add(c);
                }
            }
            creds.removeAll(del);
            shortReply(cmd, "00");
        } else if (cmd.equals("25")) {
            records.clear();
            shortReply(cmd, "00");
        } else if (cmd.equals("26")) {
            longReply("00", String.format("%04x", records.size()) + "ffffffffffffffffffffffffffff");
        } else if (cmd.equals("27")) {       // 一页10条
            int page = Integer.parseInt(d.substring(0, 4), 16);
            for (int i = (page - 1) * 10; i >= 0 && i < Math.min(page * 10, records.size()); i++) {
                Record r = records.get(i);
                longReply("00", h2(r.type) + h2(r.user) + P01Lock.bcdTime(r.time) + "ffffffffffffffff");
            }
        } else {
            shortReply(cmd, "ff");
        }
    }

    private void shortReply(String cmd, String status) {
        short3(h2(head), status + cmd);
    }

    private void short3(String first, String rest) {
        String s = first + rest;
        int xor = 0;
        for (byte b : bytes(s)) {
            xor ^= b;
        }
        replyHex(s + h2(xor));
    }

    private void longReply(String status, String plain) {
        String s = h2(head) + status + P01CmdBuilder.dncryData(BoxCmdBuilder.getKey(pwd), plain);
        replyHex(s + P01CmdBuilder.xor(s.substring(0, 2), s.substring(2, 4), s.substring(4))
                + P01CmdBuilder.lrc(s.substring(0, 2), s.substring(2, 4), s.substring(4)));
    }
}
