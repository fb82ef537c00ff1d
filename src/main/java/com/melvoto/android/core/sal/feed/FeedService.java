/*
 * Builds feed-service request URLs from configuration and hands them to ServiceHelper, which sends
 * the request and calls back with a parsed response. Each method pairs a Volley Response.Listener
 * with ServiceHelper.getErrorListener for the same OperationDataListener. A successful response
 * reaches the listener with code 0 and "Success". A failed one arrives with the server's errorMsg
 * and null data, under code 5 when the server reported 5 and code 12 otherwise. Paged URLs end
 * with the page number and page size, and a pageSize of 0 or less takes the configured
 * NewsFeedDefaultPageSize instead.
 */
package com.melvoto.android.core.sal.feed;

import android.text.TextUtils;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.PaginatedServiceResponse;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;

import java.net.MalformedURLException;

public enum FeedService {
    Instance;
    /**
     * Log tag that is passed to ServiceHelper.logServerRequest.
     */
    private static final String TAG = FeedService.class.getName();

    /**
     * The response type is fixed to FeedServiceBlockResponse, and the path is the base URL
     * followed by /feed/{feedName}/{targets}/{page}/{size}.
     */
    public void getFeedByName(String feedName, String targets, int pageNumber,
                              int pageSize, final OperationDataListener<FeedServiceBlockResponse> dataListener) {
        try {
            Response.Listener<FeedServiceBlockResponse> respListener = new Response.Listener<FeedServiceBlockResponse>() {
                @Override
                public void onResponse(FeedServiceBlockResponse response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        // Only errorCode 5 is passed through; every other failure code becomes 12.
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            // For example, a pageSize of 0 with a configured default of 20 makes page 2 end in
            // "/2/20".
            int size = (pageSize > 0) ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
            // feedName and targets are inserted as given; for example, "news", "3,7", page 1 and
            // size 20 give base + "/feed/news/3,7/1/20".
            String url = String.format("%s/feed/%s/%s/%d/%d",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, targets, pageNumber, size);

            // Failures of the request itself reach dataListener through getErrorListener, not
            // through respListener.
            ServiceHelper.invokeGetAPI(url, true,
                    FeedServiceBlockResponse.class, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            // Only the stack trace is printed here, and nothing in this method calls dataListener
            // in this case.
            malEx.printStackTrace();
        }
    }
    /**
     * The caller chooses the response class, and ServiceHelper parses into it; the listener
     * returns the whole response object.
     */
    public <T extends ServiceResponse> void getFeedByCategory(String feedName, String targets, int pageNumber,
                                                              int pageSize, String category, final Class<T> className, final OperationDataListener<T> dataListener) {
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            int size = (pageSize > 0) ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
            String url = String.format("%s/feed/%s/%s/%d/%d",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, targets, pageNumber, size);

            // The category query is added only when category is non-empty; for example, "sports"
            // appends "?category=sports" after the size segment.
            if(!TextUtils.isEmpty(category))
                url = url +"?category="+category;
            ServiceHelper.invokeGetAPI(url, true,
                    className, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }
    /**
     * Same path and callbacks as the fixed-type overload, but the caller picks the response class,
     * and no category is sent.
     */
    public <T extends ServiceResponse> void getFeedByName(String feedName, String targets, int pageNumber,
                              int pageSize, final Class<T> className, final OperationDataListener<T> dataListener) {
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            int size = (pageSize > 0) ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
            String url = String.format("%s/feed/%s/%s/%d/%d",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, targets, pageNumber, size);

            ServiceHelper.invokeGetAPI(url, true,
                    className, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }
    public <T extends ServiceResponse> void getFeedByName(String feedName, String targets, int pageNumber,
                                                          int pageSize, final Class<T> className,String categorySelected,final OperationDataListener<T> dataListener) {
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            int size = (pageSize > 0) ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
            // Unlike getFeedByCategory, this format string always includes the category query,
            // whatever categorySelected holds.
            String url = String.format("%s/feed/%s/%s/%d/%d?category=%s",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, targets, pageNumber, size , categorySelected);
            // Records the request URL through ServiceHelper before the request is sent.
            ServiceHelper.logServerRequest(TAG, url, true, false, null, null);
            ServiceHelper.invokeGetAPI(url, true,
                    className, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * The caller supplies the full base URL, and the page and size are appended as path segments.
     * args goes on the end unchanged, so it must bring its own separator; for example, "X", 2, 20
     * and "?a=1" give "X/2/20?a=1", and a null args adds nothing.
     */
    public <T extends ServiceResponse> void getFeedByUrl(String url, int pageNumber,
                                                         int pageSize, final Class<T> className, String args, final OperationDataListener<T> dataListener) {
        try {
            Response.Listener<T> respListener = new Response.Listener<T>() {
                @Override
                public void onResponse(T response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            int size = (pageSize > 0) ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);
            String apiUrl = String.format("%s/%d/%d%s", url, pageNumber, size, args == null ? "" : args);

            ServiceHelper.logServerRequest(TAG, apiUrl, true, false, null, null);

            ServiceHelper.invokeGetAPI(apiUrl, true,
                    className, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * No page or size is sent. feedName, lastModifiedDate and targets become path segments
     * unchanged after /changecount.
     */
    public void getFeedChangeCount(String feedName, String lastModifiedDate, String targets, final OperationDataListener<PaginatedServiceResponse> dataListener) {
        try {
            Response.Listener<PaginatedServiceResponse> respListener = new Response.Listener<PaginatedServiceResponse>() {
                @Override
                public void onResponse(PaginatedServiceResponse response) {
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            String url = String.format("%s/changecount/%s/%s/%s",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, lastModifiedDate, targets );

            ServiceHelper.invokeGetAPI(url, true,
                    PaginatedServiceResponse.class, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     * The only POST here: its parameters go in a FeedRequestInfo body instead of the URL.
     */
    public void getWhereToWatchFeedInfo(int destinationID, int contentType, int targetType, final OperationDataListener<WhereToWatchInfo[]> dataListener) {
        try {
            FeedRequestInfo reqInfo = new FeedRequestInfo();
            reqInfo.destination = destinationID;
            reqInfo.contentType = contentType;
            reqInfo.target = targetType;
            // lastCmsItemID is sent as 0 on every call.
            reqInfo.lastCmsItemID = 0;

            Response.Listener<FeedServiceWhereToWatchResponse> respListener = new Response.Listener<FeedServiceWhereToWatchResponse>() {
                @Override
                public void onResponse(FeedServiceWhereToWatchResponse response) {
                    // On success the listener gets response.data, the WhereToWatchInfo array,
                    // rather than the response wrapper.
                    if (response.isSuccess)
                        dataListener.onOperationComplete(0,
                                "Success", response.data);
                    else {
                        int error = 12;
                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error,
                                response.errorMsg, null);
                    }
                }
            };

            String url = String.format("%s/getfeed",
                    Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl));

            // FeedRequestInfo.class is passed so that ServiceHelper can serialize reqInfo as the
            // request body.
            ServiceHelper.invokePostAPI(url, true, FeedRequestInfo.class, reqInfo,
                    FeedServiceWhereToWatchResponse.class, respListener,
                    ServiceHelper.getErrorListener(dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }
}
