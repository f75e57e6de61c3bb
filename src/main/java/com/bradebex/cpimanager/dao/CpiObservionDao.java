/*
 * Binds the inherited data access operations to CpiObservion rows, adding no queries of its own.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiObservion;

public class CpiObservionDao extends BaseDao<CpiObservion>{

    public CpiObservionDao(Context context) {
        super(context, CpiObservion.class);
    }

}
