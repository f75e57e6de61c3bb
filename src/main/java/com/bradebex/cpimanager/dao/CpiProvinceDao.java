/*
 * Gives CpiProvince rows the inherited data access operations, with no queries of its own.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiProvince;

public class CpiProvinceDao extends BaseDao<CpiProvince>{

    public CpiProvinceDao(Context context) {
        super(context, CpiProvince.class);
    }

}
