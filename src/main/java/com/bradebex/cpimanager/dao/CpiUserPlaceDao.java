/*
 * Finds the collection places assigned to a login name by reading CpiUserPlace rows through
 * ORMLite. One query returns the assignments themselves and can skip inactive ones. A raw SQL
 * query returns the active assignments whose place has no CpiEnquiry in a given period, and a
 * third query returns only the assigned place ids. Each query logs any failure and returns a list
 * instead of throwing.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.entity.CpiUserPlace;

import java.util.ArrayList;
import java.util.List;

public class CpiUserPlaceDao extends BaseDao<CpiUserPlace> {

    /**
     * Lazily created shared instance. The public constructor still lets callers make separate
     * instances.
     */
    private static CpiUserPlaceDao instance;

    public CpiUserPlaceDao(Context context) {
        super(context, CpiUserPlace.class);
    }

    /**
     * Because the method is synchronized, two threads cannot both create the instance. Only the
     * Context from the first call is kept, and later arguments are ignored.
     */
    public static synchronized CpiUserPlaceDao getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            instance = new CpiUserPlaceDao(context);
            return instance;
        }
    }

    /**
     * Get all Cpi Place assigned to user with loginName
     *
     * @param loginName
     * @param includeInactive nếu true: include cả những điểm đã bị inactive
     * @return
     */
    public List<CpiUserPlace> getCpiPlaceByUser(String loginName, boolean includeInactive) {
        List<CpiUserPlace> rs = new ArrayList<CpiUserPlace>();
        try {
            QueryBuilder<CpiUserPlace, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiUserPlace, Object> where = queryBuilder.where();
            where.eq("loginname", loginName);

            // When includeInactive is true, assignments match regardless of isActive.
            if (!includeInactive) {
                where.and();
                where.eq("isActive", 1);
            }

            rs = queryBuilder.query();
        } catch (Exception ex) {
            Log.w("CPI", ex);
        }

        return rs;
    }

    /**
     * Get các user place đang active của user mà chưa có phiếu trong kỳ chỉ định
     *
     * @param loginName
     * @param periodId
     * @return
     */
    public List<CpiUserPlace> getNotDoneByUser(String loginName, Long periodId) {
        List<CpiUserPlace> userPlaceList = new ArrayList<CpiUserPlace>();

        try {
            // The login name and the period id are bound to the two ? placeholders in the order
            // they appear, and the period id is passed as text.
            String userFilter = "AND CpiUserPlace.loginname = ? ";
            // The subquery filters on periodId alone, so a place is dropped if any enquiry exists
            // for it in that period, whoever created it.
            String notEnquiredFilter = "AND CpiUserPlace.placeId NOT IN (SELECT CpiEnquiry.placeId FROM CpiEnquiry WHERE CpiEnquiry.periodId = ?) ";
            GenericRawResults<CpiUserPlace> rawResults =
                    this.objectDao.queryRaw("SELECT CpiUserPlace.* FROM CpiUserPlace WHERE CpiUserPlace.isActive = 1 " + userFilter + notEnquiredFilter,
                            this.objectDao.getRawRowMapper(), loginName, String.valueOf(periodId));
            for (CpiUserPlace userPlace : rawResults) {
                userPlaceList.add(userPlace);
            }
            // Closes the raw results once their rows have been copied into the list.
            rawResults.close();
        } catch (Exception ex) {
            Log.w("CPI", ex);
        }

        return userPlaceList;
    }

    public List<Long> getPlaceIdByUser(String loginName) {
        List<CpiUserPlace> cpiUserPlaces = new ArrayList<CpiUserPlace>();
        List<Long> placeIdList = new ArrayList<Long>();

        try {
            QueryBuilder<CpiUserPlace, Object> queryBuilder =
                    objectDao.queryBuilder().selectColumns("placeId");
            Where<CpiUserPlace, Object> where = queryBuilder.where();

            where.eq("loginname", loginName);

            cpiUserPlaces = queryBuilder.query();
            for(CpiUserPlace cpiUserPlace : cpiUserPlaces) {
                placeIdList.add(cpiUserPlace.getPlaceId());
            }
        } catch (Exception ex) {
            // After a failure, the ids collected before the error are returned, possibly none.
            Log.w("CPI", ex);
        }

        return placeIdList;
    }
}
