/*
 * Maps one row of the CpiUnitObservation table to JSON and back, adding only a string code from
 * the UNIT_OBSERVATION_CODE key to what CommonEntity supplies. The code is null when that key is
 * missing.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiUnitObservation")
public class CpiUnitObservation extends CommonEntity{
    @SerializedName("UNIT_OBSERVATION_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String unitObservationCode;

    public String getUnitObservationCode() {
        return unitObservationCode;
    }

    public void setUnitObservationCode(String unitObservationCode) {
        this.unitObservationCode = unitObservationCode;
    }
}
