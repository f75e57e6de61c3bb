/*
 * Holds a code and a name for one row of the CpiPeriodType table, each read from its own JSON key
 * and stored as a string column. A key missing from the JSON leaves its field null, since neither
 * field has a default.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiPeriodType")
public class CpiPeriodType extends CommonEntity{
    @SerializedName("PERIOD_TYPE_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String periodTypeCode;

    @SerializedName("PERIOD_TYPE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String periodTypeName;

    public String getPeriodTypeCode() {
        return periodTypeCode;
    }

    public void setPeriodTypeCode(String periodTypeCode) {
        this.periodTypeCode = periodTypeCode;
    }

    public String getPeriodTypeName() {
        return periodTypeName;
    }

    public void setPeriodTypeName(String periodTypeName) {
        this.periodTypeName = periodTypeName;
    }
}
