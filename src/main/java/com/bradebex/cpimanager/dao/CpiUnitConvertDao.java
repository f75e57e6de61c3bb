/*
 * Reads unit-conversion rows whose target unit is the given id, using the ORMLite query builder on
 * BaseDao's objectDao. It can optionally keep only active rows.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiUnitConvert;

import java.util.ArrayList;
import java.util.List;

public class CpiUnitConvertDao extends BaseDao<CpiUnitConvert> {
    public CpiUnitConvertDao(Context context) {
        super(context, CpiUnitConvert.class);
    }

    public List<CpiUnitConvert> getByToUnit(Long toUnitId, boolean includeInactive) {
        List<CpiUnitConvert> rs = new ArrayList<CpiUnitConvert>();
        try {
            QueryBuilder<CpiUnitConvert, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiUnitConvert, Object> where = queryBuilder.where();
            where.eq("toUnitId", toUnitId);

            // When includeInactive is true, rows match whatever their isActive value is; otherwise
            // only rows with isActive = 1 match.
            if (!includeInactive) {
                where.and();
                where.eq("isActive", 1);
            }

            // On a query error the exception is logged and the empty list created above is
            // returned, so callers see no rows rather than an exception.
            rs = queryBuilder.query();
        } catch (Exception ex) {
            Log.w("CPI", ex);
        }

        return rs;
    }
}
