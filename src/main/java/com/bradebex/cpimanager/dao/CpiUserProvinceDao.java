/*
 * Lists the province ids assigned to a login name from CpiUserProvince rows, in the same way
 * getPlaceIdByUser does for places. A lazily created synchronized singleton is offered alongside
 * the public constructor, and the first Context passed is the one it keeps. Query errors are
 * logged, and the ids gathered so far are returned.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiUserProvince;

import java.util.ArrayList;
import java.util.List;

public class CpiUserProvinceDao extends BaseDao<CpiUserProvince> {
    private static CpiUserProvinceDao instance;

    public CpiUserProvinceDao(Context context) {
        super(context, CpiUserProvince.class);
    }

    public static synchronized CpiUserProvinceDao getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new CpiUserProvinceDao(context);
            return instance;
        }
    }

    public List<Long> getProvinceIdByUser(String loginName) {
        List<CpiUserProvince> cpiUserProvinces = new ArrayList<CpiUserProvince>();
        List<Long> provinceIdList = new ArrayList<Long>();

        try {
            QueryBuilder<CpiUserProvince, Object> queryBuilder =
                    objectDao.queryBuilder().selectColumns("provinceId");
            Where<CpiUserProvince, Object> where = queryBuilder.where();

            where.eq("loginname", loginName);

            cpiUserProvinces = queryBuilder.query();
            for(CpiUserProvince cpiUserProvince : cpiUserProvinces) {
                provinceIdList.add(cpiUserProvince.getProvinceId());
            }
        } catch (Exception ex) {
            Log.w("CPI", ex);
        }

        return provinceIdList;
    }
}
