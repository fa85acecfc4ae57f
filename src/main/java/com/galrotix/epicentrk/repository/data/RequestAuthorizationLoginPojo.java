/*
 * Carries the login request's app version and device figures, all as strings, with a signature
 * that is passed in ready-made.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Login / balance request with the app version and the device's storage and memory figures.
 * The signed body is the base one.
 */
public class RequestAuthorizationLoginPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("APP_VERSION")
    private String appVersion;
    @Expose
    @SerializedName("TOTAL_INTERNAL")
    private String totalInternal;
    @Expose
    @SerializedName("AVAIL_INTERNAL")
    private String availInternal;
    @Expose
    @SerializedName("TOTAL_RAM")
    private String totalRam;
    @Expose
    @SerializedName("AVAIL_RAM")
    private String availRam;

    public RequestAuthorizationLoginPojo(String type, String userId, String signature, String appVersion,
                                         String totalInternal, String availInternal, String totalRam, String availRam) {
        super(type, userId);
        // The signature goes straight into the inherited field, so the caller must compute it
        // before building the packet; it covers only type and userId, while the version and the
        // four device figures travel beside it.
        this.signature = signature;
        this.appVersion = appVersion;
        this.totalInternal = totalInternal;
        this.availInternal = availInternal;
        this.totalRam = totalRam;
        this.availRam = availRam;
    }
}
