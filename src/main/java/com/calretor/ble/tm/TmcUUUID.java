/*
 * Holds the BLE service identifier and the notify and write characteristic identifiers for this
 * device family, as strings.
 */
package com.calretor.ble.tm;

public class TmcUUUID {


    //服务uuid
    public final static String serviceUUUID= "0000fff0-0000-1000-8000-00805f9b34fb";
    //通知uuid
    public final static String notifysUUUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    //写uuid
    public final static String writessUUUID = "0000fff2-0000-1000-8000-00805f9b34fb";
}
