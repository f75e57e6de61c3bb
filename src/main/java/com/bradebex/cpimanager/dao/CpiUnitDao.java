/*
 * Binds BaseDao's generic data access to CpiUnit rows and adds no queries of its own.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiUnit;

public class CpiUnitDao extends BaseDao<CpiUnit> {
    public CpiUnitDao(Context context) {
        super(context, CpiUnit.class);
    }
}
