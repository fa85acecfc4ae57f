/*
 * Callback through which SmsReceiver hands over each accepted message body.
 */
package com.galrotix.epicentrk.sms;

public interface ISmsListener {
    void messageReceived(String message);
}
