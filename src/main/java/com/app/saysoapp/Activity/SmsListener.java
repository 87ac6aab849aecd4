/*
 * Callback through which SmsReceiver hands over the code parsed from each incoming SMS.
 */
package com.app.saysoapp.Activity;

public interface SmsListener {
    public void messageReceived(String messageCode);
}
