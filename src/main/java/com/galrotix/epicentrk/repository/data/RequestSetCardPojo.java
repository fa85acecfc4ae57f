/*
 * Request carrying a card number under the JSON key fishkaCard, with the caller's type, user ID
 * and signature. getBody appends the card number to the inherited body. The setter replaces that
 * same field, so calling it after signing changes the body.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestSetCardPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("fishkaCard")
    private String fishkaCard;

    public RequestSetCardPojo(String type,String userId,String fishkaCard,String signature) {
        this.type = type;
        this.userId = userId;
        this.signature=signature;
        this.fishkaCard = fishkaCard;

    }

    @Override
    public String getBody() {
        // A null card is appended as "null".
        return super.getBody() + this.fishkaCard;
    }

    public String getFishkaCard() {
        return this.fishkaCard;
    }

    public void setFishkaCard(String fishkaCard) {
        this.fishkaCard = fishkaCard;
    }

}
