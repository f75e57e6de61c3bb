/*
 * Represents one place row of the CpiPlace table, with its code, name, coordinates, address parts
 * and flags read from JSON keys and saved as columns. Three more fields are not columns, so
 * callers set them after loading, and every fresh load resets them to their defaults. Places sort
 * by name through compareTo, with unnamed places first, so a list of them can be ordered with
 * Collections.sort.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiPlace")
public class CpiPlace extends CommonEntity implements Comparable<CpiPlace>{
    @SerializedName("PLACE_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String placeCode;

    @SerializedName("PLACE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String placeName;

    /**
     * Kept as BigDecimal rather than double; ORMLite's BIG_DECIMAL type writes it as a text
     * column, so a save and reload keeps exactly the same digits.
     */
    @SerializedName("LATITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal latitude;

    @SerializedName("LONGITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal longitude;

    /**
     * Null when DEVIATION_MAX is missing from the JSON, so callers that read it must handle null.
     */
    @SerializedName("DEVIATION_MAX")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal deviationMax;

    @SerializedName("ADDRESS")
    @DatabaseField(dataType = DataType.STRING)
    private String address;

    @SerializedName("DESCRIPTION")
    @DatabaseField(dataType = DataType.STRING)
    private String description;

    @SerializedName("VIR_ADDRESS")
    @DatabaseField(dataType = DataType.STRING)
    private String virAddress;

    @SerializedName("PROVINCE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String provinceName;

    @SerializedName("DISTRICT_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String districtName;

    @SerializedName("COMMUNE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String communeName;

    /**
     * Stored as a plain string, so whatever format the JSON delivers is kept as is; no parsing
     * happens here.
     */
    @SerializedName("HOUSE_ENQUIRY_MONTH")
    @DatabaseField(dataType = DataType.STRING)
    private String houseEnquiryMonth;

    /**
     * A plain Long id rather than an ORMLite foreign object, so loading a place never loads any
     * related row.
     */
    @SerializedName("PLACE_GROUP_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long placeGroupId;

    /**
     * Integer rather than int, so a missing IS_TT key leaves null instead of 0, and the same holds
     * for isHouse below; callers must null-check before unboxing.
     */
    @SerializedName("IS_TT")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer isTt;

    @SerializedName("IS_HOUSE")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer isHouse;

    private String placeGroupName = "";
    private String placeDistance = "";
    private int itemCount = 0;

    public String getPlaceCode() {
        return placeCode;
    }

    public void setPlaceCode(String placeCode) {
        this.placeCode = placeCode;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public Long getPlaceGroupId() {
        return placeGroupId;
    }

    public void setPlaceGroupId(Long placeGroupId) {
        this.placeGroupId = placeGroupId;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public BigDecimal getDeviationMax() {
        return deviationMax;
    }

    public void setDeviationMax(BigDecimal deviationMax) {
        this.deviationMax = deviationMax;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getCommuneName() {
        return communeName;
    }

    public void setCommuneName(String communeName) {
        this.communeName = communeName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVirAddress() {
        return virAddress;
    }

    public void setVirAddress(String virAddress) {
        this.virAddress = virAddress;
    }

    public String getPlaceGroupName() {
        return placeGroupName;
    }

    public void setPlaceGroupName(String placeGroupName) {
        this.placeGroupName = placeGroupName;
    }

    public String getPlaceDistance() {
        return placeDistance;
    }

    public void setPlaceDistance(String placeDistance) {
        this.placeDistance = placeDistance;
    }

    public Integer getIsTt() {
        return isTt;
    }

    public void setIsTt(Integer isTt) {
        this.isTt = isTt;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public Integer getIsHouse() {
        return isHouse;
    }

    public void setIsHouse(Integer isHouse) {
        this.isHouse = isHouse;
    }

    public String getHouseEnquiryMonth() {
        return houseEnquiryMonth;
    }

    public void setHouseEnquiryMonth(String houseEnquiryMonth) {
        this.houseEnquiryMonth = houseEnquiryMonth;
    }

    // Orders by place name; places without a name sort first
    @Override
    public int compareTo(CpiPlace o) {
        String n1 = this.placeName;
        String n2 = o.getPlaceName();
        // Returns 0 only when both names are null or equal. String.compareTo is case-sensitive by
        // character code, so "Zoo" (Z = 90) sorts before "apple" (a = 97).
        return (n1 == null && n2 == null ? 0 : n1 == null ? -1 :
                n2 == null ? 1 : n1.compareTo(n2));
    }
}
