/*
 * Fetches the province row for an item id, returning the first match, or null when nothing matches
 * or the query throws.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiItemProvince;

import java.util.List;

public class CpiItemProvinceDao extends BaseDao<CpiItemProvince> {
    public CpiItemProvinceDao(Context context) {
        super(context, CpiItemProvince.class);
    }

    public CpiItemProvince getByItemId(Long itemId) {
        CpiItemProvince cpiItemProvince = null;
        try {
            QueryBuilder<CpiItemProvince, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiItemProvince, Object> where = queryBuilder.where();
            where.eq("itemId", itemId);
            List<CpiItemProvince> dataList = queryBuilder.query();
            // Guards both a null list and an empty one; any extra rows for the same item are
            // ignored.
            if (dataList != null && dataList.size() > 0) {
                cpiItemProvince = dataList.get(0);
            }
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return cpiItemProvince;
    }
}
