/*
 * Groups three String values with plain accessors that store and return them unchanged; unlike
 * several sibling models it does not implement Serializable.
 */
package com.obmemex.fuelguard.Models;

public class CellSearchModel {
    /**
     * pointCount is text, not a number, so a caller that needs a count must parse it and handle
     * null or bad input itself.
     */
    public String lgaddr,dataDate,pointCount;

    public String getdataDate() {
        return dataDate;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    public String getpointCount() {
        return pointCount;
    }

    public void setdataDate(String dataDate) {
        this.dataDate = dataDate;
    }

    public void setlgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setpointCount(String pointCount) {
        this.pointCount = pointCount;
    }
}
