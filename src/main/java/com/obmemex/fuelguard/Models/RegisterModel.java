/*
 * Gathers twelve String fields for a user record, each readable and writable through accessors
 * that store and return the value unchanged. The class is not Serializable, and no method checks
 * format, emptiness or length, so any validation must happen before values are set or after they
 * are read.
 */
package com.obmemex.fuelguard.Models;

public class RegisterModel {
    /**
     * Every field is public and starts as null, so callers can bypass the accessors and any field
     * not set stays null.
     */
    public String
            userid,
                    addr,
                    lat,
                    lng,
                    username,
                    area,
                    pcs,
                    email,
                    batid,
                    passwd,
                    lgaddr,
                    usertype;

    /**
     * getArea and getarea both return the same area field, so the two are interchangeable.
     */
    public String getAddr() {
        return addr;
    }

    public String getArea() {
        return area;
    }

    public String getBatid() {
        return batid;
    }

    public String getLat() {
        return lat;
    }

    public String getLgaddr() {
        return lgaddr;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Returns passwd exactly as it was stored; this class applies no transformation on the way in
     * or out.
     */
    public String getPasswd() {
        return passwd;
    }

    public String getPcs() {
        return pcs;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsertype() {
        return usertype;
    }

    /**
     * Same result as getArea, since both read the one area field.
     */
    public String
            getarea() {
        return area;
    }
    /**
     * email has only this lowercase getter and setemail; there is no capitalised variant as there
     * is for area.
     */
    public String getemail() {
        return email;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setBatid(String batid) {
        this.batid = batid;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setPcs(String pcs) {
        this.pcs = pcs;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    /**
     * Writes the same field as setArea, so whichever of the two runs last decides the stored area.
     */
    public void setarea(String area) {
        this.area = area;
    }
    public void setemail(String email) {
        this.email = email;
    }

}
