/*
 * ORMLite and Gson entity for the CpiEmonthStt table, holding a code and a name as strings mapped
 * from upper-case JSON keys. The id and shared columns come from CommonEntity.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiEmonthStt")
public class CpiEmonthStt extends CommonEntity {

	/**
	 * Either field stays null when its JSON key or column is missing.
	 */
	@SerializedName("EMONTH_STT_CODE")
	@DatabaseField(dataType = DataType.STRING)
	private String emonthSttCode;

	@SerializedName("EMONTH_STT_NAME")
	@DatabaseField(dataType = DataType.STRING)
	private String emonthSttName;

	public String getEmonthSttCode() {

		return emonthSttCode;

	}

	public void setEmonthSttCode(String emonthSttCode) {

		this.emonthSttCode = emonthSttCode;

	}

	public String getEmonthSttName() {

		return emonthSttName;

	}

	public void setEmonthSttName(String emonthSttName) {

		this.emonthSttName = emonthSttName;

	}

}
