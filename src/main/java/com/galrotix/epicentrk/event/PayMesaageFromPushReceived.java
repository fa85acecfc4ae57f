/*
 * Wraps one PayMessage in a fixed reference, passed along as a single object.
 */
package com.galrotix.epicentrk.event;

import com.galrotix.epicentrk.model.PayMessage;

public class PayMesaageFromPushReceived {

    private final PayMessage mPayMessage;

    public PayMesaageFromPushReceived(PayMessage payMessage) {
        mPayMessage = payMessage;
    }

    public PayMessage getPayMessage() {
        return mPayMessage;
    }
}
