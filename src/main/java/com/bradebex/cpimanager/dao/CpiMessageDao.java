/*
 * Gives shared access to message rows, using only the inherited operations.
 */
package com.bradebex.cpimanager.dao;

import android.content.Context;

import com.bradebex.cpimanager.entity.CpiMessage;

public class CpiMessageDao extends BaseDao<CpiMessage> {
    private static CpiMessageDao instance = null;

    public static synchronized CpiMessageDao getInstance(Context context) {
        if (instance != null)
            return instance;
        else {
            instance = new CpiMessageDao(context);
            return instance;
        }
    }

    /**
     * Private, so getInstance is the only way to obtain one; contexts passed after the first call
     * are ignored.
     */
    private CpiMessageDao(Context context) {
        super(context, CpiMessage.class);
    }

}
