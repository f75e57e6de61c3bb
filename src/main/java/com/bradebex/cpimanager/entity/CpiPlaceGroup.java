/*
 * Holds one named place group of CpiPlaceGroup, linked to a province only by the plain Long
 * provinceId. Loading a group therefore loads no province row, and the id is null if the JSON
 * omits PROVINCE_ID.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiPlaceGroup")
public class CpiPlaceGroup extends CommonEntity {
    @SerializedName("PLACE_GROUP_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String placeGroupName;

    @SerializedName("PROVINCE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long provinceId;

    public String getPlaceGroupName() {
        return placeGroupName;
    }

    public void setPlaceGroupName(String placeGroupName) {
        this.placeGroupName = placeGroupName;
    }

    public Long getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(Long provinceId) {
        this.provinceId = provinceId;
    }
}
