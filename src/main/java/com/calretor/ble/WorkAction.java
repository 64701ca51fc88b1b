package com.calretor.ble;

import com.calretor.ble.box.BoxMsgHandle;
import com.calretor.ble.glock.GlockMsgHandle;
import com.calretor.ble.p01.P01MsgHandle;
import com.calretor.ble.p02.P02MsgHandle;
import com.calretor.ble.tm.TmcMsgHandle;

/**
 * One step of a lock command sequence: its name, the bytes to send, and the callback that gets the
 * lock's reply while this step is the current one of its MsgHandle.
 */
public class WorkAction {
    private String workName;
    private byte[] data;

    public WorkAction(String workName, byte[] data) {
        this.workName = workName;
        this.data = data;
    }

    /**
     * 设备返回数据
     */
    public void workCallback(String workName, String cmdStr, byte[] data) {
    }

    public WorkAction setData(byte[] data) {
        this.data = data;
        return this;
    }

    /**
     * Makes this step the one that gets the next reply of the current lock type, then sends its
     * bytes (nothing is sent when there are none).
     */
    public void start() {
        BluetoothService bs = BluetoothService.getInstance();
        if (bs.isDevTypeTM()) {
            TmcMsgHandle.setCurrworkName(workName);
            if (data != null) {
                bs.sendTMCmd(data);
            }
            return;
        }
        if (bs.isDevTypeP01()) {
            P01MsgHandle.setCurrworkName(workName);
        } else if (bs.isDevTypeP02()) {
            P02MsgHandle.setCurrworkName(workName);
        } else if (bs.isDevTypeBox()) {
            BoxMsgHandle.setCurrworkName(workName);
        } else if (bs.isGlock()) {
            GlockMsgHandle.setCurrworkName(workName);
        }
        if (data != null) {
            bs.sendA3Cmd(data);
        }
    }
}
