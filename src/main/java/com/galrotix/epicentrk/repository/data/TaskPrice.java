/*
 * A read-only price entry with MODEL, DESC, CODE and BONUS, all kept as strings. It has no setters
 * and no constructor that sets fields, so values only arrive through Gson's reflective mapping of
 * these keys.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TaskPrice {
    @Expose
    @SerializedName("MODEL")
    private String model;

    @Expose
    @SerializedName("DESC")
    private String desc;

    @Expose
    @SerializedName("CODE")
    private String code;

    /**
     * Kept as a string even if the server sends a number, so callers must parse it themselves.
     */
    @Expose
    @SerializedName("BONUS")
    private String bonus;

    public String getModel() {
        return model;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public String getBonus() {
        return bonus;
    }
}
