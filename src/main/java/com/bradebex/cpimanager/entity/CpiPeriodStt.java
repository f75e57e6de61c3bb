/*
 * Holds a code and a name for one row of the CpiPeriodStt table, each read from its own JSON key
 * and stored as a string column. A key missing from the JSON leaves its field null, since neither
 * field has a default.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiPeriodStt")
public class CpiPeriodStt extends CommonEntity {
    @SerializedName("PERIOD_STT_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String periodSttCode;

    @SerializedName("PERIOD_STT_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String periodSttName;

    public String getPeriodSttCode() {
        return periodSttCode;
    }

    public void setPeriodSttCode(String periodSttCode) {
        this.periodSttCode = periodSttCode;
    }

    public String getPeriodSttName() {
        return periodSttName;
    }

    public void setPeriodSttName(String periodSttName) {
        this.periodSttName = periodSttName;
    }
}
