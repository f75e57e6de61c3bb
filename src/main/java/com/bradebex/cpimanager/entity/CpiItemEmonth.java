/*
 * ORMLite and Gson entity for CpiItemEmonth rows, tying an item id and an emonth id to three
 * BigDecimal prices.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiItemEmonth")
public class CpiItemEmonth extends CommonEntity {

	/**
	 * itemId and emonthId are plain Long columns, not ORMLite foreign fields. This class neither
	 * checks them against existing rows nor keeps the pair unique.
	 */
	@SerializedName("ITEM_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long itemId;

	@SerializedName("EMONTH_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long emonthId;

	/**
	 * Prices are BigDecimal, so decimal digits are kept exactly. Each stays null when absent, so
	 * arithmetic on them needs a null check first.
	 */
	@SerializedName("PRICE")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal price;

	@SerializedName("PRICE_TT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal priceTt;

	@SerializedName("PRICE_NT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal priceNt;

	public Long getItemId() {

		return itemId;

	}

	public void setItemId(Long itemId) {

		this.itemId = itemId;

	}

	public Long getEmonthId() {

		return emonthId;

	}

	public void setEmonthId(Long emonthId) {

		this.emonthId = emonthId;

	}

	public BigDecimal getPrice() {

		return price;

	}

	public void setPrice(BigDecimal price) {

		this.price = price;

	}

	public BigDecimal getPriceTt() {

		return priceTt;

	}

	public void setPriceTt(BigDecimal priceTt) {

		this.priceTt = priceTt;

	}

	public BigDecimal getPriceNt() {

		return priceNt;

	}

	public void setPriceNt(BigDecimal priceNt) {

		this.priceNt = priceNt;

	}

}
