/*
 * ORMLite and Gson entity for CpiItem rows. It holds a code, a name and a level, refers to a
 * parent, a unit and an observation by plain Long ids, and stores the quantity, a price alert
 * value and amount bounds as BigDecimal. Three more fields, amount, unitCode and observionCode,
 * have no DatabaseField, so ORMLite never writes them to the table or reads them back. They exist
 * only in memory and are set through their setters.
 */
package com.bradebex.cpimanager.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "CpiItem")
public class CpiItem extends CommonEntity {

	@SerializedName("ITEM_CODE")
	@DatabaseField(dataType = DataType.STRING)
	private String itemCode;

	@SerializedName("ITEM_NAME")
	@DatabaseField(dataType = DataType.STRING)
	private String itemName;

	/**
	 * itemLevel and parentId are nullable wrappers: a missing key or a NULL column gives null, so
	 * unboxing them directly would throw.
	 */
	@SerializedName("ITEM_LEVEL")
	@DatabaseField(dataType = DataType.INTEGER_OBJ)
	private Integer itemLevel;

	/**
	 * parentId is a plain Long column; ORMLite does not treat it as a foreign field or load the
	 * row it refers to.
	 */
	@SerializedName("PARENT_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long parentId;

	@SerializedName("UNIT_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long unitId;

	@SerializedName("OBSERVION_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long observionId;

	@SerializedName("QUANTITY")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal quantity;

	@SerializedName("DEVIATION_PRICE_ALERT")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal deviationPriceAlert;

	@SerializedName("UNIT_OBSERVATION_ID")
	@DatabaseField(dataType = DataType.LONG_OBJ)
	private Long unitObservationId;

	/**
	 * amountMin and amountMax are stored columns. Nothing in this class checks that min is below
	 * max or that amount lies between them.
	 */
	@SerializedName("AMOUNT_MIN")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal amountMin;

	@SerializedName("AMOUNT_MAX")
	@DatabaseField(dataType = DataType.BIG_DECIMAL)
	private BigDecimal amountMax;

	/**
	 * Not persisted, because it has no DatabaseField. It starts as null, unlike the two code
	 * fields below.
	 */
	private BigDecimal amount;

	/**
	 * Start as empty strings, so their getters return "" rather than null until set. Like amount,
	 * they are not persisted.
	 */
	private String unitCode = "";

	private String observionCode = "";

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

	public Integer getItemLevel() {

		return itemLevel;

	}

	public void setItemLevel(Integer itemLevel) {

		this.itemLevel = itemLevel;

	}

	public Long getParentId() {

		return parentId;

	}

	public void setParentId(Long parentId) {

		this.parentId = parentId;

	}

	public Long getUnitId() {

		return unitId;

	}

	public void setUnitId(Long unitId) {

		this.unitId = unitId;

	}

	public Long getObservionId() {

		return observionId;

	}

	public void setObservionId(Long observionId) {

		this.observionId = observionId;

	}

	public BigDecimal getQuantity() {

		return quantity;

	}

	public void setQuantity(BigDecimal quantity) {

		this.quantity = quantity;

	}

	public BigDecimal getDeviationPriceAlert() {

		return deviationPriceAlert;

	}

	public void setDeviationPriceAlert(BigDecimal deviationPriceAlert) {

		this.deviationPriceAlert = deviationPriceAlert;

	}

	public Long getUnitObservationId() {

		return unitObservationId;

	}

	public void setUnitObservationId(Long unitObservationId) {

		this.unitObservationId = unitObservationId;

	}

	public String getUnitCode() {

		return unitCode;

	}

	public void setUnitCode(String unitCode) {

		this.unitCode = unitCode;

	}

	public String getObservionCode() {

		return observionCode;

	}

	public void setObservionCode(String observionCode) {

		this.observionCode = observionCode;

	}

	public BigDecimal getAmount() {

		return amount;

	}

	public void setAmount(BigDecimal amount) {

		this.amount = amount;

	}

	public BigDecimal getAmountMax() {

		return amountMax;

	}

	public void setAmountMax(BigDecimal amountMax) {

		this.amountMax = amountMax;

	}

	public BigDecimal getAmountMin() {

		return amountMin;

	}

	public void setAmountMin(BigDecimal amountMin) {

		this.amountMin = amountMin;

	}

}
