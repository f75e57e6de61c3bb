/*
 * Links an item, a place and a period type through three nullable Long ids, together with a
 * display name, as one row of CpiRequest read from JSON. None of the ids is a foreign object, so
 * reading a request never pulls in the item, place or period type, and callers look those up by id
 * when they need them.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiRequest")
public class CpiRequest extends CommonEntity{
    @SerializedName("ITEM_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long itemId;

    @SerializedName("PLACE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long placeId;

    @SerializedName("PERIOD_TYPE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long periodTypeId;

    /**
     * Copied as given from PLACE_ITEM_NAME; nothing here derives it from the ids.
     */
    @SerializedName("PLACE_ITEM_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String placeItemName;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public String getPlaceItemName() {
        return placeItemName;
    }

    public void setPlaceItemName(String placeItemName) {
        this.placeItemName = placeItemName;
    }
}
