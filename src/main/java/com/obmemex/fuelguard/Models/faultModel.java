/*
 * Describes one fault entry as five public String fields with getters and setters that pass values
 * through unchanged. Dates and the repair flag stay text, so any date parsing or flag checks
 * belong to the caller. It is not Serializable.
 */
package com.obmemex.fuelguard.Models;

public class faultModel {
    public String datadate,faultname,isrepair,lgaddr,repairdate;

    public String getdatadate() {
        return datadate;
    }

    public String getfaultname() {
        return faultname;
    }

    /**
     * isrepair is a String rather than a boolean, so callers must compare its text and handle null
     * themselves.
     */
    public String getisrepair() {
        return isrepair;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    /**
     * repairdate is independent of isrepair; no code here keeps the two consistent.
     */
    public String getrepairdate() {
        return repairdate;
    }

    public void setdatadate(String datadate) {
        this.datadate = datadate;
    }

    public void setfaultname(String faultname) {
        this.faultname = faultname;
    }

    public void setisrepair(String isrepair) {
        this.isrepair = isrepair;
    }

    public void setlgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setrepairdate(String repairdate) {
        this.repairdate = repairdate;
    }
}
