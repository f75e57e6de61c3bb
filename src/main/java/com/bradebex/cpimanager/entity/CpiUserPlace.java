/*
 * Pairs a login name with a place id as one row of CpiUserPlace, read from the LOGINNAME and
 * PLACE_ID JSON keys. Neither column declares a unique constraint, so the same pair stored twice
 * becomes two separate rows.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiUserPlace")
public class CpiUserPlace extends CommonEntity{

    @SerializedName("LOGINNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String loginname;

    @SerializedName("PLACE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long placeId;

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }
}
