/*
 * Holds a basic device record as five public String fields with getters and setters that pass
 * values through unchanged. It is Serializable, so instances can be written with Java
 * serialization.
 */
package com.obmemex.fuelguard.Models;

import java.io.Serializable;

public class DeviceModel implements Serializable {
    /**
     * These five fields are a subset of DeviceFullModel's, with the same names, but the classes
     * are unrelated types, so a DeviceModel cannot be used where a DeviceFullModel is expected.
     */
    public String deviceName,devid,deviceLocationLat,deviceLocationLng,lgaddr;

    public String getDeviceLocationLng() {
        return deviceLocationLng;
    }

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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDevid(String devid) {
        this.devid = devid;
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
