/*
 * Binds BaseDao's generic data access to CpiUnitObservation rows and defines nothing beyond what
 * BaseDao offers.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiUnitObservation;

public class CpiUnitObservationDao extends BaseDao<CpiUnitObservation> {

    public CpiUnitObservationDao(Context context) {
        super(context, CpiUnitObservation.class);
    }
}
