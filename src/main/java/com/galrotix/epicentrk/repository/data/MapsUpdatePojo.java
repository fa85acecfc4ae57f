package com.galrotix.epicentrk.repository.data;

/**
 * One change of a partner's map points: action is "ADD" or "REMOVE" for the point mapId.
 */
public class MapsUpdatePojo {
    private String action;
    private String mapId;
    private String partnerId;
    private String x;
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
