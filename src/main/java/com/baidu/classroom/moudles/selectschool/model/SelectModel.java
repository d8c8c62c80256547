package com.baidu.classroom.moudles.selectschool.model;

import java.io.Serializable;

/**
 * What has been chosen so far in the select-school screens, handed from one screen to the next
 * under "select_school_modle". The level tells the screen showing it: 0 province, 1 city,
 * 2 district, 3 school.
 */
public class SelectModel implements Serializable {

    private int level;
    private String provinceCode;
    private String cityCode;
    private String districtCode;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }
}
