// Stand-in for a real G-lock / padlock (BLE name "eSwitch…", manufacturer key 0xA401): speaks the GlockCmdBuilder frames
// (F1 AES with the lock's password, a rising message counter inside), gives its MAC-derived device code, and keeps
// password, counter, binding, battery and open records.
package com.calretor.stub.lock;

import com.calretor.ble.glock.GlockCmdBuilder;
import com.calretor.ble.glock.GlockUUUID;
import com.calretor.ble.p01.P01CmdBuilder;

/**
 * Replies as GlockMsgHandle reads them: counter 16 bytes, device code 12, short 4 [cmd][status][xor][lrc],
 * open 5 [16][00 or f2][battery][xor][lrc], power 7. A counter not above the last one is refused (status 01).
 */
public class GlockLock extends FakeLock {
    public static final int OPEN_BY_APP = 4;

    public String pwd = "";          // "" = factory
    public int counter = 0x100;      // last message counter accepted
    public boolean bound;            // binding confirmed (writeConfirmation)

    public GlockLock(String mac) {
        super("Glock", mac, "eSwitch-" + mac.replace(":", "").substring(8), GlockUUUID.serviceUUUID,
                GlockUUUID.writessUUUID, GlockUUUID.notifysUUUID);
        hardVersion = "01";
        softVersion = "010000";
    }

    @Override
    protected byte[] advertising() {
        return bytes("05ff01a40000");
    }

    @Override
    protected void onFrame(byte[] f) {
        String hex = hex(f);
        String cmd = hex.substring(2, 4);
        if (hex.startsWith("f010")) {
            replyHex("1000" + hardVersion + softVersion + "0000" + String.format("%08x", counter) + h2(battery) + "000000");
            return;
        }
        if (hex.startsWith("f014")) {
            answer(cmd, "00" + GlockCmdBuilder.getEncryCode(mac));
            return;
        }
        if (hex.startsWith("f011")) {
            answer(cmd, "000000" + h2(battery));
            return;
        }
        String p = f.length == 20 ? P01CmdBuilder.dncryData(GlockCmdBuilder.getKey(cmd.equals("13") ? "FFFFFFFF" : pwd), hex.substring(4, 36)) : "";
        boolean keyOk = p.length() == 32 && hex.substring(36).equals(P01CmdBuilder.xor("F1", cmd, p) + P01CmdBuilder.lrc("F1", cmd, p));
        if (!keyOk || Long.parseLong(p.substring(0, 8), 16) <= counter) {
            answer(cmd, cmd.equals("16") ? (keyOk ? "01" : "f2") + h2(battery) : "01");
            return;
        }
        counter = (int) Long.parseLong(p.substring(0, 8), 16);
        String d = p.substring(8);
        if (cmd.equals("13")) {          // 初始化密码
            pwd = d.substring(0, 8);
            bound = false;
            answer(cmd, "00");
        } else if (cmd.equals("14")) {   // 修改密码
            if (!d.substring(0, 8).equals(pwd)) {
                answer(cmd, "ff");
                return;
            }
            pwd = d.substring(8, 16);
            bound = false;
            answer(cmd, "00");
        } else if (cmd.equals("15")) {   // 确认绑定
            bound = true;
            answer(cmd, "00");
        } else if (cmd.equals("16")) {   // 开锁
            records.add(new Record(OPEN_BY_APP, 0, System.currentTimeMillis(), d.substring(0, 2)));
            answer(cmd, "00" + h2(battery));
        } else {
            answer(cmd, "ff");
        }
    }

    private void answer(String cmd, String statusAndData) {
        reply(bytes(P01CmdBuilder.buildData(cmd, statusAndData.substring(0, 2), statusAndData.substring(2))));
    }
}
