/*
 * Request carrying only the inherited type, user ID and signature, set directly in the
 * constructor. The upper-case accessors read and write those same inherited fields, and getBody is
 * not overridden.
 */
package com.galrotix.epicentrk.repository.data;

public class RequestPartnersPojo extends AbstractDataPacket {

    public RequestPartnersPojo(String type,String userId,String signature) {
        this.type=type;
         this.userId =userId;
        this.signature =signature;
    }
    public String getTYPE() {
        return this.type;
    }

    public void setTYPE(String TYPE) {
        this.type = TYPE;
    }

    public String getUSERID() {
        return this.userId;
    }

    public void setUSERID(String USERID) {
        this.userId = USERID;
    }

    public String getSIGNATURE() {
        return this.signature;
    }

    public void setSIGNATURE(String SIGNATURE) {
        this.signature = SIGNATURE;
    }
}
