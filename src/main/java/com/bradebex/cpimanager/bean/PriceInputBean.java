/*
 * Holds the data entered for one priced item as a mutable, serializable bean. Fields are read and
 * written only through plain getters and setters, with no checks and no derived values. Some
 * fields start with fixed defaults and the rest stay null until set.
 */
package com.bradebex.cpimanager.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class PriceInputBean implements Serializable{
    /**
     * Position and item id start at -1, which differs from any index or id of 0 or more.
     */
    private int position=-1;
    private long itemId=-1;
    /**
     * Boxed, so it stays null until setNotFound is called, unlike the primitive fields above.
     */
    private Integer notFound;
    private String replaceName="";
    private String enquiryNote="";
    /**
     * Amount and price start as BigDecimal.ZERO rather than null. Their setters still accept null.
     */
    private BigDecimal amount=BigDecimal.ZERO;
    private BigDecimal price=BigDecimal.ZERO;
    /**
     * The unit code and unit id have no default and stay null until set.
     */
    private String unitCode;
    private Long unitId;
    /**
     * Both stay null until set, unlike price, which starts at zero.
     */
    private BigDecimal rememberPrice;
    private BigDecimal lastPrice;
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public Integer getNotFound() {
        return notFound;
    }

    public void setNotFound(Integer notFound) {
        this.notFound = notFound;
    }

    public String getReplaceName() {
        return replaceName;
    }

    public void setReplaceName(String replaceName) {
        this.replaceName = replaceName;
    }

    public String getEnquiryNote() {
        return enquiryNote;
    }

    public void setEnquiryNote(String enquiryNote) {
        this.enquiryNote = enquiryNote;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getUnitId() {
        return unitId;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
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

    public BigDecimal getRememberPrice() {
        return rememberPrice;
    }

    public void setRememberPrice(BigDecimal rememberPrice) {
        this.rememberPrice = rememberPrice;
    }

    public BigDecimal getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(BigDecimal lastPrice) {
        this.lastPrice = lastPrice;
    }
}
