/*
 * Holds the values for one device update request as seven public String fields with accessors that
 * store and return them unchanged. It is Serializable, so it can be written with Java
 * serialization.
 */
package com.obmemex.fuelguard.Models;

import java.io.Serializable;

public class UpdateDeviceModel implements Serializable {
    /**
     * reqtype is stored next to the device values and nothing here checks or limits what text it
     * holds.
     */
    public String reqtype,batid,devname,lat,lgaddr,pcs,lng;

    public String getbatid() {
        return batid;
    }

    public String getdevname() {
        return devname;
    }

    /**
     * getlat pairs with setlat, while getlng pairs with the capitalised setLng, so each name must
     * be spelled exactly as declared.
     */
    public String getlat() {
        return lat;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    public String getlng() {
        return lng;
    }

    public String getpcs() {
        return pcs;
    }


    public void setbatid(String batid) {
        this.batid = batid;
    }

    public void setdevname(String devname) {
        this.devname = devname;
    }

    public void setlat(String lat) {
        this.lat = lat;
    }

    public void setlgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setpcs(String pcs) {
        this.pcs = pcs;
    }

    /**
     * Unlike the other accessors, these two sit at the end of the class, but they read and write
     * reqtype directly like the rest.
     */
    public String getreqtype() {
        return reqtype;
    }
    public void setReqtype(String reqtype) {
        this.reqtype = reqtype;
    }
}
