/*
 * ORMLite and Gson entity for CpiItemProvince rows that attach per-province values to an item: a
 * replacement name, Long qsd and qsn values, two Integer require flags and a BigDecimal price
 * alert value. Every field is a nullable wrapper, so a missing JSON key or a NULL column leaves
 * null.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiItemProvince")
public class CpiItemProvince extends CommonEntity {

	/**
	 * Plain Long id columns. Nothing here links them to CpiItem or a province row, or prevents two
	 * rows for the same item and province.
	 */
	@SerializedName("ITEM_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long itemId;

	@SerializedName("PROVINCE_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long provinceId;

	@SerializedName("REPLACE_NAME")
	@DatabaseField(dataType = DataType.STRING)
	private String replaceName;

	/**
	 * Whole numbers only: Gson reads these keys as Long, so a fractional JSON value such as 1.5
	 * fails to parse. CpiArea, by contrast, reads the same QSD keys as BigDecimal.
	 */
	@SerializedName("QSD_TT")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long qsdTt;

	@SerializedName("QSD_NT")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long qsdNt;

	@SerializedName("QSD")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long qsd;

	@SerializedName("QSN_TT")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long qsnTt;

	@SerializedName("QSN_NT")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long qsnNt;

	/**
	 * Integer flags rather than booleans. The shown code gives no meaning to particular values and
	 * stores whatever the JSON holds.
	 */
	@SerializedName("IS_REQUIRE_TT")
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer isRequireTt;

	@SerializedName("IS_REQUIRE_NT")
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer isRequireNt;

	/**
	 * Same JSON key as in CpiItem, and BigDecimal in both classes.
	 */
	@SerializedName("DEVIATION_PRICE_ALERT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal deviationPriceAlert;

	public Long getItemId() {

		return itemId;

	}

	public void setItemId(Long itemId) {

		this.itemId = itemId;

	}

	public Long getProvinceId() {

		return provinceId;

	}

	public void setProvinceId(Long provinceId) {

		this.provinceId = provinceId;

	}

	public String getReplaceName() {

		return replaceName;

	}

	public void setReplaceName(String replaceName) {

		this.replaceName = replaceName;

	}

	public Long getQsdTt() {

		return qsdTt;

	}

	public void setQsdTt(Long qsdTt) {

		this.qsdTt = qsdTt;

	}

	public Long getQsdNt() {

		return qsdNt;

	}

	public void setQsdNt(Long qsdNt) {

		this.qsdNt = qsdNt;

	}

	public Long getQsd() {

		return qsd;

	}

	public void setQsd(Long qsd) {

		this.qsd = qsd;

	}

	public Long getQsnTt() {

		return qsnTt;

	}

	public void setQsnTt(Long qsnTt) {

		this.qsnTt = qsnTt;

	}

	public Long getQsnNt() {

		return qsnNt;

	}

	public void setQsnNt(Long qsnNt) {

		this.qsnNt = qsnNt;

	}

	public Integer getIsRequireTt() {

		return isRequireTt;

	}

	public void setIsRequireTt(Integer isRequireTt) {

		this.isRequireTt = isRequireTt;

	}

	public Integer getIsRequireNt() {

		return isRequireNt;

	}

	public void setIsRequireNt(Integer isRequireNt) {

		this.isRequireNt = isRequireNt;

	}

	public BigDecimal getDeviationPriceAlert() {

		return deviationPriceAlert;

	}

	public void setDeviationPriceAlert(BigDecimal deviationPriceAlert) {

		this.deviationPriceAlert = deviationPriceAlert;

	}

}
