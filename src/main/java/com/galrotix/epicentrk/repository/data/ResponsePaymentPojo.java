/*
 * Models a payment reply mapped by Gson: a Barcode object, TYPE, USER_ID kept in the field id, the
 * numbers PARTNER_ID and AMOUNT, and SIGNATURE, each with a plain getter and setter.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponsePaymentPojo {
    @Expose
    @SerializedName("BAR_CODE")
    private Barcode barCode;
    @Expose
    @SerializedName("TYPE")
    private String type;
    @Expose
    @SerializedName("USER_ID")
    private String id;
    /**
     * Stored as an int, so a missing key gives 0, and a fractional JSON number makes Gson's int
     * parsing fail.
     */
    @Expose
    @SerializedName("PARTNER_ID")
    private int partnerId;
    @Expose
    @SerializedName("AMOUNT")
    private int amount;
    @Expose
    @SerializedName("SIGNATURE")
    private String signature;

    /**
     * Sets every field except barCode, which stays null until setBarCode is called. Gson finds no
     * no-argument constructor here and builds instances without running this one, so any key
     * missing from the JSON leaves its field at the Java default, null or 0.
     */
    public ResponsePaymentPojo(String type, String id, int partnerId, int amount, String signature) {
        this.type = type;
        this.id = id;
        this.partnerId = partnerId;
        this.amount = amount;
        this.signature = signature;
    }

    public Barcode getBarCode() {
        return barCode;
    }

    public void setBarCode(Barcode barCode) {
        this.barCode = barCode;
    }

    public String getTYPE() {
        return type;
    }

    public void setTYPE(String TYPE) {
        this.type = TYPE;
    }

    public String getID() {
        return id;
    }

    public void setID(String ID) {
        this.id = ID;
    }

    public int getPARTNERID() {
        return partnerId;
    }

    public void setPARTNERID(int PARTNERID) {
        this.partnerId = PARTNERID;
    }

    public int getAMOUNT() {
        return amount;
    }

    public void setAMOUNT(int AMOUNT) {
        this.amount = AMOUNT;
    }

    public String getSIGNATURE() {
        return signature;
    }

    public void setSIGNATURE(String SIGNATURE) {
        this.signature = SIGNATURE;
    }
}
