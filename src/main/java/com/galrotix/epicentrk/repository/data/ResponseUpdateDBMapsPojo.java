/*
 * Holds a maps-update reply decoded by Gson: TYPE, USER_ID kept as id, a DB_VERSION number, a list
 * of MapsUpdatePojo read from the MAPS key into the field partners, and SIGNATURE, each with a
 * getter and setter.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseUpdateDBMapsPojo {
    @Expose
    @SerializedName("TYPE")
    private String type;
    @Expose
    @SerializedName("USER_ID")
    private String id;
    /**
     * Boxed Integer, so a missing DB_VERSION leaves it null rather than 0. Comparing or doing
     * arithmetic on it unboxes it and then throws NullPointerException.
     */
    @Expose
    @SerializedName("DB_VERSION")
    private Integer dbVersion;
    /**
     * Filled from the MAPS key even though the field and its accessors are named partners.
     */
    @Expose
    @SerializedName("MAPS")
    private List<MapsUpdatePojo> partners;
    @Expose
    @SerializedName("SIGNATURE")
    private String signature;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getDbVersion() {
        return dbVersion;
    }

    public void setDbVersion(Integer dbVersion) {
        this.dbVersion = dbVersion;
    }

    public List<MapsUpdatePojo> getPartners() {
        return partners;
    }

    public void setPartners(List<MapsUpdatePojo> partners) {
        this.partners = partners;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The only constructor takes every field. Gson finds no no-argument constructor and builds
     * instances without calling it, so keys missing from the JSON keep their defaults.
     */
    public ResponseUpdateDBMapsPojo(String type, String id, Integer dbVersion, List<MapsUpdatePojo> partners, String signature) {
        this.type = type;
        this.id = id;
        this.dbVersion = dbVersion;
        this.partners = partners;
        this.signature = signature;
    }

    public String getStructure() {
        return "";
    }
}
