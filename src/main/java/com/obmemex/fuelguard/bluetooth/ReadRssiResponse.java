package com.obmemex.fuelguard.bluetooth;

/**
 * Receiver of an RSSI read, kept by BleService while the read is pending.
 */
public interface ReadRssiResponse {
}
