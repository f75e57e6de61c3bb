package com.bradebex.cpimanager.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local user table; it is only created and dropped, nothing reads or writes its rows.
 */
@DatabaseTable(tableName = "User")
public class User {
    @DatabaseField(generatedId = true, dataType = DataType.LONG_OBJ)
    private Long id;

    @DatabaseField(dataType = DataType.STRING)
    private String loginName;
}
