/*
 * Lists requests for a place, optionally narrowed to a period type. Rows whose isActive is not 1
 * are dropped unless the caller allows inactive ones. Failures are logged and give an empty list.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiRequest;

import java.util.ArrayList;
import java.util.List;

public class CpiRequestDao extends BaseDao<CpiRequest> {
    public CpiRequestDao(Context context) {
        super(context, CpiRequest.class);
    }

    public List<CpiRequest> getRequestByPlace(Long placeId, boolean allowInactive) {
        List<CpiRequest> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiRequest, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiRequest, Object> where = queryBuilder.where();
            where.eq("placeId", placeId);
            // and() then eq() joins the active check to the place condition; with allowInactive
            // true only the place condition applies, so rows with any isActive value come back.
            if( !allowInactive) {
                where.and();
                where.eq("isActive", 1);
            }
            rs = queryBuilder.query();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return rs;
    }

    public List<CpiRequest> getRequestByPlaceAndPeriodType(Long placeId, Long periodTypeId, boolean allowInactive) {
        List<CpiRequest> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiRequest, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiRequest, Object> where = queryBuilder.where();
            where.eq("placeId", placeId);
            where.and();
            where.eq("periodTypeId", periodTypeId);
            if( !allowInactive) {
                where.and();
                where.eq("isActive", 1);
            }
            // With allowInactive false the conditions read placeId = ? AND periodTypeId = ? AND
            // isActive = 1.
            rs = queryBuilder.query();
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return rs;
    }


}
