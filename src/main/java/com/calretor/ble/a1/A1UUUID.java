/*
 * String UUID constants for the BLE service and its notify and write characteristics.
 */
package com.calretor.ble.a1;

public class A1UUUID {


    public static final String serviceUUUID = "0000fff0-0000-1000-8000-00805f9b34fb";

    public static final String notifysUUUID = "0000fee1-0000-1000-8000-00805f9b34fb";

    public static final String writessUUUID = "0000fee2-0000-1000-8000-00805f9b34fb";

}
