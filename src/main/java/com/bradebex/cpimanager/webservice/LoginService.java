/*
 * Declares the token endpoints on the authentication server, and each reply is parsed as a
 * ResponLoginModel. Apart from the changePassword body, these methods take no arguments, so
 * credentials travel only in the headers added by the WebServiceFactory method that built the
 * instance.
 */
package com.bradebex.cpimanager.webservice;

import com.bradebex.cpimanager.model.LoginModel;
import com.bradebex.cpimanager.model.ResponLoginModel;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

/**
 * Đối tượng khai báo kiểu truyền giá trị
 *
 */
public interface LoginService {

    @GET("/api/Token/Login/")
    void login(Callback<ResponLoginModel<LoginModel>> call);

    @GET("/api/Token/Renew/")
    void renew(Callback<ResponLoginModel<LoginModel>> call);

    @GET("/api/Token/GetAuthenticated/")
    void getAuthenticated(Callback<ResponLoginModel<LoginModel>> call);

    @POST("/api/Token/ChangePassword/")
    void changePassword(@Body String body, Callback<ResponLoginModel<Boolean>> call);
}
