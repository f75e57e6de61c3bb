package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base of the rows created on the device. The subclass declares the ORMLite id (mobileCode), so
 * the server id here is a plain column that stays null until the row has been synced.
 */
public abstract class EnquiryEntity implements IEntity, Serializable {
    /**
     * Server id; a plain column, not the primary key, and null while the row is not yet synced.
     */
    @SerializedName("ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long id;

    /**
     * 1 means open, 0 locked (approved, or failed for a result); null when the key is missing.
     */
    @SerializedName("IS_ACTIVE")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer isActive;

    /**
     * Creation time as a yyyyMMddHHmmss number.
     */
    @SerializedName("CREATE_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long createTime;

    /**
     * Server modify time as a yyyyMMddHHmmss number.
     */
    @SerializedName("MODIFY_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long modifyTime;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIsActive() {
        return isActive;
    }

    public void setIsActive(Integer isActive) {
        this.isActive = isActive;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    @Override
    public Long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
