package com.galrotix.epicentrk.repository.data;

import com.google.gson.annotations.SerializedName;

/**
 * One change of a partner's map points: ACTION is "ADD" or "REMOVE" for the point MAP_ID.
 */
public class MapsUpdatePojo {
    @SerializedName("ACTION")
    private String action;
    @SerializedName("MAP_ID")
    private String mapId;
    @SerializedName("PARTNER_ID")
    private String partnerId;
    @SerializedName("X")
    private String x;
    @SerializedName("Y")
    private String y;

    public String getAction() {
        return action;
    }

    public String getMapId() {
        return mapId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }
}
