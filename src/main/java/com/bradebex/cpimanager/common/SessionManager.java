/*
 * Keeps the user session in the private shared-preferences file named by MessageKeys.PREF_NAME.
 * Each method opens that file through the Context it is given, so the class holds no fields and
 * every instance, including the shared one from GlobalApplication, behaves the same. Setters write
 * with apply(). Getters return an empty string, or a built-in server address for the URL keys,
 * when nothing is stored.
 */
package com.bradebex.cpimanager.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {


    public SessionManager(){

    }

    /**
     * Only sets IS_LOGGED_IN to true. No method in this class sets it back to false.
     */
    public void login(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();

        // Storing login value as TRUE
        editor.putBoolean(MessageKeys.IS_LOGGED_IN, true);


        // commit changes
        editor.apply();
    }

    public void setLoginName(String value, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.PREF_LOGIN_NAME, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getLoginName call right after sees the new value.
        editor.apply();
        // Storing a login name also marks the session as logged in, through a second, separate
        // edit.
        login(context);
    }
    public String getLoginName(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        // Returns an empty string, not null, when no login name has been stored.
        return pref.getString(MessageKeys.PREF_LOGIN_NAME,"");
    }

    public void setUserName(String value, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.PREF_USER_NAME, value);
        editor.apply();
    }

    public String getUserName(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        return pref.getString(MessageKeys.PREF_USER_NAME,"");
    }

    /**
     * Passing null to putString removes the key, after which getTokenCode returns an empty string.
     */
    public void setTokenCode(String value, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.PREF_TOKEN_CODE, value);
        editor.apply();
    }

    public String getTokenCode(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        return pref.getString(MessageKeys.PREF_TOKEN_CODE,"");
    }

    public void setRenewCode(String value, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.RENEW_CODE, value);
        editor.apply();
    }

    public String getRenewCode(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        return pref.getString(MessageKeys.RENEW_CODE,"");
    }

    public void setAuthUrl(String url, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.AUTH_URL, url);
        editor.apply();
    }

    public String getAuthUrl(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        // When no auth URL has been stored, the built-in default address is returned instead of an
        // empty string.
        return pref.getString(MessageKeys.AUTH_URL,"https://auth.pricestats.example");
    }

    public void setBusinessUrl(String url, Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(MessageKeys.BUSINESS_URL, url);
        editor.apply();
    }

    public String getBusinessUrl(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        return pref.getString(MessageKeys.BUSINESS_URL,"https://business.pricestats.example");
    }

    /**
     * This class has no setter for NOTIFY_URL, so the value read here falls back to its built-in
     * default unless the key is already stored.
     */
    public String getNotifyUrl(Context context){
        SharedPreferences pref = context.getSharedPreferences(MessageKeys.PREF_NAME, MessageKeys.PRIVATE_MODE);
        return pref.getString(MessageKeys.NOTIFY_URL,"https://notify-server.example");
    }

}
