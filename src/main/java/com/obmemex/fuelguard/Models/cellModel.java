/*
 * Holds one set of cell readings as public String fields: identifiers and two time values, nine
 * temperature fields and twenty voltage-named fields v1 to v20. Accessors cover the identifiers,
 * times and temperatures, while v1 to v20 are read and written only as public fields, since the
 * class declares no methods for them. It is not Serializable.
 */
package com.obmemex.fuelguard.Models;

public class cellModel {
    /**
     * All thirty-three fields start as null; the numbered ones are separate fields rather than an
     * array, so code that walks them must name each one, for example temp1 through temp9.
     */
    public String batid,recvtime,datatime,lgaddr,
            temp1,
            temp2,
            temp3,
            temp4,
            temp5,
            temp6,
            temp7,
            temp8,
            temp9,
            v1,
            v2,
            v3,
            v4,
            v5,
            v6,
            v7,
            v8,
            v9,
            v10,
            v11,
            v12,
            v13,
            v14,
            v15,
            v16,
            v17,
            v18,
            v19,
            v20;

    public String getbatid() {
        return batid;
    }

    public String getdatatime() {
        return datatime;
    }

    public String getlgaddr() {
        return lgaddr;
    }

    /**
     * recvtime and datatime are two independent fields; setting one never changes the other.
     */
    public String getrecvtime() {
        return recvtime;
    }

    /**
     * Each temperature getter returns its own field unchanged, so gettemp9 reads only temp9 and
     * there is no index-based lookup.
     */
    public String gettemp1() {
        return temp1;
    }

    public String gettemp2() {
        return temp2;
    }

    public String gettemp3() {
        return temp3;
    }

    public String gettemp4() {
        return temp4;
    }

    public String gettemp5() {
        return temp5;
    }

    public String gettemp6() {
        return temp6;
    }

    public String gettemp7() {
        return temp7;
    }

    public String gettemp8() {
        return temp8;
    }

    public String gettemp9() {
        return temp9;
    }

    public void setbatid(String batid) {
        this.batid = batid;
    }

    public void setdatatime(String datatime) {
        this.datatime = datatime;
    }

    public void setlgaddr(String lgaddr) {
        this.lgaddr = lgaddr;
    }

    public void setrecvtime(String recvtime) {
        this.recvtime = recvtime;
    }

    public void settemp1(String temp1) {
        this.temp1 = temp1;
    }

    public void settemp2(String temp2) {
        this.temp2 = temp2;
    }

    public void settemp3(String temp3) {
        this.temp3 = temp3;
    }

    public void settemp4(String temp4) {
        this.temp4 = temp4;
    }

    public void settemp5(String temp5) {
        this.temp5 = temp5;
    }

    public void settemp6(String temp6) {
        this.temp6 = temp6;
    }

    public void settemp7(String temp7) {
        this.temp7 = temp7;
    }

    public void settemp8(String temp8) {
        this.temp8 = temp8;
    }

    public void settemp9(String temp9) {
        this.temp9 = temp9;
    }
}
