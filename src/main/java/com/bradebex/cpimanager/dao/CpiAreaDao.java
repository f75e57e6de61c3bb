/*
 * Provides one lazily created, synchronized DAO for CpiArea rows, inheriting every query and write
 * from BaseDao. The private constructor forces callers through getInstance, and the Context of the
 * first caller is the one kept.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiArea;

public class CpiAreaDao extends BaseDao<CpiArea> {
    private static CpiAreaDao instance;
    public static synchronized CpiAreaDao getInstance(Context context){

        if(CpiAreaDao.instance!=null){
            return CpiAreaDao.instance;
        }else{
            CpiAreaDao.instance = new CpiAreaDao(context);
            return CpiAreaDao.instance;
        }
    }
    private CpiAreaDao(Context context) {
        super(context, CpiArea.class);
    }
}
