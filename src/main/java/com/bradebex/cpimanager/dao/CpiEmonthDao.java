/*
 * Queries CpiEmonth rows on top of BaseDao and hands out one instance created on the first
 * getInstance call. One query returns a province's rows, newest first. The other gathers only the
 * ids across several provinces. Both log any failure and return whatever list they hold, which is
 * empty when the query did not finish.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.entity.CpiEmonth;

import java.util.ArrayList;
import java.util.List;

public class CpiEmonthDao extends BaseDao<CpiEmonth> {
    private static CpiEmonthDao instance;
    public CpiEmonthDao(Context context) {
        super(context, CpiEmonth.class);
    }
    public static synchronized CpiEmonthDao getInstance(Context context){
        if(CpiEmonthDao.instance!=null){
            return CpiEmonthDao.instance;
        }else{
            CpiEmonthDao.instance = new CpiEmonthDao(context);
            return CpiEmonthDao.instance;
        }
    }

    public List<CpiEmonth> getByProvince(Long provinceId) {
        List<CpiEmonth> rs = new ArrayList<>();
        try
        {
            QueryBuilder<CpiEmonth, Object> queryBuilder = objectDao.queryBuilder();
            queryBuilder.where().eq("provinceId" , provinceId);
            // Year then month, both descending, puts the latest month first. For example, year 5
            // month 1 comes before year 4 month 12.
            queryBuilder.orderBy("year",false);
            queryBuilder.orderBy("month",false);
            rs = queryBuilder.query();

        }

        catch (Exception e)
        {
            Log.w(MessageKeys.PREF_NAME, e);
        }
        return rs;
    }

    public List<Long> getEmonthIdByProvinceList(List<Long> listProvinceId) {
        List<CpiEmonth> emonths = new ArrayList<>();
        List<Long> emonthIds = new ArrayList<>();
        try {
            // selectColumns("id") fills only the id of each returned entity, which is all the loop
            // below reads.
            QueryBuilder<CpiEmonth, Object> queryBuilder = objectDao.queryBuilder().selectColumns("id");
            queryBuilder.where().in("provinceId", listProvinceId);
            emonths = queryBuilder.query();
            for(CpiEmonth cpiEmonth : emonths){
                emonthIds.add(cpiEmonth.getId());
            }

        } catch (Exception e) {
            Log.w(MessageKeys.PREF_NAME, e);
        }

        // Ids come back in query order with no sorting, and the list is empty when no province
        // matches.
        return emonthIds;
    }
}
