/*
 * Describes one period row of CpiPeriod that points at other records through three nullable Long
 * ids, each read from JSON and stored as a column. The period type name is not a column: callers
 * fill it after loading, and it alone drives toString.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiPeriod")
public class CpiPeriod extends CommonEntity{
    @SerializedName("PERIOD_TYPE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long periodTypeId;

    @SerializedName("PEROID_STT_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long peroidSttId;

    @SerializedName("EMONTH_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long emonthId;

    private String periodTypeName = "";

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Long getPeroidSttId() {
        return peroidSttId;
    }

    public void setPeroidSttId(Long peroidSttId) {
        this.peroidSttId = peroidSttId;
    }

    public Long getEmonthId() {
        return emonthId;
    }

    public void setEmonthId(Long emonthId) {
        this.emonthId = emonthId;
    }

    public String getPeriodTypeName() {
        return periodTypeName;
    }

    public void setPeriodTypeName(String periodTypeName) {
        this.periodTypeName = periodTypeName;
    }

    /**
     * Returns the name as it stands, so an unnamed period prints as the empty string, and a null
     * passed to setPeriodTypeName makes this return null.
     */
    @Override
    public String toString() {
        return periodTypeName;
    }
}
