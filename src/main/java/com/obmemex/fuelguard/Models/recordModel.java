/*
 * Holds one recorded value as four public String fields with getters and setters that store and
 * return them unchanged. Because realValue and configValue are both text, comparing them
 * numerically means parsing each one first. It is not Serializable.
 */
package com.obmemex.fuelguard.Models;

public class recordModel {
    public String recordTime,isAlert,realValue,configValue;

    public String getconfigValue() {
        return configValue;
    }

    /**
     * isAlert is text, not a boolean, and this class does not derive it from realValue and
     * configValue.
     */
    public String getisAlert() {
        return isAlert;
    }

    public String getrealValue() {
        return realValue;
    }

    public String getrecordTime() {
        return recordTime;
    }

    public void setconfigValue(String configValue) {
        this.configValue = configValue;
    }

    public void setisAlert(String isAlert) {
        this.isAlert = isAlert;
    }

    public void setrealValue(String realValue) {
        this.realValue = realValue;
    }

    public void setrecordTime(String recordTime) {
        this.recordTime = recordTime;
    }
}
