/*
 * Builds a request of the fixed type reg_messenger that sends a REGISTRATION_ID for the user.
 * getBody appends that ID to the inherited body, and a null ID appears there as "null".
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestRegistrationIDPojo extends AbstractDataPacket {

    @Expose
    @SerializedName("REGISTRATION_ID")
    private String registrationId;

    public RequestRegistrationIDPojo(String userId,String registrationId,String signature) {
        super();
        this.userId=userId;
        this.registrationId = registrationId;
        this.signature=signature;
        this.type="reg_messenger";
    }
    @Override
    public String getBody() {
        return super.getBody() + this.registrationId;
    }
}
