/*
 * Response holding a VERSION string and a DICTIONARY of nested string maps, in which each outer
 * key names an inner key-to-value map. It declares no constructor, so only the setters or
 * deserialization fill either field.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ResponseAppDictionary extends AbstractDataPacket {

    @SerializedName("VERSION")
    private String version;
    @SerializedName("DICTIONARY")
    private Map<String, Map<String,String>> dictionary;

    public Map<String, Map<String, String>> getDictionary() {
        return dictionary;
    }

    public void setDictionary(Map<String, Map<String, String>> dictionary) {
        this.dictionary = dictionary;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
