package com.calretor.bean;

/**
 * Box passwords and fingerprints the server has queued for deletion from the lock: the same answer
 * of getTobedelete as the A1's, read without its cards.
 */
public class BoxToBeDelBean extends DelMsgBean {
}
