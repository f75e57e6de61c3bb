package com.bradebex.cpimanager.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local queue of changes not yet sent to the server, read back in id (insertion) order. Never
 * exchanged as JSON.
 */
@DatabaseTable(tableName = "HistorySyn")
public class HistorySyn implements IEntity {
    @DatabaseField(generatedId = true, dataType = DataType.LONG_OBJ)
    private Long id;

    /**
     * Simple name of the changed entity's table, e.g. "CpiEnquiry" or "CpiResult".
     */
    @DatabaseField(dataType = DataType.STRING)
    private String tableName;

    @DatabaseField(dataType = DataType.STRING)
    private String mobileCode;

    /**
     * Server id of the changed row; null while the row has not been synced.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ)
    private Long serverId;

    /**
     * 0 = create, 1 = update, 2 = delete.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    private int syncStatus;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Queue rows have no modify time.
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

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
