/*
 * Holds one conversion row of CpiUnitConvert: a from-unit id, a to-unit id and a BigDecimal ratio,
 * each read from JSON and stored as a column. The class does no arithmetic with the ratio and only
 * carries the three values.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiUnitConvert")
public class CpiUnitConvert extends CommonEntity{
    /**
     * Plain Long ids, each null if the JSON omits FROM_UNIT_ID or TO_UNIT_ID.
     */
    @SerializedName("FROM_UNIT_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long fromUnitId;

    @SerializedName("TO_UNIT_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long toUnitId;

    /**
     * Null when RATIO is absent.
     */
    @SerializedName("RATIO")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal ratio;

    public Long getFromUnitId() {
        return fromUnitId;
    }

    public void setFromUnitId(Long fromUnitId) {
        this.fromUnitId = fromUnitId;
    }

    public Long getToUnitId() {
        return toUnitId;
    }

    public void setToUnitId(Long toUnitId) {
        this.toUnitId = toUnitId;
    }

    public BigDecimal getRatio() {
        return ratio;
    }

    public void setRatio(BigDecimal ratio) {
        this.ratio = ratio;
    }
}
