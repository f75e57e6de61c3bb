package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Unit of measure, synced from the server; only its code is shown by the app.
 */
@DatabaseTable(tableName = "CpiUnit")
public class CpiUnit extends CommonEntity {
    @SerializedName("UNIT_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String unitCode;

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }
}
