package com.bradebex.cpimanager.webservice;

import com.bradebex.cpimanager.entity.SdaNotify;
import com.bradebex.cpimanager.model.ResponModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Đối tượng khai báo kiểu truyền giá trị
 *
 */
public interface NotifyService {

    @GET("/api/SdaNotify/Get")
    void getNotify(@Query("param") String params, Callback<ResponModel<SdaNotify>> cpi);

}
