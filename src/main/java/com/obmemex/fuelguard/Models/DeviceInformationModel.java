/*
 * Carries one device information snapshot as twenty public String fields, each with exactly one
 * getter and one setter that pass the value through unchanged. Every value, including the ones a
 * caller may treat as numbers, stays text, so any parsing, unit handling and null checks fall to
 * the code that reads it. The class is not Serializable, unlike BatteryHistoryModel and
 * DeviceFullModel.
 */
package com.obmemex.fuelguard.Models;

public
class DeviceInformationModel {
    /**
     * All twenty fields default to null; nothing here fills them, so a partly populated instance
     * is possible and readers should expect missing values.
     */
    public String
            soc,
            hwversion,
            swversion,
            lgaddr,
            batteryId,
            statusbms,
            statuscharge,
            voltage,
            electric,
            capai,
            capao,
            whI,
            whO,
            soh,
            tempEnv,
            tempMos,
            echips,
            faultstatus,
            datatime,
            devid;

    public String getDevid() {
        return devid;
    }

    /**
     * Accessor names mix cases, as with getbatteryId paired with setBatteryId and getDevid paired
     * with setDevid, so callers must use the exact spelling shown.
     */
    public String getbatteryId() {
        return batteryId;
    }

    public String getcapai() {
        return capai;
    }

    public String getcapao() {
        return capao;
    }

    public String getdatatime() {
        return datatime;
    }

    public String getechips() {
        return echips;
    }

    public String getelectric() {
        return electric;
    }

    public String getfaultstatus() {
        return faultstatus;
    }

    public String gethwversion() {
        return hwversion;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    public String getsoc() {
        return soc;
    }

    public String getsoh() {
        return soh;
    }

    public String getstatusbms() {
        return statusbms;
    }

    public String getstatuscharge() {
        return statuscharge;
    }

    public String getswversion() {
        return swversion;
    }

    public String gettempEnv() {
        return tempEnv;
    }

    public String gettempMos() {
        return tempMos;
    }

    public String getvoltage() {
        return voltage;
    }

    /**
     * Names are case-sensitive: whI and whO here are different fields from the lowercase whi and
     * who in BatteryHistoryModel, so copying values between the two classes has to map them
     * explicitly.
     */
    public String getwhI() {
        return whI;
    }

    public String getwhO() {
        return whO;
    }

    public void setBatteryId(String batteryId) {
        this.batteryId = batteryId;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public void setLgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setcapai(String capai) {
        this.capai = capai;
    }

    public void setcapao(String capao) {
        this.capao = capao;
    }

    public void setdatatime(String datatime) {
        this.datatime = datatime;
    }

    public void setechips(String echips) {
        this.echips = echips;
    }

    public void setelectric(String electric) {
        this.electric = electric;
    }

    public void setfaultstatus(String faultstatus) {
        this.faultstatus = faultstatus;
    }

    public void sethwversion(String hwversion) {
        this.hwversion = hwversion;
    }

    public void setsoc(String soc) {
        this.soc = soc;
    }

    public void setsoh(String soh) {
        this.soh = soh;
    }

    public void setstatusbms(String statusbms) {
        this.statusbms = statusbms;
    }

    public void setstatuscharge(String statuscharge) {
        this.statuscharge = statuscharge;
    }

    public void setswversion(String swversion) {
        this.swversion = swversion;
    }

    public void settempEnv(String tempEnv) {
        this.tempEnv = tempEnv;
    }

    public void settempMos(String tempMos) {
        this.tempMos = tempMos;
    }

    public void setvoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setwhI(String whI) {
        this.whI = whI;
    }

    public void setwhO(String whO) {
        this.whO = whO;
    }
}
