/*
 * Holds the GATT service, write and notify characteristic UUID strings used for the box.
 */
package com.calretor.ble.box;

public class BoxUUUID {

    public static final String serviceUUUID = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String writessUUUID = "0000fee2-0000-1000-8000-00805f9b34fb";
    public static final String notifysUUUID = "0000fee1-0000-1000-8000-00805f9b34fb";
}
