/*
 * Reads the results belonging to an enquiry through its mobile code, optionally filtered by
 * isActive, and saves results through create or update. Both write paths give a result a generated
 * mobile code when it has none. Unless the result is temporary, they also log the returned code
 * with writeToHistoryTable, using 0 for creates and 1 for updates. Both write methods return the
 * passed object whatever the database call returned.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CpiResultDao extends BaseDao<CpiResult> {
    /**
     * Shared instance from getInstance; the public constructor still lets callers such as
     * CpiEnquiryDao build their own.
     */
    private static CpiResultDao instance = null;
    /**
     * Needed by CommonUtil.createMobileCode when a result lacks a mobile code.
     */
    private Context context;
    public static synchronized CpiResultDao getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new CpiResultDao(context);
            return instance;
        }
    }

    public CpiResultDao(Context context) {
        super(context, CpiResult.class);
        this.context = context;
    }

    public List<CpiResult> getByEnquiry(String enquiryMobileCode) {
        List<CpiResult> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiResult, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiResult, Object> where = queryBuilder.where();
            where.eq("enquiryMobileCode", enquiryMobileCode);
            rs = queryBuilder.query();

        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return rs;
    }

    public CpiResult updateCpiResult(CpiResult cpiResult, boolean isTemporary) {
        // create mobile_code if the object has none
        if (cpiResult.getMobileCode() == null || "".equals(cpiResult.getMobileCode())){
            cpiResult.setMobileCode(CommonUtil.createMobileCode(context));
        }

        // resultCode is not checked here; it only goes to the history record.
        int resultCode = update(cpiResult);
        if(!isTemporary) {
            writeToHistoryTable(resultCode, 1, MessageKeys.CPI_RESULT, cpiResult.getMobileCode(), cpiResult.getId());
        }
        return cpiResult;
    }

    public CpiResult createCpiResult(CpiResult cpiResult, boolean isTemporary) {
        // create mobile_code for new object
        if (cpiResult.getMobileCode() == null || "".equals(cpiResult.getMobileCode())) {
            cpiResult.setMobileCode(CommonUtil.createMobileCode(context));
        }

        int resultCode = create(cpiResult);
        if(!isTemporary) {
            writeToHistoryTable(resultCode, 0, MessageKeys.CPI_RESULT, cpiResult.getMobileCode(), cpiResult.getId());
        }
        return cpiResult;
    }


    public List<CpiResult> getByEnquiryAndIsActive(String enquiryMobileCode, int isActive) {
        List<CpiResult> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiResult, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiResult, Object> where = queryBuilder.where();
            where.eq("enquiryMobileCode", enquiryMobileCode);
            where.and().eq("isActive", isActive);
            rs = queryBuilder.query();

        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return rs;
    }
}
