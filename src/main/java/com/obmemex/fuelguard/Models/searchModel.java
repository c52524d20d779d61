/*
 * Carries paging parameters as two String fields with plain getters and setters.
 */
package com.obmemex.fuelguard.Models;

public class searchModel {
    /**
     * pageNum and pageSize are text with no defaults and no range checks, so both are null until
     * set and a caller needing numbers must parse them.
     */
    public String pageNum,pageSize;

    public String getpageNum() {
        return pageNum;
    }

    public String getpageSize() {
        return pageSize;
    }

    public void setpageNum(String pageNum) {
        this.pageNum = pageNum;
    }

    public void setpageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
