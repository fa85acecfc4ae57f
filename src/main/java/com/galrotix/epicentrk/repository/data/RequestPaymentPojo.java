/*
 * Payment request for a partner and an amount. Each of the three constructors sets the common
 * fields and may add one optional group: a phone top-up number, a bank card map sent as
 * EXTRA_DATA, or three name parts. The groups they don't fill stay null. getBody appends the
 * partner ID, amount and phone top-up, so the card map and the names travel in the JSON but are
 * not part of the body.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RequestPaymentPojo extends AbstractDataPacket {
    /**
     * Card details, serialized as a JSON object under EXTRA_DATA; only the seven-argument
     * constructor or setBankCard fills it.
     */
    @SerializedName("EXTRA_DATA")
    private Map<String, String> bankCard;
    public Map<String, String> getBankCard() {
        return bankCard;
    }
    public void setBankCard(Map<String, String> bankCard) {
        this.bankCard = bankCard;
    }
    @SerializedName("FIRST_NAME")
    private String fName;
    @SerializedName("SECOND_NAME")
    private String sName;
    @SerializedName("THIRD_NAME")
    private String tName;

    @Expose
    @SerializedName("PARTNER_ID")
    private int partnerId;
    @Expose
    @SerializedName("AMOUNT")
    private int amount;
    @Expose
    @SerializedName("PHONE_TOPUP")
    private String phoneTopUp;

    public RequestPaymentPojo(String type,String userId,int partnerId,int amount, String phoneTopUp,String signature,Map<String, String> bankCard ){
        this.type=type;
        this.userId=userId;
        this.partnerId = partnerId;
        this.amount = amount;
        this.phoneTopUp = phoneTopUp;
        this.signature=signature;
        this.bankCard=bankCard;
    }
    public RequestPaymentPojo(String type,String userId,int partnerId,int amount, String phoneTopUp,String signature){
        this.type=type;
        this.userId=userId;
        this.partnerId = partnerId;
        this.amount = amount;
        this.phoneTopUp = phoneTopUp;
        this.signature=signature;

    }
    public RequestPaymentPojo(String type,String userId,int partnerId,int amount, String phoneTopUp,String signature,String fName,String sName,String tName ){
        this.type=type;
        this.userId=userId;
        this.partnerId = partnerId;
        this.amount = amount;
        this.phoneTopUp = phoneTopUp;
        this.signature=signature;
        this.fName=fName;
        this.sName=sName;
        this.tName=tName;
    }

    public String getPhoneTopUp() {
        return this.phoneTopUp;
    }

    public void setPhoneTopUp(String phoneTopUp) {
        this.phoneTopUp = phoneTopUp;
    }

    public int getPARTNERID() {
        return this.partnerId;
    }

    public void setPARTNERID(int partnerId) {
        this.partnerId = partnerId;
    }

    public int getAMOUNT() {
        return this.amount;
    }

    public void setAMOUNT(int amount) {
        this.amount = amount;
    }
    @Override
    public String getBody() {
        // Concatenation starts from the String, so the ints are joined, not added: partner 12,
        // amount 500 and a null top-up append 12500null.
        return super.getBody() + this.partnerId + this.amount + this.phoneTopUp;
    }
}
