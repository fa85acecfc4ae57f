package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Second registration step. The check value (the SMS code check made from the public key) is
 * sent as the SIGNATURE.
 */
public class RequestSecondRegistrationPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("NAME")
    private String name;
    @Expose
    @SerializedName("EMAIL")
    private String email;
    @Expose
    @SerializedName("PUBLIC_KEY")
    private String publicKey;

    public RequestSecondRegistrationPojo(String type, String userId, String name, String email, String publicKey, String check) {
        super(type, userId);
        this.name = name;
        this.email = email;
        this.publicKey = publicKey;
        this.signature = check;
    }
}
