package com.obmemex.fuelguard.bluetooth;

import java.io.Serializable;

/**
 * A device found by a scan. It is Serializable because BleService sends the list in a Bundle.
 */
public class BleDevice implements Serializable {

    private String deviceName;
    private String deviceAddress;
    private String code;
    private boolean isBind;
    private String RSSI;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public void setRSSI(String RSSI) {
        this.RSSI = RSSI;
    }
}
