/*
 * Holds a device record as nine public String fields with getters and setters that copy values in
 * and out unchanged, and is Serializable. It carries two separate coordinate pairs,
 * deviceLocationLat/deviceLocationLng and lat/lng, and nothing keeps them in step.
 */
package com.obmemex.fuelguard.Models;

import java.io.Serializable;

public class DeviceFullModel implements Serializable {
    /**
     * It repeats the five fields of DeviceModel and adds batid, online, lat and lng, but the two
     * classes share no parent, so converting one to the other means copying each field by hand.
     */
    public String deviceName,devid,batid,deviceLocationLat,deviceLocationLng,lgaddr,online,lat,lng;

    public String getDeviceLocationLng() {
        return deviceLocationLng;
    }

    /**
     * Reads lat only; it does not fall back to deviceLocationLat when lat is null.
     */
    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getbatid() {return batid; }



    public String getdeviceLocationLat() {
        return deviceLocationLat;
    }


    public String getdeviceName() {
        return deviceName;
    }

    public String getdevid() {
        return devid;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    public String getonline() {
        return online;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    /**
     * Writes only lat, leaving deviceLocationLat untouched, and the same holds for setLng and
     * deviceLocationLng.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * online is kept as text, so a caller testing it must compare strings and allow for null.
     */
    public void setOnline(String online) {
        this.online = online;
    }

    public void setbatid(String batid) {
        this.batid = batid;
    }

    public void setdeviceLocationLat(String deviceLocationLat) {
        this.deviceLocationLat = deviceLocationLat;
    }

    public void setdeviceLocationLng(String deviceLocationLng) {
        this.deviceLocationLng = deviceLocationLng;
    }

    public void setlgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

}
