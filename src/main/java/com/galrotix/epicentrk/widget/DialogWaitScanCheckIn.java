package com.galrotix.epicentrk.widget;

import com.galrotix.epicentrk.R;

/**
 * Shown while a check-in waits for the shop's NFC tag; MessengerFragment tells it apart from
 * DialogWaitScan to send the tag as a check-in.
 */
public class DialogWaitScanCheckIn extends DialogWaitScan {

    public DialogWaitScanCheckIn() {
    }

    @Override
    int getMessage() {
        return R.string.wait_nfc_check_in;
    }
}
