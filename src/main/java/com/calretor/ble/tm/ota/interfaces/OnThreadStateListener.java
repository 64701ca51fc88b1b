/*
 * Reports when a thread starts and ends, identified by its id and name.
 */
package com.calretor.ble.tm.ota.interfaces;

public interface OnThreadStateListener {

    void onStart(long threadId, String threadName);

    void onEnd(long threadId, String threadName);

}
