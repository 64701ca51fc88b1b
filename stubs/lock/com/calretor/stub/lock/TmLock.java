// Stand-in for a real TM lock (BLE name "TMH…", a 128-bit service UUID ending 01xx while awake): speaks the TmcCmdBuilder
// frames (ef01ee02 header, CRC-16 from CrcUtil, written in 20-byte packs), hands out its public / communication / sign
// keys, keeps admin and users, passwords, cards, fingerprints (results SM4-encrypted with the communication key),
// records and clock, and takes firmware over its Jieli OTA service.
package com.calretor.stub.lock;

import com.calretor.ble.tm.CrcUtil;
import com.calretor.ble.tm.SM4Utils;
import com.calretor.ble.tm.TmcUUUID;
import com.calretor.ble.tm.ota.BleManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reply: ef01ee02 | 02 | pNo | 20 | LEN | LEN | body | CRC, LEN = body length, as TmcMsgHandle reads it.
 * Bodies: 3090 status pubKey; 3091 status commKey signKey; 3001 userId(40) token status 00 offlineKey;
 * 3002/3004 token status; 3005 token status battery; 300a status soft battery ... hard; 30f0 status;
 * 3030 status sub L payload; card and finger results are 16 SM4 bytes alone.
 */
public class TmLock extends FakeLock {
    public static final int OPEN_BY_APP = 4;             // record types: 01 finger, 02 password, 03 card, 04 app

    public String pubKey = random(16);
    public String commKey = random(16);
    public String signKey = random(16);
    public String token = random(4);
    public String offLineKey = "";                     // 4 ASCII digits, given with the admin
    public String admin = "";                          // admin user id
    public final List<String> users = new ArrayList<>(); // other users' ids
    public String nextCard = "";                       // card number the next card read gives; "" = a new one
    private int recordsSent;
    private Cred addedCard;

    public TmLock(String mac) {
        super("TM", mac, "TMH-" + mac.replace(":", "").substring(8), TmcUUUID.serviceUUUID, TmcUUUID.writessUUUID,
                TmcUUUID.notifysUUUID);
        hardVersion = "01000000";
        softVersion = "01020304";
        otaServiceUuid = BleManager.OTA_SERVICE_UUID;
        otaWriteUuid = BleManager.OTA_WRITE_UUID;
        otaNotifyUuid = BleManager.OTA_NOTIFY_UUID;
        otaAckEachBlock = true;
    }

    @Override
    protected byte[] advertising() {
        String uuid = "0000fff000001000" + "8000" + mac.replace(":", "").substring(4).toLowerCase() + "0100";
        StringBuilder le = new StringBuilder();
        for (int i = 30; i >= 0; i -= 2) {
            le.append(uuid, i, i + 2);
        }
        return bytes("1107" + le);
    }

    @Override
    protected boolean otaAllowed() {
        return true;
    }

    @Override
    protected int frameLength(byte[] buf) {
        if (buf.length >= 4 && !hex(buf).startsWith("ef01ee02")) {
            return buf.length;
        }
        return buf.length < 10 ? -1 : 14 + ((buf[8] & 0xFF) << 8 | (buf[9] & 0xFF));
    }

    @Override
    protected void onFrame(byte[] f) {
        String hex = hex(f);
        if (!hex.startsWith("ef01ee02") || f.length < 16
                || !CrcUtil.getCrc(hex.substring(0, hex.length() - 4)).equalsIgnoreCase(hex.substring(hex.length() - 4))) {
            return;
        }
        String pNo = hex.substring(10, 14);
        String cmd = hex.substring(24, 28);
        String data = hex.substring(28, hex.length() - 4);
        if (cmd.equals("3090")) {
            answer(pNo, "3090" + "00" + pubKey);
        } else if (cmd.equals("3091")) {     // 新的通讯和签名密钥
            commKey = random(16);
            signKey = random(16);
            answer(pNo, "3091" + "00" + commKey + signKey);
        } else if (cmd.equals("3001")) {     // 管理员或用户
            String user = utf8(data.substring(120, 200));
            if (admin.isEmpty()) {
                admin = user;
                offLineKey = String.valueOf(1000 + (int) (Math.random() * 9000));
            } else if (!admin.equals(user) && !users.contains(user)) {
                users.add(user);
            }
            answer(pNo, "3001" + data.substring(120, 200) + token + "00" + "00" + hex(offLineKey.getBytes(StandardCharsets.US_ASCII)));
        } else if (cmd.equals("3002")) {
            answer(pNo, "3002" + token + (users.remove(utf8(data.substring(120, 200))) ? "00" : "0a"));
        } else if (cmd.equals("3004")) {     // 恢复出厂
            admin = "";
            users.clear();
            creds.clear();
            records.clear();
            offLineKey = "";
            answer(pNo, "3004" + token + "00");
        } else if (cmd.equals("3005")) {     // 开锁
            String user = utf8(data.substring(0, 80));
            int index = user.equals(admin) ? 1 : users.indexOf(user) + 2;
            if (index > 0) {
                records.add(new Record(OPEN_BY_APP, index, System.currentTimeMillis(), user));
            }
            answer(pNo, "3005" + token + (index > 0 ? "00" : "04") + h2(battery));
        } else if (cmd.equals("300a")) {
            StringBuilder zero = new StringBuilder();
            while (zero.length() < 112) {
                zero.append("0");
            }
            answer(pNo, "300a" + "00" + softVersion + h2(battery) + zero + hardVersion);
        } else if (cmd.equals("30f0")) {
            setClock(new Date(Long.parseLong(data.substring(120, 128), 16) * 1000L));
            answer(pNo, "30f0" + "00");
        } else if (cmd.equals("3030")) {
            group(pNo, data.substring(0, 2), data.substring(4));
        } else if (cmd.equals("3020")) {     // 已上传的记录, 不回复
            for (int i = 0; i < recordsSent && !records.isEmpty(); i++) {
                records.remove(0);
            }
            recordsSent = 0;
        }
    }

