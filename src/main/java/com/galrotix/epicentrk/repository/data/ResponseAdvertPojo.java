/*
 * Holds advert data for a task: advert ID, task ID, advert type, partner, banner and URL, each
 * mapped to its JSON key for Gson. The constructor fills type, user ID, signature, advert type,
 * partner, banner and URL. advertID and taskID stay 0 until a setter or deserialization fills
 * them. getBody is not overridden.
 */
package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseAdvertPojo extends AbstractDataPacket {
    @Expose
    @SerializedName("ADVERT_ID")
    private int advertID;
    @Expose
    @SerializedName("TASK_ID")
    private int taskID;
    @Expose
    @SerializedName("ADV_TYPE")
    private int advType;
    /**
     * Bound to the key PATNER_ID exactly as written; the field name partnerId has no effect on the
     * key.
     */
    @Expose
    @SerializedName("PATNER_ID")
    private int partnerId;
    @Expose
    @SerializedName("BANNER")
    private String banner;
    @Expose
    @SerializedName("URL")
    private String url;

    /**
     * The taskID and advertID parameters are absent, so callers must use the setters for those
     * values.
     */
    public ResponseAdvertPojo(String type, String userId,String signature, int advType,int partnerId,String banner,String url) {
        super();
        this.type=type;
        this.userId=userId;
        this.signature=signature;
        this.advType =advType;
        this.partnerId=partnerId;
        this.banner=banner;
        this.url=url;

    }

    public int getTaskID() {
        return this.taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public int getAdvType() {
        return this.advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getPartnerId() {
        return this.partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getBanner() {
        return this.banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAdvertID() {
        return advertID;
    }

    public void setAdvertID(int advertID) {
        this.advertID = advertID;
    }
}
