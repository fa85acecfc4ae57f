/*
 * Handles SMS broadcasts by rebuilding each message from its PDUs and passing bodies from one
 * fixed sender to the listener set by bindListener.
 */
package com.galrotix.epicentrk.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance shares it; while it is null, matching messages are
     * dropped.
     */
    private static ISmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle bundle = intent.getExtras();
        Log.e("Messageew", "Message received");
        final Object[] pdusObj = (Object[]) bundle.get("pdus");

        // Each PDU is handled on its own, so a message split into several parts reaches the
        // listener as several separate bodies.
        for (int i = 0; i < pdusObj.length; i++) {

            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
            String phoneNumber = currentMessage.getDisplayOriginatingAddress();

            if (phoneNumber.equals("SoftlineMS")) {
                String message = currentMessage.getMessageBody();
                if (mListener != null) {
                    mListener.messageReceived(message);
                }
            }
        }
    }

    public static void bindListener(ISmsListener listener) {
        mListener = listener;
    }

}
