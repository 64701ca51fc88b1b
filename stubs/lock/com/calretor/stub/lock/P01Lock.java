// Stand-in for a real P01 lock (BLE name "P01…", manufacturer key 0x0101): speaks the P01CmdBuilder frames (F0 plain,
// F1 AES with the lock's communication key and its encryption number), keeps key, manager password, offline key, user
// grants, passwords/fingerprints/cards in one slot space, records and clock, and takes firmware over its OTA service.
package com.calretor.stub.lock;

import com.calretor.ble.p01.P01CmdBuilder;
import com.calretor.ble.p01.P01OTA;
import com.calretor.ble.p01.P01UUUID;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reply: CMD | status (00 ok, ff repeat or refused, 01 wrong key) | data | XOR | LRC, as P01MsgHandle reads it.
 * Encrypted reply blocks are made with dncryData, which the app undoes with encryData.
 */
public class P01Lock extends FakeLock {
    public static final int OPEN_BY_APP = 0x05;

    public String pwd = "FFFFFFFF";              // communication key, FFFFFFFF = factory
    public String encryStr;                      // the lock's encryption number (4 bytes hex)
    public String adminType = "01";
    public String adminPwd = "ffffffffffff";     // manager password, digits padded with f; all f = none
    public String offLinePwd = "";
    public String hotel = "";                    // P02 hotel key / mode as last set (hex)
    public final Map<String, String> auths = new LinkedHashMap<>(); // user number -> grant as sent (hex)
    public String nextCard = "";                 // card number (16 hex) the next card read gives; "" = a new one
    private String pendingCard = "";

    public P01Lock(String mac) {
        this("P01", mac, "P01-" + mac.replace(":", "").substring(8));
    }

    protected P01Lock(String family, String mac, String name) {
        super(family, mac, name, P01UUUID.serviceUUUID, P01UUUID.writessUUUID, P01UUUID.notifysUUUID);
        encryStr = String.format("%08x", mac.hashCode() & 0x7FFFFFFF);
        hardVersion = "0001";
        softVersion = "05";
        oneSlotSpace = true;
        otaServiceUuid = P01OTA.OTA_SERVICE_UUID;
        otaWriteUuid = P01OTA.OTA_WRITE_UUID;
        otaNotifyUuid = P01OTA.OTA_NOTIFY_UUID;
    }

    @Override
    protected byte[] advertising() {
        return bytes("05ff01010000");
    }

    /**
     * A person holds the reset button: back to factory state, manager password included.
     */
    public void pressReset() {
        factoryReset();
        adminType = "01";
        adminPwd = "ffffffffffff";
    }

    protected void factoryReset() {
        pwd = "FFFFFFFF";
        creds.clear();
        records.clear();
        auths.clear();
        offLinePwd = "";
        hotel = "";
    }

    protected String key() {
        return P01CmdBuilder.createEncryKey(pwd, encryStr);
    }

    @Override
    protected void onFrame(byte[] f) {
        String hex = hex(f);
        String cmd = hex.substring(2, 4);
        if (hex.startsWith("f0")) {
            plain(cmd, hex.substring(4, hex.length() - 4));
            return;
        }
        String plain = f.length == 20 ? P01CmdBuilder.dncryData(key(), hex.substring(4, 36)) : "";
        if (plain.length() != 32 || !hex.substring(36).equals(P01CmdBuilder.xor("F1", cmd, plain) + P01CmdBuilder.lrc("F1", cmd, plain))) {
            answer(cmd, "01");
            return;
        }
        encrypted(cmd, plain);
    }

