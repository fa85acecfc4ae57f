/*
 * Request naming a barcode together with its current and wanted status codes.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Closes (removes) a stored certificate / card barcode.
 */
public class RequestCloseCertPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("BAR_CODE")
    private String barcode;
    @Expose
    @SerializedName("STATUS")
    private int status;
    @Expose
    @SerializedName("NEW_STATUS")
    private int newStatus;

    /**
     * This constructor takes no signature, so it stays null until setSignature is called, and
     * getBody keeps the base type plus userId.
     */
    public RequestCloseCertPojo(String type, String userId, String barcode, int status, int newStatus) {
        super(type, userId);
        this.barcode = barcode;
        this.status = status;
        this.newStatus = newStatus;
    }
}
