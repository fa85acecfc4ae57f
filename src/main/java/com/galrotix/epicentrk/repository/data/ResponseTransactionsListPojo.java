/*
 * Holds a payment history reply decoded by Gson: TYPE, USER_ID, SIGNATURE and a list of
 * HistoryDetail entries. getBody joins type, userId and each entry's HistoryDetail.getBody, in
 * list order, into one string.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseTransactionsListPojo {
    @Expose
    @SerializedName("TYPE")
    private String type;
    @Expose
    @SerializedName("USER_ID")
    private String userId;
    /**
     * This key is camel case, unlike the upper-case keys beside it, so the JSON must use exactly
     * "userPayments". The field stays null when the key is absent.
     */
    @Expose
    @SerializedName("userPayments")
    private List<HistoryDetail> userPayments = null;
    @Expose
    @SerializedName("SIGNATURE")
    private String signature;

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

    public List<HistoryDetail> getUserPayments() {
        return userPayments;
    }

    public void setUserPayments(List<HistoryDetail> userPayments) {
        this.userPayments = userPayments;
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
                ", partners=" + userPayments +
                ", signature='" + signature + '\'' +
                '}';
    }

    /**
     * Entry bodies are appended with no separator. With type "H", userId "9" and entries whose
     * bodies are "a" and "b", the result is "H9ab". An empty list gives "H9", and a null list
     * throws NullPointerException at the loop.
     */
    public String getBody() {
        StringBuffer paymentsBody = new StringBuffer();
        for (HistoryDetail item : userPayments) {
            paymentsBody.append(item.getBody());
        }
        return type + userId + paymentsBody.toString();
    }
}
