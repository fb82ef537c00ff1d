package com.melvoto.android.core.sal;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melvoto.android.core.app.CoreApplication;
import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.JsonDateSerializer;
import com.symenix.android.base.util.Logger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.GsonConverter;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

/**
 * Calls to the app's backend: asynchronous JSON requests through Volley, answered on the main
 * thread, and synchronous Retrofit service objects for background work. Errors become ErrorInfo:
 * 3 when the server can't be reached (its message is meant for the user), the server's own code
 * and message when it sent them, else 12. An authenticated call carries the logged-in user's token
 * in the Authorization header.
 */
public final class ServiceHelper {

    private static final String TAG = "SERVICE";
    private static final String JSON_CONTENT = "application/json; charset=utf-8";
    private static final String AUTH_HEADER = "Authorization";
    private static final String NO_SERVER_MSG = "The server cannot be reached. Please check your network connection.";
    private static final String BAD_DATA_MSG = "An error occurred while processing server data.";

    private static RequestQueue sRequestQueue;
    private static final Gson sGson = new GsonBuilder().registerTypeAdapter(Date.class, new JsonDateSerializer(true)).create();

    private ServiceHelper() {
    }

    public static <T> void invokeGetAPI(String url, boolean authenticated, Class<T> responseClass,
                                        Response.Listener<T> listener, Response.ErrorListener errorListener) throws MalformedURLException {
        new URL(url);
        getRequestQueue().add(new GsonRequest<T>(Request.Method.GET, url, authenticated, null, responseClass, listener, errorListener));
    }

    /**
     * Posts the request object as JSON (an empty body when it is null).
     */
    public static <T> void invokePostAPI(String url, boolean authenticated, Class<?> requestClass, Object request,
                                         Class<T> responseClass, Response.Listener<T> listener,
                                         Response.ErrorListener errorListener) throws MalformedURLException {
        new URL(url);
        String body = (request == null) ? null : sGson.toJson(request, requestClass);
        getRequestQueue().add(new GsonRequest<T>(Request.Method.POST, url, authenticated, body, responseClass, listener, errorListener));
    }

