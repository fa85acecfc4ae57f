/*
 * Authorization response read from JSON: type, user ID, advert ID, a BCRYPT string, balance and
 * signature. Unlike the request classes, it does not extend AbstractDataPacket and keeps its own
 * copies of type, user ID and signature. The two constructors differ only in whether they set
 * bCrypt. Neither sets advertID, which stays 0 unless a setter or deserialization fills it.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseAuthorizationPojo {
    @Expose
    @SerializedName("TYPE")
    private String mType;
    @Expose
    @SerializedName("USER_ID")
    private String mId;
    @Expose
    @SerializedName("ADVERT_ID")
    private int advertID;
    @Expose
    @SerializedName("BCRYPT")
    private String bCrypt;

    public int getAdvertID() {
        return advertID;
    }

    public void setAdvertID(int advertID) {
        this.advertID = advertID;
    }

    /**
     * Whole-number balance with no setter; only the constructors or deserialization assign it.
     */
    @Expose
    @SerializedName("BALANCE")
    private int mBalance;
    @Expose
    @SerializedName("SIGNATURE")
    private String mSignature;

    public ResponseAuthorizationPojo(String type, String id, int balance, String signature) {
        mType = type;
        mId = id;
        mBalance = balance;
        mSignature = signature;
    }

    public ResponseAuthorizationPojo(String type, String id, String bCrypt, int balance, String signature) {
        mType = type;
        mId = id;
        this.bCrypt=bCrypt;
        mBalance = balance;
        mSignature = signature;
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public int getBalance() {
        return mBalance;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getbCrypt() {
        return bCrypt;
    }

    public void setbCrypt(String bCrypt) {
        this.bCrypt = bCrypt;
    }

    /**
     * Lists every field except advertID, including bCrypt and the signature.
     */
    @Override
    public String toString() {
        return "ResponseAuthorizationPojo{" +
                "mType='" + mType + '\'' +
                ", mId='" + mId + '\'' +
                ", bCrypt='" + bCrypt + '\'' +
                ", mBalance=" + mBalance +
                ", mSignature='" + mSignature + '\'' +
                '}';
    }
}
