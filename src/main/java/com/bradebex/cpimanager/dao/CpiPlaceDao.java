/*
 * Gives CpiPlace rows the inherited data access operations without extra queries.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiPlace;

public class CpiPlaceDao extends BaseDao<CpiPlace> {
    public CpiPlaceDao(Context context) {
        super(context, CpiPlace.class);
    }
}
