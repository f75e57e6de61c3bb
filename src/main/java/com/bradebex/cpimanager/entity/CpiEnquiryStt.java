/*
 * ORMLite and Gson entity for the CpiEnquiryStt table, holding a code and a name as strings mapped
 * from upper-case JSON keys. The id and shared columns come from CommonEntity.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CpiEnquiryStt")
public class CpiEnquiryStt extends CommonEntity {

	/**
	 * Either field stays null when its JSON key or column is missing.
	 */
	@SerializedName("ENQUIRY_STT_CODE")
	@DatabaseField(dataType = DataType.STRING)
	private String enquirySttCode;

	@SerializedName("ENQUIRY_STT_NAME")
	@DatabaseField(dataType = DataType.STRING)
	private String enquirySttName;

	public String getEnquirySttCode() {

		return enquirySttCode;

	}

	public void setEnquirySttCode(String enquirySttCode) {

		this.enquirySttCode = enquirySttCode;

	}

	public String getEnquirySttName() {

		return enquirySttName;

	}

	public void setEnquirySttName(String enquirySttName) {

		this.enquirySttName = enquirySttName;

	}

}
