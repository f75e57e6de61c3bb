/*
 * Declares the Retrofit 1 endpoints of the business server, whose base URL and headers are set by
 * WebServiceFactory.createBusinessService. Every method returns void and takes a Callback, so
 * Retrofit runs the request in the background and hands either the parsed response or a
 * RetrofitError to that callback. Each GET method sends its single string as the URL-encoded query
 * parameter param and parses the reply as a ResponModel of the named entity. The three POST
 * methods serialize a BodyModel to JSON with the Gson converter and expect a PostResponModel of
 * the same entity back.
 */
package com.bradebex.cpimanager.webservice;

import com.bradebex.cpimanager.entity.CpiArea;
import com.bradebex.cpimanager.entity.CpiEmonth;
import com.bradebex.cpimanager.entity.CpiEmonthStt;
import com.bradebex.cpimanager.entity.CpiEnquiry;
import com.bradebex.cpimanager.entity.CpiEnquiryStt;
import com.bradebex.cpimanager.entity.CpiItem;
import com.bradebex.cpimanager.entity.CpiItemEmonth;
import com.bradebex.cpimanager.entity.CpiItemProvince;
import com.bradebex.cpimanager.entity.CpiMessage;
import com.bradebex.cpimanager.entity.CpiObservion;
import com.bradebex.cpimanager.entity.CpiPeriod;
import com.bradebex.cpimanager.entity.CpiPeriodStt;
import com.bradebex.cpimanager.entity.CpiPeriodType;
import com.bradebex.cpimanager.entity.CpiPlace;
import com.bradebex.cpimanager.entity.CpiPlaceGroup;
import com.bradebex.cpimanager.entity.CpiProvince;
import com.bradebex.cpimanager.entity.CpiRequest;
import com.bradebex.cpimanager.entity.CpiResult;
import com.bradebex.cpimanager.entity.CpiSurvey;
import com.bradebex.cpimanager.entity.CpiUnit;
import com.bradebex.cpimanager.entity.CpiUnitConvert;
import com.bradebex.cpimanager.entity.CpiUnitObservation;
import com.bradebex.cpimanager.entity.CpiUserPlace;
import com.bradebex.cpimanager.entity.CpiUserProvince;
import com.bradebex.cpimanager.model.BodyModel;
import com.bradebex.cpimanager.model.PostResponModel;
import com.bradebex.cpimanager.model.ResponModel;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Đối tượng khai báo kiểu truyền giá trị
 *
 */
public interface BusinessService {

    /**
     * The path is appended to the business endpoint, so params "x" produces a request to
     * /api/CpiArea/Get/?param=x, and a null params leaves the query parameter out.
     */
    @GET("/api/CpiArea/Get/")
    void getCpiArea(@Query("param") String params, Callback<ResponModel<CpiArea>> cpi);

    /**
     * Each following GET uses the same pattern; only the path segment and the entity type that
     * Gson parses into differ, so a new entity needs both a matching server route and type.
     */
    @GET("/api/CpiEmonth/Get/")
    void getCpiEmonth(@Query("param") String params, Callback<ResponModel<CpiEmonth>> cpi);

    @GET("/api/CpiEmonthStt/Get/")
    void getCpiEmonthStt(@Query("param") String params, Callback<ResponModel<CpiEmonthStt>> cpi);

    @GET("/api/CpiEnquiry/Get/")
    void getCpiEnquiry(@Query("param") String params, Callback<ResponModel<CpiEnquiry>> cpi);

    @GET("/api/CpiEnquiryStt/Get/")
    void getCpiEnquiryStt(@Query("param") String params, Callback<ResponModel<CpiEnquiryStt>> cpi);

    @GET("/api/CpiItem/Get/")
    void getCpiItem(@Query("param") String params, Callback<ResponModel<CpiItem>> cpi);

    @GET("/api/CpiItemEmonth/Get/")
    void getCpiItemEmonth(@Query("param") String params, Callback<ResponModel<CpiItemEmonth>> cpi);

    @GET("/api/CpiItemProvince/Get/")
    void getCpiItemProvince(@Query("param") String params, Callback<ResponModel<CpiItemProvince>> cpi);

    @GET("/api/CpiMessage/Get/")
    void getCpiMessage(@Query("param") String params, Callback<ResponModel<CpiMessage>> cpi);

    @GET("/api/CpiObservion/Get/")
    void getCpiObservion(@Query("param") String params, Callback<ResponModel<CpiObservion>> cpi);

    @GET("/api/CpiPeriod/Get/")
    void getCpiPeriod(@Query("param") String params, Callback<ResponModel<CpiPeriod>> cpi);

    @GET("/api/CpiPeriodStt/Get/")
    void getCpiPeriodStt(@Query("param") String params, Callback<ResponModel<CpiPeriodStt>> cpi);

    @GET("/api/CpiPeriodType/Get/")
    void getCpiPeriodType(@Query("param") String params, Callback<ResponModel<CpiPeriodType>> cpi);

    @GET("/api/CpiPlace/Get/")
    void getCpiPlace(@Query("param") String params, Callback<ResponModel<CpiPlace>> cpi);

    @GET("/api/CpiPlaceGroup/Get/")
    void getCpiPlaceGroup(@Query("param") String params, Callback<ResponModel<CpiPlaceGroup>> cpi);

    @GET("/api/CpiProvince/Get/")
    void getCpiProvince(@Query("param") String params, Callback<ResponModel<CpiProvince>> cpi);

    @GET("/api/CpiRequest/Get/")
    void getCpiRequest(@Query("param") String params, Callback<ResponModel<CpiRequest>> cpi);

    @GET("/api/CpiUnit/Get/")
    void getCpiUnit(@Query("param") String params, Callback<ResponModel<CpiUnit>> cpi);

    @GET("/api/CpiUnitConvert/Get/")
    void getCpiUnitConvert(@Query("param") String params, Callback<ResponModel<CpiUnitConvert>> cpi);

    @GET("/api/CpiUnitObservation/Get/")
    void getCpiUnitObservation(@Query("param") String params, Callback<ResponModel<CpiUnitObservation>> cpi);

    /**
     * Results are read here and sent back through updateCpiResult below, and both use the
     * CpiResult type.
     */
    @GET("/api/CpiResult/Get/")
    void getCpiResult(@Query("param") String params, Callback<ResponModel<CpiResult>> cpi);

    @GET("/api/CpiUserPlace/Get/")
    void getCpiUserPlace(@Query("param") String params, Callback<ResponModel<CpiUserPlace>> cpi);

    @GET("/api/CpiUserProvince/Get/")
    void getCpiUserProvince(@Query("param") String params, Callback<ResponModel<CpiUserProvince>> cpi);

    /**
     * The body is written as JSON by the Gson converter, and unlike the GET methods no query
     * parameter is sent.
     */
    @POST("/api/CpiResult/Update/")
    void updateCpiResult(@Body BodyModel<CpiResult> body, Callback<PostResponModel<CpiResult>> cpi);

    /**
     * The reply is parsed as a PostResponModel of CpiEnquiry, the same type that was posted.
     */
    @POST("/api/CpiEnquiry/Create/")
    void createCpiEnquiry(@Body BodyModel<CpiEnquiry> body, Callback<PostResponModel<CpiEnquiry>> cpi);

    /**
     * CpiSurvey is used only by this method, which posts to the create path and has no matching
     * GET.
     */
    @POST("/api/CpiSurvey/Create/")
    void createSurvey(@Body BodyModel<CpiSurvey> body, Callback<PostResponModel<CpiSurvey>> cpi);

}
