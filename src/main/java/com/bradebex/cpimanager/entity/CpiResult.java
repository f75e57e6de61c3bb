/*
 * Holds one result row of CpiResult tied to an enquiry and an item, carrying amount, prices,
 * replacement details, a not-found code and notes read from JSON. It extends EnquiryEntity and
 * declares its own ORMLite id, the string mobileCode, so rows are keyed by that code. Several
 * display fields and the last price are not columns; they are filled in memory after a load and
 * are empty again on the next query.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiResult")
public class CpiResult extends EnquiryEntity {
    /**
     * The two pairs of constants overlap in value: IS_ACTIVE_OK and NOT_FOUND_REPLACE both equal
     * 1, so code must know which field it is reading before it can interpret a 1.
     */
    public static final int IS_ACTIVE_NOT_OK = 0;
    public static final int IS_ACTIVE_OK = 1;

    public static final int NOT_FOUND_REPLACE = 1;
    public static final int NOT_FOUND_ASSIGN = 2;

    @SerializedName("PLACE_ITEM_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String placeItemName;

    /**
     * id = true makes this string the table's ORMLite primary key, so DAO lookups and updates by
     * id match on mobileCode. unique = true makes the database reject a second row that has the
     * same code.
     */
    @SerializedName("MOBILE_CODE")
    @DatabaseField(id = true, unique = true, dataType = DataType.STRING)
    private String mobileCode;

    private String itemCode;

    private String itemName;

    private String unitCode;

    /**
     * enquiryMobileCode and enquiryId are separate columns set independently, and nothing here
     * keeps them in step, so either may be null while the other is filled.
     */
    @SerializedName("ENQUIRY_MOBILE_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String enquiryMobileCode;

    @SerializedName("ENQUIRY_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long enquiryId;

    @SerializedName("ITEM_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long itemId;

    @SerializedName("UNIT_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long unitId;

    @SerializedName("AMOUNT")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal amount;

    /**
     * Starts at BigDecimal.ZERO, so a result built in code reports a price of 0 rather than null
     * until it is set; the setter still accepts null.
     */
    @SerializedName("PRICE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal price = BigDecimal.ZERO;

    /**
     * Has the same zero default as price, kept in its own column.
     */
    @SerializedName("REMEMBER_PRICE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal rememberPrice = BigDecimal.ZERO;

    /**
     * The empty-string defaults on both replacement fields make an unset value read as "" rather
     * than null.
     */
    @SerializedName("REPLACE_NAME")
    @DatabaseField(dataType = DataType.STRING)
    private String replaceName = "";

    @SerializedName("REPLACE_PRICE_LOGINNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String replacePriceLoginname = "";

    /**
     * An Integer wrapper that is null when NOT_FOUND is absent, so code comparing it with
     * NOT_FOUND_REPLACE or NOT_FOUND_ASSIGN must handle null before unboxing.
     */
    @SerializedName("NOT_FOUND")
    @DatabaseField(dataType = DataType.INTEGER_OBJ)
    private Integer notFound;

    @SerializedName("ENQUIRY_NOTE")
    @DatabaseField(dataType = DataType.STRING)
    private String enquiryNote;

    @SerializedName("CHECK_NOTE")
    @DatabaseField(dataType = DataType.STRING)
    private String checkNote;

    /**
     * Not a column and explicitly null, so unlike price it has no zero default, and callers must
     * check it before use.
     */
    private BigDecimal lastPrice = null;

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getEnquiryMobileCode() {
        return enquiryMobileCode;
    }

    public void setEnquiryMobileCode(String enquiryMobileCode) {
        this.enquiryMobileCode = enquiryMobileCode;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getEnquiryId() {
        return enquiryId;
    }

    public void setEnquiryId(Long enquiryId) {
        this.enquiryId = enquiryId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getReplaceName() {
        return replaceName;
    }

    public void setReplaceName(String replaceName) {
        this.replaceName = replaceName;
    }

    public Integer getNotFound() {
        return notFound;
    }

    public void setNotFound(Integer notFound) {
        this.notFound = notFound;
    }

    public String getEnquiryNote() {
        return enquiryNote;
    }

    public void setEnquiryNote(String enquiryNote) {
        this.enquiryNote = enquiryNote;
    }

    public String getCheckNote() {
        return checkNote;
    }

    public void setCheckNote(String checkNote) {
        this.checkNote = checkNote;
    }

    public BigDecimal getRememberPrice() {
        return rememberPrice;
    }

    public void setRememberPrice(BigDecimal rememberPrice) {
        this.rememberPrice = rememberPrice;
    }

    public String getReplacePriceLoginname() {
        return replacePriceLoginname;
    }

    public void setReplacePriceLoginname(String replacePriceLoginname) {
        this.replacePriceLoginname = replacePriceLoginname;
    }

    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getPlaceItemName() {
        return placeItemName;
    }

    public void setPlaceItemName(String placeItemName) {
        this.placeItemName = placeItemName;
    }
}
