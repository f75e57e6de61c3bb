/*
 * Looks up items by code, either through the query builder or through a raw SQL query with a bound
 * parameter, and by a list of ids with an IN clause. Every method logs errors under "CPI" and
 * returns an empty list on failure, and getInstance hands out one shared instance.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiItem;

import java.util.ArrayList;
import java.util.List;

public class CpiItemDao extends BaseDao<CpiItem>{
    private static CpiItemDao instance = null;

    public static synchronized CpiItemDao getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new CpiItemDao(context);
            return instance;
        }
    }

    public CpiItemDao(Context context) {
        super(context, CpiItem.class);
    }

    public List<CpiItem> getCpiItemByCode(String itemCode) {
        List<CpiItem> cpiItemList = new ArrayList<>();
        try {
            QueryBuilder<CpiItem, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiItem, Object> where = queryBuilder.where();
            where.eq("itemCode", itemCode);
            // Replaced only on success, so callers never receive null.
            cpiItemList = queryBuilder.query();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return cpiItemList;
    }

    public List<CpiItem> getCpiItemByCode2(String itemCode) {
        List<CpiItem> cpiItemList = new ArrayList<>();
        try {
            String whereClause = String.format("  WHERE %s = ? ", "CpiItem.itemCode");
            // itemCode is bound to the ? placeholder, not spliced into the SQL; the raw row mapper
            // builds CpiItem objects from the selected columns.
            GenericRawResults<CpiItem> rawResults  = objectDao.queryRaw("SELECT " + "CpiItem.* FROM CpiItem " + whereClause
                    , objectDao.getRawRowMapper(), itemCode);
            for (CpiItem cpiItem : rawResults) {
                cpiItemList.add(cpiItem);
            }
            // Releases the underlying results once every row has been copied into the list.
            rawResults.close();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return cpiItemList;
    }

    public List<CpiItem> getCpiItemByIds(List<Long> itemIds) {
        // Null or empty input returns an empty list without querying, so no IN clause with zero
        // values is built.
        if (itemIds == null || itemIds.size() == 0) return new ArrayList<>();
        List<CpiItem> cpiItemList = new ArrayList<>();

        try {
            Dao<CpiItem, List<Long>> itemDao = dbHelper.getDao(CpiItem.class);
            QueryBuilder<CpiItem, List<Long>> queryBuilder = itemDao.queryBuilder();
            Where<CpiItem, List<Long>> where = queryBuilder.where();
            where.in("id", itemIds);
            cpiItemList = queryBuilder.query();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return cpiItemList;
    }

}
