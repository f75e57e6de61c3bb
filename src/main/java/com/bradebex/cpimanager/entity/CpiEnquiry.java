package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.List;

/**
 * Enquiry (one visit to a place in a period), keyed by mobileCode like CpiResult so it can be
 * created on the device before the server assigns an id. Its results travel with it in JSON but
 * are stored in their own table.
 */
@DatabaseTable(tableName = "CpiEnquiry")
public class CpiEnquiry extends EnquiryEntity {
    /**
     * Primary key; a server copy without MOBILE_CODE cannot be created or matched on update.
     */
    @SerializedName("MOBILE_CODE")
    @DatabaseField(id = true, unique = true, dataType = DataType.STRING)
    private String mobileCode;

    /**
     * Issued by the server; null or empty means the enquiry has not been synced yet.
     */
    @SerializedName("ENQUIRY_CODE")
    @DatabaseField(dataType = DataType.STRING)
    private String enquiryCode;

    @SerializedName("PLACE_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long placeId;

    @SerializedName("PERIOD_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long periodId;

    /**
     * Login name of the user who made the enquiry.
     */
    @SerializedName("CREATOR")
    @DatabaseField(dataType = DataType.STRING)
    private String creator;

    @SerializedName("APP_CREATOR")
    @DatabaseField(dataType = DataType.STRING)
    private String appCreator;

    @SerializedName("ENQUIRY_STT_ID")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long enquirySttId;

    @SerializedName("ENQUIRY_LOGINNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String enquiryLoginname;

    @SerializedName("ENQUIRY_USERNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String enquiryUsername;

    /**
     * Start and finish times are yyyyMMddHHmmss numbers; null until set.
     */
    @SerializedName("START_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long startTime;

    @SerializedName("FINISH_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long finishTime;

    /**
     * Geocoded addresses of where the enquiry was started and finished.
     */
    @SerializedName("START_LOCATION")
    @DatabaseField(dataType = DataType.STRING)
    private String startLocation;

    @SerializedName("FINISH_LOCATION")
    @DatabaseField(dataType = DataType.STRING)
    private String finishLocation;

    @SerializedName("START_LATITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal startLatitude;

    @SerializedName("START_LONGITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal startLongitude;

    @SerializedName("FINISH_LATITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal finishLatitude;

    @SerializedName("FINISH_LONGITUDE")
    @DatabaseField(dataType = DataType.BIG_DECIMAL)
    private BigDecimal finishLongitude;

    /**
     * Set by the server when the enquiry is approved; null means not checked.
     */
    @SerializedName("CHECK_TIME")
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long checkTime;

    @SerializedName("CHECK_LOGINNAME")
    @DatabaseField(dataType = DataType.STRING)
    private String checkLoginname;

    /**
     * 1 means started but not finished on the device. A primitive so rows without the value read
     * as 0 rather than null.
     */
    @SerializedName("IS_TEMPORARY")
    @DatabaseField(dataType = DataType.INTEGER)
    private int isTemporary = 0;

    /**
     * Soft-delete flag; 1 marks the row deleted.
     */
    @SerializedName("IS_DELETE")
    @DatabaseField(dataType = DataType.INTEGER)
    private int isDelete = 0;

    /**
     * Not a column: the results are sent and received with the enquiry in JSON and stored in
     * the CpiResult table.
     */
    @SerializedName("CPI_RESULT_LIST")
    private List<CpiResult> cpiResultList;

    /**
     * Display fields filled by the app, never persisted; not transient, so they survive being
     * passed in an intent extra.
     */
    private String placeCode;

    private String placeName;

    private Integer placeIsTt;

    private boolean existFailResult;

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public String getEnquiryCode() {
        return enquiryCode;
    }

    public Long getPlaceId() {
        return placeId;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setAppCreator(String appCreator) {
        this.appCreator = appCreator;
    }

    public void setEnquirySttId(Long enquirySttId) {
        this.enquirySttId = enquirySttId;
    }

    public void setEnquiryLoginname(String enquiryLoginname) {
        this.enquiryLoginname = enquiryLoginname;
    }

    public void setEnquiryUsername(String enquiryUsername) {
        this.enquiryUsername = enquiryUsername;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public String getFinishLocation() {
        return finishLocation;
    }

    public void setFinishLocation(String finishLocation) {
        this.finishLocation = finishLocation;
    }

    public BigDecimal getStartLatitude() {
        return startLatitude;
    }

    public BigDecimal getStartLongitude() {
        return startLongitude;
    }

    public void setStartLatitude(BigDecimal startLatitude) {
        this.startLatitude = startLatitude;
    }

    public void setStartLongitude(BigDecimal startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setFinishLatitude(BigDecimal finishLatitude) {
        this.finishLatitude = finishLatitude;
    }

    public void setFinishLongitude(BigDecimal finishLongitude) {
        this.finishLongitude = finishLongitude;
    }

    public Long getCheckTime() {
        return checkTime;
    }

    public String getCheckLoginname() {
        return checkLoginname;
    }

    public int getIsTemporary() {
        return isTemporary;
    }

    public void setIsTemporary(int isTemporary) {
        this.isTemporary = isTemporary;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public List<CpiResult> getCpiResultList() {
        return cpiResultList;
    }

    public void setCpiResultList(List<CpiResult> cpiResultList) {
        this.cpiResultList = cpiResultList;
    }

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

    public Integer getPlaceIsTt() {
        return placeIsTt;
    }

    public void setPlaceIsTt(Integer placeIsTt) {
        this.placeIsTt = placeIsTt;
    }

    public boolean isExistFailResult() {
        return existFailResult;
    }

    public void setExistFailResult(boolean existFailResult) {
        this.existFailResult = existFailResult;
    }
}
