/*
 * Lists the periods of one emonth, ordered by period type.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiPeriod;

import java.util.ArrayList;
import java.util.List;

public class CpiPeriodDao extends BaseDao<CpiPeriod>{

    public CpiPeriodDao(Context context) {
        super(context, CpiPeriod.class);
    }

    public List<CpiPeriod> getByEmonth( Long emonthId) {
        List<CpiPeriod> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiPeriod, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiPeriod, Object> where = queryBuilder.where();
            where.eq("emonthId", emonthId);
            // Ascending by periodTypeId, so periods with type ids 3, 1, 2 come back as 1, 2, 3.
            queryBuilder.orderBy("periodTypeId", true);

            rs = queryBuilder.query();

        } catch (Exception e) {
            Log.w("CPI", e);
        }
        // An exception is logged and an empty list returned.
        return rs;
    }

}
