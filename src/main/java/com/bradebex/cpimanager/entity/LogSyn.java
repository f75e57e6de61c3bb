package com.bradebex.cpimanager.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Per-table sync watermark: the latest modify time downloaded for a table and whether that
 * table's download finished. Never exchanged as JSON.
 */
@DatabaseTable(tableName = "LogSyn")
public class LogSyn implements IEntity {
    @DatabaseField(generatedId = true, dataType = DataType.LONG_OBJ)
    private Long id;

    @DatabaseField(dataType = DataType.STRING)
    private String tableName;

    /**
     * Latest modify time seen for the table, as a yyyyMMddHHmmss number; 0 when unset.
     */
    @DatabaseField(dataType = DataType.LONG)
    private long timestamp;

    /**
     * The field name is the column name queried by the DAO ("isSync"), so it must not change.
     */
    @DatabaseField(dataType = DataType.BOOLEAN)
    private boolean isSync;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Watermark rows have no modify time of their own.
     */
    @Override
    public Long getModifyTime() {
        return null;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSync() {
        return isSync;
    }

    public void setSync(boolean isSync) {
        this.isSync = isSync;
    }
}
