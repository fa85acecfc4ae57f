/*
 * Signs a packet by passing its getBody string to the KeyStoreHelper singleton's generateSignature
 * and storing the result through setSignature. It returns false and logs the message only on a
 * NullPointerException; any other exception propagates to the caller.
 */
package com.galrotix.epicentrk.repository.data;

import android.util.Log;

import com.galrotix.epicentrk.tools.KeyStoreHelper;

public class RequestSignatureManager {

    public static boolean sign(DataPacket dataPacket) {
        try {
            String body = dataPacket.getBody();
            dataPacket.setSignature(KeyStoreHelper.getInstance().generateSignature(body));
            return true;
        } catch (NullPointerException e) {
            Log.e("RequestSignatureManager", e.getMessage());
            return false;
        }
    }
}