    /**
     * @return a listener that reports a failed request to dataListener with its error and no data
     */
    public static <T> Response.ErrorListener getErrorListener(final OperationDataListener<T> dataListener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorInfo info = getErrorInfo(error);
                if (dataListener != null) {
                    dataListener.onOperationComplete(info.getError(), info.getErrorMsg(), null);
                }
            }
        };
    }

    public static Response.ErrorListener getErrorListener(final OperationListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorInfo info = getErrorInfo(error);
                if (listener != null) {
                    listener.onOperationComplete(info.getError(), info.getErrorMsg());
                }
            }
        };
    }

    /**
     * A synchronous Retrofit service whose paths are relative to baseUrl.
     */
    public static <T> T getRestServiceObject(String baseUrl, boolean authenticated, Class<T> serviceClass) {
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setConverter(new GsonConverter(sGson));
        if (authenticated) {
            builder.setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    for (Map.Entry<String, String> header : getAuthHeaders().entrySet()) {
                        request.addHeader(header.getKey(), header.getValue());
                    }
                }
            });
        }
        return builder.build().create(serviceClass);
    }

    /**
     * The logged-in user's token in the Authorization header; none when no one is logged in.
     */
    public static Map<String, String> getAuthHeaders() {
        String token = AuthManager.Instance.getAuthToken();
        return (token == null) ? Collections.<String, String>emptyMap() : Collections.singletonMap(AUTH_HEADER, token);
    }

    /**
     * A synchronous GET of an absolute URL, its query string sent as parameters, with one more try
     * when the server was not reached.
     *
     * @throws RetrofitError when the request fails
     */
    public static retrofit.client.Response getUrl(String url) {
        Uri uri = Uri.parse(url);
        Map<String, String> query = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            query.put(key, uri.getQueryParameter(key));
        }
        UrlProxy proxy = getRestServiceObject(
                String.format("%s://%s", uri.getScheme(), uri.getAuthority()), false, UrlProxy.class);
        String path = (uri.getPath() == null) ? "" : uri.getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        try {
            return proxy.get(path, query);
        } catch (RetrofitError e) {
            if (!shouldRetry(e)) {
                throw e;
            }
            return proxy.get(path, query);
        }
    }

    /**
     * @return the body parsed into the class, or null when there is none or it is not that JSON
     */
    public static <T> T getResponse(retrofit.client.Response response, Class<T> responseClass) {
        if (response == null || response.getBody() == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(response.getBody().in(), StandardCharsets.UTF_8)) {
            return sGson.fromJson(reader, responseClass);
        } catch (Exception e) {
            Logger.e(TAG, String.format("Error - Invalid response from %s", response.getUrl()));
            Logger.logException(TAG, e);
            return null;
        }
    }

    /**
     * Only a request that did not reach the server is worth one more try.
     */
    public static boolean shouldRetry(RetrofitError error) {
        return error != null && error.getKind() == RetrofitError.Kind.NETWORK;
    }

    public static ErrorInfo getErrorInfo(RetrofitError error) {
        if (error.getKind() == RetrofitError.Kind.NETWORK) {
            return new ErrorInfo(3, NO_SERVER_MSG);
        }
        return toErrorInfo(error.getKind() == RetrofitError.Kind.HTTP ? getResponse(error.getResponse(), ServiceResponse.class) : null);
    }

    public static ErrorInfo getErrorInfo(VolleyError error) {
        if (error instanceof NoConnectionError || error instanceof TimeoutError) {
            return new ErrorInfo(3, NO_SERVER_MSG);
        }
        ServiceResponse rsp = null;
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                rsp = sGson.fromJson(new String(error.networkResponse.data, StandardCharsets.UTF_8), ServiceResponse.class);
            } catch (JsonParseException e) {
                Logger.logException(TAG, e);
            }
        }
        return toErrorInfo(rsp);
    }

    /**
     * The server's own code and message when it sent them, else 12.
     */
    private static ErrorInfo toErrorInfo(ServiceResponse rsp) {
        return (rsp != null && rsp.errorCode != 0) ? new ErrorInfo(rsp.errorCode, rsp.errorMsg) : new ErrorInfo(12, BAD_DATA_MSG);
    }

    public static void logServerRequest(String url, boolean authenticated, boolean post, Object request, Class<?> requestClass) {
        logServerRequest(TAG, url, authenticated, post, request, requestClass);
    }

    public static void logServerRequest(String tag, String url, boolean authenticated, boolean post, Object request, Class<?> requestClass) {
        Logger.d(tag, String.format("%s Request URL:%s%s", post ? "POST" : "GET", url,
                (request == null) ? "" : " Body:" + sGson.toJson(request, requestClass)));
    }

    /** The app's one Volley queue, shared by the JSON requests and the image loader. */
    public static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            // Built on HttpURLConnection; the legacy Apache stack is not part of the platform.
            java.io.File cacheDir = new java.io.File(CoreApplication.getInstance().getCacheDir(), "volley");
            sRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
            sRequestQueue.start();
        }
        return sRequestQueue;
    }

    /**
     * A request whose JSON answer is parsed into the response class.
     */
    private static class GsonRequest<T> extends Request<T> {
        private final boolean mAuthenticated;
        private final String mBody;
        private final Class<T> mResponseClass;
        private final Response.Listener<T> mListener;

        GsonRequest(int method, String url, boolean authenticated, String body, Class<T> responseClass,
                    Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            mAuthenticated = authenticated;
            mBody = body;
            mResponseClass = responseClass;
            mListener = listener;
            setShouldCache(false);
        }

        /**
         * The token is read when the request is sent, so a call queued before a login carries the new one.
         */
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return mAuthenticated ? getAuthHeaders() : Collections.<String, String>emptyMap();
        }

        @Override
        public String getBodyContentType() {
            return JSON_CONTENT;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            return (mBody == null) ? null : mBody.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(sGson.fromJson(json, mResponseClass), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            if (mListener != null) {
                mListener.onResponse(response);
            }
        }
    }

    /**
     * A GET of the given path on the base URL whose query string is the whole map.
     */
    private interface UrlProxy {
        @GET("/{path}")
        retrofit.client.Response get(@Path(value = "path", encode = false) String path,
                                     @QueryMap Map<String, String> parameters);
    }
}
