package com.galrotix.epicentrk.repository.data;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * A partner's point on the map (greenDAO entity, table DAO_PARTNER_POJO); id is the server's map
 * id, x the longitude and y the latitude.
 */
@Entity
public class DaoPartnerPojo {
    @Id
    Long id;
    String partnerId;
    double x;
    double y;

    public DaoPartnerPojo(Long id, String partnerId, double x, double y) {
        this.id = id;
        this.partnerId = partnerId;
        this.x = x;
        this.y = y;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    @Override
    public String toString() {
        return "DaoPartnerPojo{" +
                "id=" + id +
                ", partnerId='" + partnerId + '\'' +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
