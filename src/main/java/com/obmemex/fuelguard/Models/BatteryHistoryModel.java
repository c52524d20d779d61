/*
 * Holds one battery history entry as six public String fields, each with a getter and setter that
 * store or return the value unchanged, with no checks or conversion. Implementing Serializable
 * lets an instance be written with Java serialization, and since every field is a String, each one
 * is serializable.
 */
package com.obmemex.fuelguard.Models;

import java.io.Serializable;

public class BatteryHistoryModel implements Serializable {
    /**
     * Every field starts as null until a setter or a direct assignment fills it; being public, the
     * fields can be written without going through the setters.
     */
    public String voltage,electric,who,whi,tempMos,datatime;
    public String getvoltage() {
        return voltage;
    }

    public String getelectric() {
        return electric;
    }

    public String getwho() {
        return who;
    }

    public String getwhi() {
        return whi;
    }

    public String getTempMos() {
        return tempMos;
    }

    public String getdatatime() {
        return datatime;
    }

    public void setvoltage(String voltage) {
        this.voltage = voltage;
    }

    public void setelectric(String electric) {
        this.electric = electric;
    }

    public void setWho(String who) {
        this.who = who;
    }

    public void setWhi(String whi) {
        this.whi = whi;
    }

    public void settempMos(String tempMos) {
        this.tempMos = tempMos;
    }

    public void setdatatime(String datatime) {
        this.datatime = datatime;
    }

}
