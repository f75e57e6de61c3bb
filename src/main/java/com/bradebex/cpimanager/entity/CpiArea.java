/*
 * ORMLite entity for the CpiArea table that Gson also fills from JSON, with upper-case keys mapped
 * to fields by SerializedName. The id and any shared columns come from CommonEntity.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiArea")
public class CpiArea extends CommonEntity {

	@SerializedName("AREA_CODE")
	@DatabaseField(dataType = DataType.STRING)
	private String areaCode;

	@SerializedName("AREA_NAME")
	@DatabaseField(dataType = DataType.STRING)
	private String areaName;

	/**
	 * The three qsd values are BigDecimal, so decimal digits are kept exactly; CpiItemProvince
	 * reads the same JSON keys into Long. Each stays null when its key or column is absent.
	 */
	@SerializedName("QSD_TT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal qsdTt;

	@SerializedName("QSD_NT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal qsdNt;

	@SerializedName("QSD")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal qsd;

	public String getAreaCode() {

		return areaCode;

	}

	public void setAreaCode(String areaCode) {

		this.areaCode = areaCode;

	}

	public String getAreaName() {

		return areaName;

	}

	public void setAreaName(String areaName) {

		this.areaName = areaName;

	}

	public BigDecimal getQsdTt() {

		return qsdTt;

	}

	public void setQsdTt(BigDecimal qsdTt) {

		this.qsdTt = qsdTt;

	}

	public BigDecimal getQsdNt() {

		return qsdNt;

	}

	public void setQsdNt(BigDecimal qsdNt) {

		this.qsdNt = qsdNt;

	}

	public BigDecimal getQsd() {

		return qsd;

	}

	public void setQsd(BigDecimal qsd) {

		this.qsd = qsd;

	}

}
