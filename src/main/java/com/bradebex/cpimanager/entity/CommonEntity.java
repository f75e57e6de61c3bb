package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the server-owned tables: the ORMLite id is the server id stored as given (not
 * generated), plus the server's modify time and active flag.
 */
public class CommonEntity implements IEntity, Serializable {
    /**
     * Server id, used as the primary key; a row must carry it before it can be created.
     */
    @SerializedName("ID")
    @DatabaseField(id = true, dataType = DataType.LONG_OBJ)
    private Long id;

    /**
     * Server modify time as a yyyyMMddHHmmss number; the sync watermark is taken from it.
     */
    @SerializedName("MODIFY_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long modifyTime;

    /**
     * 1 means active; null when the key is missing, so callers check for null before unboxing.
     */
    @SerializedName("IS_ACTIVE")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer isActive;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }
}
