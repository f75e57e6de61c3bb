/*
 * Reads and writes enquiry rows through the inherited ORMLite objectDao, filtering by creator,
 * period and place, and loads an enquiry together with its results. Write methods first mark the
 * passed object (new mobile code, temporary flag or delete flag) and save it with create or
 * update. They then pass the returned code to writeToHistoryTable, skipping temporary inserts and
 * deletes: inserts pass 0, updates pass 1 and deletes pass 2. Queries log failures under the "CPI"
 * tag and return an empty list or null.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.bradebex.cpimanager.common.MessageKeys;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class CpiEnquiryDao extends BaseDao<CpiEnquiry> {
    /**
     * Created on the first getInstance call; every later call returns it, ignoring the context
     * passed.
     */
    private static CpiEnquiryDao instance = null;
    private Context context;

    public static synchronized CpiEnquiryDao getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new CpiEnquiryDao(context);
            return instance;
        }
    }

    public CpiEnquiryDao(Context context) {
        super(context, CpiEnquiry.class);
        this.context = context;
    }
    public List<CpiEnquiry> getByUserAndPeriod(String loginName, Long periodId) {
        List<CpiEnquiry> rs = new ArrayList<>();
        try {
            QueryBuilder<CpiEnquiry, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiEnquiry, Object> where = queryBuilder.where();
            where.eq("periodId", periodId);
            where.and().eq("creator", loginName);
            // The empty default is replaced only on success, so a failed query yields an empty
            // list, never null.
            rs = queryBuilder.query();

        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return rs;
    }

    public CpiEnquiry getByMobileCodeWithResult(String mobileCode) {
        // The enquiry is fetched by getById with the mobile code as key, and its results are
        // matched on their enquiryMobileCode column; a new CpiResultDao is built here instead of
        // the shared one.
        CpiEnquiry cpiEnquiry = getById(mobileCode);
        CpiResultDao cpiResultDao = new CpiResultDao(context);
        List<CpiResult> cpiResultList = cpiResultDao.getByEnquiry(mobileCode);
        cpiEnquiry.setCpiResultList(cpiResultList);
        return cpiEnquiry;
    }

    public CpiEnquiry insertCpiEnquiry(CpiEnquiry cpiEnquiry, boolean isTemporary) {
        // create mobile_code for new object
        cpiEnquiry.setMobileCode(CommonUtil.createMobileCode(context));
        if (isTemporary) {
            cpiEnquiry.setIsTemporary(1);
        }
        int resultCode = create(cpiEnquiry);
        // History is written before the success check below, so it receives resultCode whatever
        // its value.
        if (!isTemporary) {
            writeToHistoryTable(resultCode, 0, MessageKeys.CPI_ENQUIRY, cpiEnquiry.getMobileCode(), null);
        }
        // Any result other than 1 gives the caller null, even though the mobile code was already
        // set on its object.
        if (resultCode != 1) {
            cpiEnquiry = null;
        }
        return cpiEnquiry;
    }

    public CpiEnquiry updateCpiEnquiry(CpiEnquiry cpiEnquiry, boolean isSyncAsCreate) {
        int resultCode = update(cpiEnquiry);
        // With isSyncAsCreate the update is logged with 0, the value insertCpiEnquiry uses,
        // otherwise with 1.
        if (isSyncAsCreate) {
            writeToHistoryTable(resultCode, 0, MessageKeys.CPI_ENQUIRY, cpiEnquiry.getMobileCode(), cpiEnquiry.getId());
        } else {
            writeToHistoryTable(resultCode, 1, MessageKeys.CPI_ENQUIRY, cpiEnquiry.getMobileCode(), cpiEnquiry.getId());
        }
        return cpiEnquiry;
    }

    public int deleteCpiEnquiry(CpiEnquiry cpiEnquiry, boolean isTemporary) {
        // deleting data is just updating is_deleted to 1
        cpiEnquiry.setIsDelete(1);
        // The row stays and only the flag is saved, so the queries in this class, none of which
        // filter on isDelete, still return it.
        int resultCode = update(cpiEnquiry);
        if (!isTemporary) {
            writeToHistoryTable(resultCode, 2, MessageKeys.CPI_ENQUIRY, cpiEnquiry.getMobileCode(), cpiEnquiry.getId());
        }
        return resultCode;
    }

    public List<Long> getEnquiryIdByUser(String loginName) {
        List<Long> enquiryIdList = new ArrayList<>();
        try {
            // Only the id column is selected, so the other fields of these objects stay unset;
            // only their ids are read.
            QueryBuilder<CpiEnquiry, Object> queryBuilder = objectDao.queryBuilder().selectColumns("id");
            Where<CpiEnquiry, Object> where = queryBuilder.where();
            where.eq("creator", loginName);
            List<CpiEnquiry> cpiEnquiryList = queryBuilder.query();
            for (CpiEnquiry cpiEnquiry : cpiEnquiryList) {
                enquiryIdList.add(cpiEnquiry.getId());
            }
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return enquiryIdList;
    }

    /*
    get latest cpiEnquiry of a place created before the given time
     */
    public CpiEnquiry getLatestEnquiry(Long cpiDate, Long placeId) {
        CpiEnquiry enquiry = null;
        try {
            QueryBuilder<CpiEnquiry, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiEnquiry, Object> where = queryBuilder.where();
            where.eq("placeId", placeId);
            where.and().lt("createTime", cpiDate);
            // Descending by createTime, so the first row is the newest strictly before cpiDate;
            // e.g. createTimes 100, 200, 300 with cpiDate 300 return the 200 row.
            queryBuilder.orderBy("createTime", false);
            List<CpiEnquiry> rs = queryBuilder.query();
            if (rs != null && rs.size() > 0) enquiry = rs.get(0);

        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return enquiry;
    }

    public CpiEnquiry getByUserPlacePeriod(String user, Long placeId, Long periodId) {
        CpiEnquiry enquiry = null;
        try {
            QueryBuilder<CpiEnquiry, Object> queryBuilder = objectDao.queryBuilder();
            Where<CpiEnquiry, Object> where = queryBuilder.where();
            where.eq("creator", user);
            where.and().eq("placeId", placeId);
            where.and().eq("periodId", periodId);
            List<CpiEnquiry> rs = queryBuilder.query();
            // With several matches the first row returned is used; no match or an exception leaves
            // null.
            if (rs != null && rs.size() > 0) enquiry = rs.get(0);
        } catch (Exception e) {
            Log.w("CPI", e);
        }
        return enquiry;
    }
}
