/*
 * Signed request for one advert by its id.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestAdvertPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("ADVERT_ID")
    private int advertId;

    public RequestAdvertPojo(String type, String userId, String signature, int advertId) {
        super(type, userId);
        this.signature = signature;
        this.advertId = advertId;
    }

    @Override
    public String getBody() {
        // Appends the id's decimal text to type plus userId, so type "T", userId "U" and advertId
        // 7 sign as "TU7".
        return super.getBody() + advertId;
    }
}