    /**
     * 3030 命令: group = userId(40) userCode(20) id(1) ...
     */
    private void group(String pNo, String sub, String g) {
        String user = utf8(g.substring(0, 80));
        int id = Integer.parseInt(g.substring(120, 122), 16);
        if (sub.equals("03")) {              // 密码: 权限 ff 添加, 00 删除
            if (g.substring(162, 164).equals("ff")) {
                String code = utf8(g.substring(122, 162));
                Cred c = findValue("pwd", code) != null ? null : add("pwd", code, user, "", false);
                answer3030(pNo, c == null ? "01" : "00", sub, token + (c == null ? "00" : h2(c.slot)));
            } else {
                answer3030(pNo, remove("pwd", id) ? "00" : "0a", sub, token);
            }
        } else if (sub.equals("15")) {       // 门卡: 刷一张卡, 然后断开等待重连读取结果
            if (g.substring(122, 124).equals("ff")) {
                String card = nextCard.isEmpty() ? random(4) : nextCard;
                nextCard = "";
                addedCard = findValue("card", card) != null ? null : add("card", card, user, "", false);
                answer3030(pNo, "00", sub, token);
                main.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dropLink();
                    }
                }, 200);
            } else {
                answer3030(pNo, remove("card", id) ? "00" : "0a", sub, token);
            }
        } else if (sub.equals("17")) {       // 门卡结果
            sm4Result("3017" + (addedCard != null ? "00" : "01") + "0000" + h2(addedCard != null ? addedCard.slot : 0));
            addedCard = null;
        } else if (sub.equals("1f")) {       // 指纹: 按两次, 然后给编号
            if (g.substring(122, 124).equals("ff")) {
                answer3030(pNo, "00", sub, token);
                sm4Result("301f" + "00" + "21" + "00" + "00" + "00");
                sm4Result("301f" + "00" + "21" + "00" + "00" + "00");
                Cred c = add("finger", "", user, "", false);
                sm4Result("301f" + "00" + "20" + "00" + "00" + h2(c.slot));
            } else {
                answer3030(pNo, remove("finger", id) ? "00" : "0a", sub, token);
            }
        } else if (sub.equals("0f")) {
            answer3030(pNo, "00", sub, token + h2(Math.min(records.size(), 36)));
        } else if (sub.equals("28")) {
            int n = Math.min(id, Math.min(records.size(), 36));
            StringBuilder sb = new StringBuilder(h2(n));
            for (int i = 0; i < n; i++) {
                Record r = records.get(i);
                sb.append(h2(r.type)).append("00").append(h2(r.user)).append(String.format("%08x", r.time / 1000));
            }
            recordsSent = n;
            answer3030(pNo, "00", sub, sb.toString());
        } else {
            answer3030(pNo, "ff", sub, token);
        }
    }

    private void answer3030(String pNo, String status, String sub, String payload) {
        answer(pNo, "3030" + status + sub + h2(payload.length() / 2) + payload);
    }

    private void sm4Result(String plain) {
        StringBuilder p = new StringBuilder(plain);
        while (p.length() < 32) {
            p.append("f");
        }
        answer("0000", SM4Utils.deal(p.toString(), commKey, SM4Utils.SM4_ENCRYPT));
    }

    private void answer(String pNo, String body) {
        String len = String.format("%04x", body.length() / 2);
        String frame = "ef01ee02" + "02" + pNo + "20" + len + len + body;
        reply(bytes(frame + CrcUtil.getCrc(frame)));
    }

    private static String utf8(String hex) {
        return new String(bytes(hex), StandardCharsets.UTF_8).replace("\u0000", "");
    }

    private static String random(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(h2((int) (Math.random() * 256)));
        }
        return sb.toString();
    }
}
