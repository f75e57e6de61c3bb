/*
 * ORMLite and Gson entity for CpiEmonth rows holding a month, a year and two ids, plus a display
 * string built by toString.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiEmonth")
public class CpiEmonth extends CommonEntity {

	@SerializedName("MONTH")
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer month;

	@SerializedName("YEAR")
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer year;

	/**
	 * Plain Long ids, not ORMLite foreign fields, so nothing here links to or loads the referenced
	 * rows.
	 */
	@SerializedName("PROVINCE_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long provinceId;

	@SerializedName("EMONTH_STT_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long emonthSttId;

	public Integer getMonth() {

		return month;

	}

	public void setMonth(Integer month) {

		this.month = month;

	}

	public Integer getYear() {

		return year;

	}

	public void setYear(Integer year) {

		this.year = year;

	}

	public Long getProvinceId() {

		return provinceId;

	}

	public void setProvinceId(Long provinceId) {

		this.provinceId = provinceId;

	}

	public Long getEmonthSttId() {

		return emonthSttId;

	}

	public void setEmonthSttId(Long emonthSttId) {

		this.emonthSttId = emonthSttId;

	}

	/**
	 * Builds "Tháng MM/YYYY" with the month padded to two digits. Month 3 and year 5 give "Tháng
	 * 03/5", since the year is not padded. Null parts become empty, so with both null the result
	 * is "Tháng /".
	 */
	@Override
	public String toString() {

		String strMonth = "";

		if (month == null) // == null
		{

			strMonth = "";

		}

		else if (month < 10) // < 10
		{

			strMonth = "0" + month;

		}

		else // >= 10
		{

			strMonth = month + "";

		}

		String strYear = (year == null) ? "" : year + "";

		return "Tháng " + strMonth + "/" + strYear;

	}

}
