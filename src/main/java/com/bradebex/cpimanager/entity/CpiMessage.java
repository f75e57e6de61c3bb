package com.bradebex.cpimanager.entity;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Server message row; no member of its own is used, so it carries only the columns inherited
 * from CommonEntity.
 */
@DatabaseTable(tableName = "CpiMessage")
public class CpiMessage extends CommonEntity {
}
