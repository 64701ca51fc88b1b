/*
 * Holds three fixed UUID strings, named for notify, service and write roles, for other code.
 */
package com.calretor.ble.p01;

public class P01UUUID {

    public static final String notifysUUUID = "0000fee1-0000-1000-8000-00805f9b34fb";
    public static final String serviceUUUID = "0000fee0-0000-1000-8000-00805f9b34fb";
    public static final String writessUUUID = "0000fee2-0000-1000-8000-00805f9b34fb";

}
