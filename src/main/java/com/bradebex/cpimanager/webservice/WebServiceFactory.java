/*
 * Builds Retrofit 1 service clients for the authentication, business and notification servers,
 * whose base URLs come from the session manager. Each public create method first calls
 * getConfigServer, which replaces all three static builders with fresh ones. Then, only when its
 * inputs are non-null, it attaches an interceptor that adds its credential headers to every
 * request, and finally it builds the adapter and the service proxy. Because the builders are
 * rebuilt on every call, a service never inherits headers from an earlier one.
 */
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

    /**
     * Sent as the ApplicationCode header and as the first field of the Basic credential.
     */
    private static final String APPLICATION_CODE = "DTG";

    /**
     * These builders stay null until getConfigServer runs, so it must be called before
     * setRequestInterceptor or build.
     */
    private static RestAdapter.Builder builderAuth = null;
    private static RestAdapter.Builder builderBusiness = null;
    private static RestAdapter.Builder builderNotify = null;

    /**
     * lay thong tin ve webservice
     */
    private static void getConfigServer(Context ct) {
        // The URLs are read again on each call, so changed session settings apply to the next
        // service created.
        String authUrl = GlobalApplication.getSessionManager().getAuthUrl(ct);
        String businessUrl = GlobalApplication.getSessionManager().getBusinessUrl(ct);
        String notifyUrl = GlobalApplication.getSessionManager().getNotifyUrl(ct);
        // Each builder gets its own converter with default Gson settings, which decode the replies
        // into the model types.
        builderAuth = new RestAdapter.Builder()
                .setEndpoint(authUrl)
                .setConverter(new GsonConverter(new GsonBuilder().create()));
        builderBusiness = new RestAdapter.Builder()
                .setEndpoint(businessUrl)
                .setConverter(new GsonConverter(new GsonBuilder().create()));
        builderNotify = new RestAdapter.Builder()
                .setEndpoint(notifyUrl)
                .setConverter(new GsonConverter(new GsonBuilder().create()));

    }

    public static LoginService createLoginService(final String username, final String password, final Context ct) {
        getConfigServer(ct);
        // If either value is null, no interceptor is set and requests go out without an
        // Authorization header.
        if (username != null && password != null) {
            // For username "u" and password "p" this gives "DTG:u:p". The bytes use the platform
            // default charset (UTF-8 on Android) and are Base64-encoded without line breaks, then
            // prefixed with "Basic ".
            final String auth = APPLICATION_CODE + ":" + username + ":" + password;
            final String basic = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);

            builderAuth.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    // The header value is computed once at creation and added to every request
                    // made through the returned service.
                    request.addHeader("Authorization", basic);
                }
            });
        }


        RestAdapter adapter = builderAuth.build();
        return adapter.create(LoginService.class);
    }

    /**
     * A variant for an already issued token: it sends TokenCode and ApplicationCode instead of
     * Basic credentials.
     */
    public static LoginService createLoginService(final String tokenCode, final Context ct) {
        getConfigServer(ct);
        if (tokenCode != null) {
            builderAuth.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                }
            });
        }


        RestAdapter adapter = builderAuth.build();
        return adapter.create(LoginService.class);
    }

    /**
     * The same as the token variant, except that the value travels in the RenewCode header.
     */
    public static LoginService createLoginServiceRenewCode(final String renewCode, final Context ct) {
        getConfigServer(ct);
        if (renewCode != null) {
            builderAuth.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("RenewCode", renewCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                }
            });
        }


        RestAdapter adapter = builderAuth.build();
        return adapter.create(LoginService.class);
    }

    public static LoginService createLoginServiceChangePassword(final String tokenCode, String oldPassword, String newPassword, final Context ct) {
        getConfigServer(ct);
        // All three values must be non-null, or none of the headers are added.
        if (tokenCode != null && oldPassword != null && newPassword != null) {
            // For old password "a" and new password "b", the text "a:b" is Base64-encoded into the
            // Password header rather than the request body.
            final String auth = oldPassword + ":"
                    + newPassword;
            final String password = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
            builderAuth.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("TokenCode", tokenCode);
                    request.addHeader("ApplicationCode", APPLICATION_CODE);
                    request.addHeader("Password", password);
                }
            });
        }


        RestAdapter adapter = builderAuth.build();
        return adapter.create(LoginService.class);
    }

    /**
     * Adds Accept so the server replies with JSON, which the Gson converter expects.
     */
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
        // The adapter is built with or without the interceptor, depending on whether tokenCode was
        // null.
        RestAdapter adapter = builderBusiness.build();
        return adapter.create(BusinessService.class);
    }

    /**
     * Uses the same headers as the business service, but the requests go to the notification URL.
     */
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
