/*
 * Finds the row for a given item id and emonth id pair, returning null when none match.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiItemEmonth;

import java.util.ArrayList;
import java.util.List;

public class CpiItemEmonthDao extends BaseDao<CpiItemEmonth> {
    public CpiItemEmonthDao(Context context) {
        super(context, CpiItemEmonth.class);
    }

    public CpiItemEmonth getByItemAndEmonth(Long itemId, Long emonthId) {
        List<CpiItemEmonth> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiItemEmonth, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiItemEmonth, Object> where = queryBuilder.where();
            where.eq("itemId", itemId);
            where.and().eq("emonthId", emonthId);
            rs = queryBuilder.query();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        // No rows and a logged query failure both leave rs empty and give null; with several
        // matches only the first is returned.
        return rs.size() == 0 ? null : rs.get(0);
    }
}
