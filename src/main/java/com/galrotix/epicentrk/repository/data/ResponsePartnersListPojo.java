/*
 * Holds a reply, decoded by Gson, that carries a list of partners together with TYPE, USER_ID,
 * SIGNATURE and three name fields. getBody builds a single string from type, userId and each
 * partner's ResponsePartnerPojo.getBody, in list order; signature and the name fields are not part
 * of it.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponsePartnersListPojo {


    @Expose
    @SerializedName("TYPE")
    private String type;
    @Expose
    @SerializedName("USER_ID")
    private String userId;
    @Expose
    @SerializedName("PARTNERS")
    private List<ResponsePartnerPojo> partners = null;
    @Expose
    @SerializedName("SIGNATURE")
    private String signature;
    @SerializedName("FIRST_NAME")
    private String fName;
    @SerializedName("SECOND_NAME")
    private String sName;
    @SerializedName("THIRD_NAME")
    private String tName;

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getsName() {
        return sName;
    }

    public void setsName(String sName) {
        this.sName = sName;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    public String getTYPE() {
        return type;
    }

    public void setTYPE(String TYPE) {
        this.type = TYPE;
    }

    public String getUSERID() {
        return userId;
    }

    public void setUSERID(String USERID) {
        this.userId = USERID;
    }

    public List<ResponsePartnerPojo> getPARTNERS() {
        return partners;
    }

    public void setPARTNERS(List<ResponsePartnerPojo> PARTNERS) {
        this.partners = PARTNERS;
    }

    public String getSIGNATURE() {
        return signature;
    }

    public void setSIGNATURE(String SIGNATURE) {
        this.signature = SIGNATURE;
    }

    @Override
    public String toString() {
        return "ResponsePartnersListPojo{" +
                "type='" + type + '\'' +
                ", userId='" + userId + '\'' +
                ", partners=" + partners +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * With type "P", userId "5" and one partner whose body is "X", the result is "P5X". An empty
     * list gives "P5", a null type makes the text start with "null", and a null list throws
     * NullPointerException at the loop.
     */
    public  String getBody(){
        StringBuffer partnersBody = new StringBuffer();
        for (ResponsePartnerPojo item:partners){
            partnersBody.append(item.getBody());
        }
        return type+userId+partnersBody.toString();
    }
}