    protected void plain(String cmd, String data) {
        if (cmd.equals("10")) {        // 版本, 电量, 加密序号
            answer(cmd, "00" + hardVersion + softVersion + "01" + "0000" + h2(battery) + "0000" + encryStr);
        } else if (cmd.equals("11")) {
            answer(cmd, "00" + h2(battery));
        } else if (cmd.equals("12")) {
            answer(cmd, "00" + encryStr);
        } else if (cmd.equals("13")) { // 断开连接
            answer(cmd, "00");
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dropLink();
                }
            }, 100);
        } else if (cmd.equals("1d")) { // 未上传记录数
            answer(cmd, "00" + String.format("%04x", records.size()));
        } else if (cmd.equals("1e")) { // 一页记录, 每条一个返回
            int n = Integer.parseInt(data.substring(6, 8), 16);
            for (int i = 0; i < Math.min(n == 0 ? 12 : n, records.size()); i++) {
                Record r = records.get(i);
                answer(cmd, "00" + h2(r.type) + r.info + bcdTime(r.time));
            }
        } else if (cmd.equals("21")) { // 读卡: 刷一张卡
            pendingCard = nextCard.isEmpty() ? String.format("%016x", (long) (Math.random() * Long.MAX_VALUE)) : nextCard;
            nextCard = "";
            answer(cmd, (findValue("card", pendingCard) != null ? "ff" : "00") + "02" + pendingCard);   // type 02: a card (01 is a password)
        } else if (cmd.equals("22")) { // 读指纹三次, 11 写入
            if (data.endsWith("11")) {
                answer(cmd, "00" + h2(freeSlot("finger")) + "00");
            } else {
                answer(cmd, "00");
            }
        } else if (cmd.equals("27")) { // 管理密码
            answer(cmd, "00" + P01CmdBuilder.dncryData(key(), adminType + adminPwd + "ffffffffffffffffff"));
        } else if (cmd.equals("23")) {
            answer(cmd, "00");
        } else {
            answer(cmd, "ff");
        }
    }

    protected void encrypted(String cmd, String p) {
        if (cmd.equals("14")) {        // 修改通讯密钥
            String old = p.substring(0, 16);
            if (!old.equals("ffffffffffffffff") && !digits(old).equals(pwd)) {
                answer(cmd, "ff");
                return;
            }
            pwd = digits(p.substring(16, 32));
            answer(cmd, "00");
        } else if (cmd.equals("15")) { // 同步时间
            setClock(p.substring(0, 12));
            answer(cmd, "00");
        } else if (cmd.equals("16")) { // 重置: 01 只删记录, 其它恢复出厂 (管理密码保留)
            if (p.startsWith("01")) {
                records.clear();
            } else {
                factoryReset();
            }
            answer(cmd, "00");
        } else if (cmd.equals("17")) { // 管理密码
            adminType = p.substring(0, 2);
            adminPwd = adminType.equals("00") ? "ffffffffffff" : p.substring(2, 14);
            answer(cmd, "00");
        } else if (cmd.equals("18")) { // 离线密钥
            offLinePwd = digits(p.substring(2, 22));
            answer(cmd, "00");
        } else if (cmd.equals("19")) { // 酒店密钥/模式
            hotel = p;
            answer(cmd, "00");
        } else if (cmd.equals("1f")) { // 删除已上传记录
            int n = Integer.parseInt(p.substring(0, 4), 16);
            for (int i = 0; i < n && !records.isEmpty(); i++) {
                records.remove(0);
            }
            answer(cmd, "00");
        } else if (cmd.equals("20")) { // app开锁
            records.add(new Record(OPEN_BY_APP, Integer.parseInt(p.substring(12, 14), 16), System.currentTimeMillis(), p.substring(2, 12)));
            answer(cmd, "00");
        } else if (cmd.equals("24")) { // 用户权限
            auths.put(p.substring(0, 2), p);
            answer(cmd, "00");
        } else if (cmd.equals("25")) { // 添加指密卡
            addZmk(cmd, p);
        } else if (cmd.equals("26")) { // 删除指密卡
            answerDel(cmd, find(null, Integer.parseInt(p.substring(4, 6), 16)));
        } else if (cmd.equals("60")) { // OTA 01开 00关
            otaMode = p.startsWith("01");
            answer(cmd, otaMode ? "00" + P01CmdBuilder.dncryData(key(), p) : "00");
        } else if (cmd.equals("1a") || cmd.equals("28") || cmd.equals("29")) {
            answer(cmd, "00");
        } else {
            answer(cmd, "ff");
        }
    }

    private void addZmk(String cmd, String p) {
        String period = p.substring(2, 12).equals("ffffffffff") ? "" : p.substring(0, 12);
        String user = p.substring(12, 14);
        String type = p.substring(14, 16);
        String kvc = p.substring(16, 32);
        Cred c;
        if (type.equals("01")) {
            String code = kvc.replace("f", "");
            c = findValue("pwd", code) != null ? null : add("pwd", code, user, period, false);
        } else if (type.equals("03")) {
            c = add("finger", "", user, period, false);
        } else {
            c = !kvc.equals(pendingCard) || findValue("card", kvc) != null ? null : add("card", kvc, user, period, false);
        }
        answer(cmd, c == null ? "ff" : "00" + h2(c.slot) + "00");   // slot number in the first byte (the app labels by it)
    }

    protected void answerDel(String cmd, Cred c) {
        answer(cmd, c != null && creds.remove(c) ? "00" : "ff");
    }

    protected void answer(String cmd, String statusAndData) {
        reply(bytes(P01CmdBuilder.buildData(cmd, statusAndData.substring(0, 2), statusAndData.substring(2))));
    }

    /**
     * keyAddZero form back to digits: 01 02 03 -> "123"
     */
    protected static String digits(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < hex.length(); i += 2) {
            sb.append(hex.charAt(i));
        }
        return sb.toString().toUpperCase();
    }

    protected static String bcdTime(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        return String.format("%02d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
}
