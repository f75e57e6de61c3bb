/*
 * Maps one row of the CpiUserProvince table, and the matching JSON object, linking a login name to
 * a province id and a role; Gson reads the upper-case keys and ORMLite stores each field in its
 * own column through CommonEntity's table mapping.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiUserProvince")
public class CpiUserProvince extends CommonEntity {
    @SerializedName(value = "LOGINNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String loginname;

    /**
     * Boxed Long, so a JSON object without PROVINCE_ID leaves the field null rather than zero.
     */
    @SerializedName(value = "PROVINCE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long provinceId;

    /**
     * Boxed Integer for the same reason: a missing ROLE stays null.
     */
    @SerializedName(value = "ROLE")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer role;

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }
}
