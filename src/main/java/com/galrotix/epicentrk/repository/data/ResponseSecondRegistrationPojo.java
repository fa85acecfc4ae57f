/*
 * Holds the four string fields of a reply decoded by Gson (TYPE, STATUS, ERROR and SIGNATURE),
 * with plain accessors and a toString that prints all four.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseSecondRegistrationPojo {
    @Expose
    @SerializedName("TYPE")
    private String tYPE;
    /**
     * Kept as raw text; nothing here interprets STATUS or checks it against ERROR.
     */
    @Expose
    @SerializedName("STATUS")
    private String sTATUS;
    /**
     * Null when the ERROR key is missing, and toString then prints it as null inside the quotes.
     */
    @Expose
    @SerializedName("ERROR")
    private String eRROR;
    @Expose
    @SerializedName("SIGNATURE")
    private String sIGNATURE;

    public String getTYPE() {
        return tYPE;
    }

    public void setTYPE(String tYPE) {
        this.tYPE = tYPE;
    }

    public String getSTATUS() {
        return sTATUS;
    }

    public void setSTATUS(String sTATUS) {
        this.sTATUS = sTATUS;
    }

    public String getERROR() {
        return eRROR;
    }

    public void setERROR(String eRROR) {
        this.eRROR = eRROR;
    }

    public String getSIGNATURE() {
        return sIGNATURE;
    }

    public void setSIGNATURE(String sIGNATURE) {
        this.sIGNATURE = sIGNATURE;
    }

    /**
     * Wraps each value in single quotes, so a null field appears as 'null' and cannot be told
     * apart from the literal text null.
     */
    @Override
    public String toString() {
        return "ResponseSecondRegistrationPojo{" +
                "tYPE='" + tYPE + '\'' +
                ", sTATUS='" + sTATUS + '\'' +
                ", eRROR='" + eRROR + '\'' +
                ", sIGNATURE='" + sIGNATURE + '\'' +
                '}';
    }
}
