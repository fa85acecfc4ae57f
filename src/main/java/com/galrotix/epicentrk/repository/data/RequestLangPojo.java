package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Asks for the UI dictionary of a language; VERSION is the version the app already holds.
 */
public class RequestLangPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("COMPANY_ID")
    private int companyId;
    @Expose
    @SerializedName("VERSION")
    private String langVersion;
    @Expose
    @SerializedName("LANG")
    private String lang;

    public RequestLangPojo(int companyId, String langVersion, String lang, String type, String userId) {
        super(type, userId);
        this.companyId = companyId;
        this.langVersion = langVersion;
        this.lang = lang;
    }
}
