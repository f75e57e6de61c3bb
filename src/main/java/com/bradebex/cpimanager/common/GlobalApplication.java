/*
 * Hands out one lazily built shared instance of itself and one of SessionManager, each created
 * inside a synchronized static method so that concurrent first calls get the same object. Two
 * instance helpers pass resource lookups to the Context supplied.
 */
package com.bradebex.cpimanager.common;

import android.content.Context;

public class GlobalApplication {

    private static GlobalApplication instance = null;
    private static SessionManager session = null;

    public GlobalApplication() {
    }

    public static synchronized GlobalApplication getInstance(){
        if(GlobalApplication.instance!=null){
            return GlobalApplication.instance;
        }else{
            GlobalApplication.instance = new GlobalApplication();
            return GlobalApplication.instance;
        }
    }

    public static synchronized SessionManager getSessionManager(){
        if(GlobalApplication.session!=null){
            return GlobalApplication.session;
        }else{
            GlobalApplication.session = new SessionManager();
            return GlobalApplication.session;
        }
    }

    public String getString(int resourceId, Context context){
        return context.getString(resourceId);
    }

    public int getColor(int resourceId, Context context){
        // The colour comes from the resources of the Context passed in.
        return context.getResources().getColor(resourceId);
    }
}
