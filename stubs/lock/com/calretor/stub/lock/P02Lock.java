// Stand-in for a real P02 (hotel) lock (BLE name "eLock…", manufacturer key 0x0201): the P01 protocol, plus the hotel
// key / work mode and card issuing (F0 30/31/32), and a 6-byte answer to a credential delete.
package com.calretor.stub.lock;

public class P02Lock extends P01Lock {
    public String issuedCard = "";   // data of the last card issued through F0 30/31/32 (hex)
    private String cardParts = "";

    public P02Lock(String mac) {
        super("P02", mac, "eLock-" + mac.replace(":", "").substring(8));
    }

    @Override
    protected byte[] advertising() {
        return bytes("05ff01020000");
    }

    @Override
    protected void plain(String cmd, String data) {
        if (cmd.equals("30") || cmd.equals("31") || cmd.equals("32")) { // 发卡三段
            cardParts = cmd.equals("30") ? data : cardParts + data;
            if (cmd.equals("32")) {
                issuedCard = cardParts;
            }
            answer(cmd, "00");
        } else {
            super.plain(cmd, data);
        }
    }

    @Override
    protected void answerDel(String cmd, Cred c) {
        answer(cmd, c != null && creds.remove(c) ? "00" + h2(c.slot) + "00" : "ff0000");
    }
}
