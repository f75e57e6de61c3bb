package com.bradebex.cpimanager.webservice;

import android.content.Context;
import android.util.Base64;

import com.google.gson.GsonBuilder;
import com.bradebex.cpimanager.common.GlobalApplication;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Class for create Retrofit client.
 *
 */
public class WebServiceFactory {

    private static final String APPLICATION_CODE = "DTG";

    private static RestAdapter.Builder builderAuthor = null;
    private static RestAdapter.Builder builderBusiness = null;
    private static RestAdapter.Builder builderNotify = null;

    /**
     * lay thong tin ve webservice
     */
    private static void getConfigServer(Context ct) {
        String WEBSERVICE_AUTH_URL = GlobalApplication.getSessionManager().getAuthUrl(ct);
        String WEBSERVICE_BUSINESS_URL = GlobalApplication.getSessionManager().getBusinessUrl(ct);
        String WEBSERVICE_NOTIFY_URL = GlobalApplication.getSessionManager().getNotifyUrl(ct);
        builderAuthor = new RestAdapter.Builder()
                .setEndpoint(WEBSERVICE_AUTH_URL)
                .setConverter(new GsonConverter(new GsonBuilder().create()));
        builderBusiness = new RestAdapter.Builder()
                .setEndpoint(WEBSERVICE_BUSINESS_URL)
                .setConverter(new GsonConverter(new GsonBuilder().create()));
        builderNotify = new RestAdapter.Builder()
                .setEndpoint(WEBSERVICE_NOTIFY_URL)
                .setConverter(new GsonConverter(new GsonBuilder().create()));

    }

    public static LoginService createLoginService(final String username, final String password, final Context ct) {
        getConfigServer(ct);
        if (username != null && password != null) {
            final String auth = APPLICATION_CODE + ":" + username + ":" + password;
            final String basic = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

            builderAuthor.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", basic);
                }
            });
        }


        RestAdapter adapter = builderAuthor.build();
        return adapter.create(LoginService.class);
    }

    public static LoginService createLoginService(final String tokenCode, final Context ct) {
        getConfigServer(ct);
        if (tokenCode != null) {
            builderAuthor.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                }
            });
        }


        RestAdapter adapter = builderAuthor.build();
        return adapter.create(LoginService.class);
    }

    public static LoginService createLoginServiceRenewCode(final String renewCode, final Context ct) {
        getConfigServer(ct);
        if (renewCode != null) {
            builderAuthor.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("RenewCode", renewCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                }
            });
        }


        RestAdapter adapter = builderAuthor.build();
        return adapter.create(LoginService.class);
    }

    public static LoginService createLoginServiceChangePassword(final String tokenCode, String oldPassword, String newPassword, final Context ct) {
        getConfigServer(ct);
        if (tokenCode != null && oldPassword != null && newPassword != null) {
            final String auth = oldPassword + ":"
                    + newPassword;
            final String password = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
            builderAuthor.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                    request.addHeader("Password", password);
                }
            });
        }


        RestAdapter adapter = builderAuthor.build();
        return adapter.create(LoginService.class);
    }

    public static BusinessService createBusinessService(final String tokenCode, final Context ct) {
        getConfigServer(ct);
        if (tokenCode != null) {
            builderBusiness.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                    request.addHeader("Accept", "application/json");
                }
            });
        }
        RestAdapter adapter = builderBusiness.build();
        return adapter.create(BusinessService.class);
    }

    public static NotifyService createNotifyService(final String tokenCode, final Context ct) {
        getConfigServer(ct);
        if (tokenCode != null) {
            builderNotify.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                    request.addHeader("Accept", "application/json");
                }
            });
        }
        RestAdapter adapter = builderNotify.build();
        return adapter.create(NotifyService.class);
    }
}
