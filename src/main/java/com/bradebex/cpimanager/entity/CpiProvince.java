/*
 * Stores one province row of CpiProvince, with its code, name, an area id and three BigDecimal
 * figures read from JSON. Every field is both serialized and persisted, so a province moves
 * between JSON and the local table with no extra fields to fill by hand.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiProvince")
public class CpiProvince extends CommonEntity{
    @SerializedName("PROVINCE_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String provinceCode;

    @SerializedName("PROVINCE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String provinceName;

    /**
     * The three BigDecimal columns use ORMLite's BIG_DECIMAL type, which stores them as text, so
     * SQL ordering or comparison on them works by string, not by number: "10" sorts before "9".
     */
    @SerializedName("QSD_TT")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal qsdTt;

    @SerializedName("QSD_NT")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal qsdNt;

    @SerializedName("QSD")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal qsd;

    /**
     * A plain Long, left null when AREA_ID is absent from the JSON.
     */
    @SerializedName("AREA_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long areaId;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public BigDecimal getQsdTt() {
        return qsdTt;
    }

    public void setQsdTt(BigDecimal qsdTt) {
        this.qsdTt = qsdTt;
    }

    public BigDecimal getQsdNt() {
        return qsdNt;
    }

    public void setQsdNt(BigDecimal qsdNt) {
        this.qsdNt = qsdNt;
    }

    public BigDecimal getQsd() {
        return qsd;
    }

    public void setQsd(BigDecimal qsd) {
        this.qsd = qsd;
    }

    public Long getAreaId() {
        return areaId;
    }

    public void setAreaId(Long areaId) {
        this.areaId = areaId;
    }
}
