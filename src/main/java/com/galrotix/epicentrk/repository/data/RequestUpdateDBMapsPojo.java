/*
 * Request sending a DB_VERSION string with the caller's type, user ID and signature. getBody
 * appends that version to the inherited body with no separator.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUpdateDBMapsPojo extends AbstractDataPacket {
   @Expose
   @SerializedName("DB_VERSION")
    private String dbVersion;

    public RequestUpdateDBMapsPojo(String type,String userId,String dbVersion,String signature) {
        super();
        this.type=type;
        this.userId=userId;
        this.dbVersion=dbVersion;
        this.signature=signature;

    }


    @Override
    public String getBody() {
        // A null dbVersion is appended as "null".
        return super.getBody() + dbVersion;
    }
}
