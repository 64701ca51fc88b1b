/*
 * Holds, as string constants, the UUIDs of one GATT service and of its notify (read) and write
 * characteristics.
 */
package com.calretor.ble.glock;

public class GlockUUUID {

	/**
	 * gatt 服务主UUID
	 */
	public static final String serviceUUUID = "0000fff0-0000-1000-8000-00805f9b34fb";

	/**
	 * 通知特征UUID  读数据
	 */
	public static final String notifysUUUID = "0000fff1-0000-1000-8000-00805f9b34fb";

	/**
	 * 写特征UUID  向从机发送数据
	 */
	public static final String writessUUUID = "0000fff2-0000-1000-8000-00805f9b34fb";


}
