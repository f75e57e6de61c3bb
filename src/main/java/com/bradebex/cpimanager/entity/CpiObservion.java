/*
 * Maps one record to the CpiObservion table and to JSON, adding a single string code read from the
 * OBSERVION_CODE key to what CommonEntity supplies.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiObservion")
public class CpiObservion extends CommonEntity{
    @SerializedName("OBSERVION_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String observionCode;

    public String getObservionCode() {
        return observionCode;
    }

    public void setObservionCode(String observionCode) {
        this.observionCode = observionCode;
    }
}
