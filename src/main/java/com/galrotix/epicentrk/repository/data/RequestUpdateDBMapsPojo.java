package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestUpdateDBMapsPojo extends AbstractDataPacket {
   @Expose
   @SerializedName("DB_VERSION")
    private String dbVersion;

    public RequestUpdateDBMapsPojo(String TYPE,String USER_ID,String DB_VERSION,String SIGNATURE) {
        super();
        this.type=TYPE;
        this.userId=USER_ID;
        this.dbVersion=DB_VERSION;
        this.signature=SIGNATURE;

    }


    @Override
    public String getBody() {
        // A null dbVersion is appended as "null". Appending "" changes nothing.
        return super.getBody() + dbVersion+"";
    }
}
