/*
 * Calls the remote event feed service and turns its replies into typed response objects.
 * getDefaultEvents is asynchronous: it builds a feed URL, hands it to ServiceHelper.invokeGetAPI,
 * and reports success or a mapped error code to an OperationDataListener. Every other public
 * method blocks: it builds the private Retrofit proxy from a configured base URL, makes one
 * request, repeats it once if ServiceHelper.shouldRetry allows, and decodes the raw reply with
 * ServiceHelper.getResponse. Failures in those methods surface as AppException carrying an
 * ErrorInfo, with code 12 when no detail exists and code 1 for unexpected exceptions. No state is
 * kept between calls.
 */
package com.symenix.android.event.schedule.sal;

import com.android.volley.Response;
import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.bll.ServerManager;
import com.melvoto.android.core.config.ServerConfig;
import com.melvoto.android.core.interfaces.OperationDataListener;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;

import java.net.MalformedURLException;

import retrofit.RetrofitError;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Event Service calls that get HopScotch Event related data
 */
public enum  EventService {
    /**
     * The single enum constant is the access point; the enum declares no fields, so concurrent
     * calls share no mutable state here.
     */
    Instance;

    /**
     * Fixed API version 2, sent as the v query parameter by most requests; getEventFeedMetaData
     * uses its own local 2 instead, so changing this alone does not change that request.
     */
    private int getApiVersion(){
        return 2;
    }

    /**
     * Get HopScotch Event data.
     *
     * @param feedName
     * @param targets
     * @param pageNumber
     * @param pageSize
     * @param dataListener
     */
    public void getDefaultEvents(String feedName, String targets, int pageNumber, int pageSize, final OperationDataListener<EventServiceBlockResponse> dataListener) {
        // Only MalformedURLException is caught here; in that case the stack trace is printed and
        // dataListener is never called, so a caller waiting on the listener gets no callback.
        try {
            Response.Listener<EventServiceBlockResponse> respListener = new Response.Listener<EventServiceBlockResponse>() {
                @Override
                public void onResponse(EventServiceBlockResponse response) {
                    // A successful reply is passed through with code 0 and the message Success,
                    // and the listener receives the whole response object.
                    if (response.isSuccess) {
                        dataListener.onOperationComplete(0, "Success", response);
                    } else {

                        // Any failure code other than 5 collapses to 12; for example errorCode 7
                        // reaches the listener as 12, while 5 stays 5. The server's errorMsg is
                        // passed on either way and the data argument is null.
                        int error = 12;

                        switch (response.errorCode) {
                            case 5:
                                error = 5;
                                break;
                            default:
                                break;
                        }
                        dataListener.onOperationComplete(error, response.errorMsg, null);
                    }
                }
            };

            // A pageSize of 0 or less falls back to the configured NewsFeedDefaultPageSize; a
            // positive value is used as given.
            int i = pageSize > 0 ? pageSize : Config.Instance.getConfigIntVal(ConfigValue.NewsFeedDefaultPageSize);

            // Example: feedName events, targets abc, pageNumber 2 and page size 20 give
            // <FeedSvcUrl>/feed/events/abc/2/20; feedName and targets are inserted exactly as
            // given, with no encoding.
            String url = String.format("%s/feed/%s/%s/%d/%d", Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), feedName, targets, pageNumber, i);

            // Transport errors go through the error listener built from the same dataListener, so
            // both success and failure reach one callback.
            ServiceHelper.invokeGetAPI(url, true, EventServiceBlockResponse.class, respListener,  ServiceHelper.getErrorListener( dataListener));
        } catch (MalformedURLException malEx) {
            malEx.printStackTrace();
        }
    }

    /**
     *  Get Information on the feeds and pagination data service for data feeds
     * @return
     * @throws AppException
     */
    public EventFeedAdditionalData[] getEventFeedMetaData() throws AppException {
        // Requests /feed/events with v=2 and returns only the additionalData array of the decoded
        // block response, or null when decoding yields null.
        try {
            // A new proxy is built on each call from the configured FeedSvcUrl; the same setup and
            // the same retry and error handling are repeated in each blocking method below.
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            int apiVersion = 2;
            try {
                Logger.d(String.format("GET Request URL:%s/feed/events",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl)));
                // The first RetrofitError is caught here; if shouldRetry approves, the call is
                // repeated once, and a RetrofitError from that second attempt escapes to the outer
                // catch, which wraps it in an AppException.
                r = service.getDefaultEvents(apiVersion);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getDefaultEvents(apiVersion);
                } else {
                    // A non-retryable error is recorded rather than thrown, so the null check
                    // below raises it with the ErrorInfo derived from the error.
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            // r stays null either after a recorded error or if the proxy returned null; only the
            // latter case gets the generic code 12 ErrorInfo.
            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            // Decodes the raw reply as EventServiceBlockResponse, whose additionalData array is
            // the only part returned.
            EventServiceBlockResponse resp = ServiceHelper.getResponse(r, EventServiceBlockResponse.class);

            return resp == null ? null : resp.getAdditionalData();

        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            // AppException is caught before Exception and rethrown unchanged, so the one thrown
            // above keeps its ErrorInfo instead of being rewrapped as code 1.
            throw ae;
        } catch (Exception e) {
            // Anything else thrown inside the try is logged and reported as code 1 with a generic
            // message, keeping the original exception as the cause.
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get the time difference of the events' timezone, read from the first event of the feed.
     * @param targets
     * @return
     * @throws AppException
     */
    public String getEventTimeDifference(String targets) throws AppException {
        // Asks for page 1 with page size 1, so only the first event of the feed is fetched to read
        // the time difference from.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/feed/events/%s/1/1&v=%d",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), targets, getApiVersion()));
                r = service.getEventTimeDifference(targets, getApiVersion());
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getEventTimeDifference(targets, getApiVersion());
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            // Decoded as EventServiceResponse so that getData yields the array of event items.
            EventServiceResponse response = ServiceHelper.getResponse(r, EventServiceResponse.class);

            // Example: a data array of length 0 returns null without touching element 0; with one
            // item its getEventTimeDifference value is returned.
            return response == null || response.getData() == null || response.getData().length <= 0 ? null : response.getData()[0].getEventTimeDifference();
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get event data for the given timezone offset
     * @param targets
     * @param pageNumber
     * @param pageSize
     * @param timeDifference
     * @return
     * @throws AppException
     */
    public EventServiceResponse getEventFeed(String targets, int pageNumber, int pageSize, String timeDifference) throws AppException {
        // Sends timeDifference as the dateTimezoneOffset query together with v, and returns the
        // decoded response as is, without a null check.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/feed/events/%s/%d/%d&v=%d&dateTimezoneOffset=%s",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), targets, pageNumber, pageSize, getApiVersion(), timeDifference));
                r = service.getEvents(targets, pageNumber, pageSize, getApiVersion(), timeDifference);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getEvents(targets, pageNumber, pageSize, getApiVersion(), timeDifference);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, EventServiceResponse.class);

        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get full list of event data
     * @param targets
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws AppException
     */
    public EventServiceResponse getEventFeed(String targets, int pageNumber, int pageSize) throws AppException {
        // Uses the same path as the overload above but sends neither the v nor the
        // dateTimezoneOffset query parameter.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/feed/events/%s/%d/%d",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), targets, pageNumber, pageSize));
                r = service.getEvents(targets, pageNumber, pageSize);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getEvents(targets, pageNumber, pageSize);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, EventServiceResponse.class);

        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get paginated event data filtered by category and timezone offset
     * @param categoryId
     * @param targets
     * @param timeDifference
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws AppException
     */
    public EventFeedBlockResponse getEventCategoryFeed(int categoryId, String targets, String timeDifference, int pageNumber, int pageSize) throws AppException {
        // Adds categoryId to the query and decodes into the core EventFeedBlockResponse rather
        // than EventServiceResponse, so the additionalData getters of EventServiceResponse are not
        // available on the result.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/feed/events/%s/%d/%d&v=%d&dateTimezoneOffset=%s&categoryId=%d",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), targets, pageNumber, pageSize, getApiVersion(), timeDifference, categoryId));
                r = service.getCategoryFeed(targets, pageNumber, pageSize, getApiVersion(), timeDifference, categoryId);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getCategoryFeed(targets, pageNumber, pageSize, getApiVersion(), timeDifference, categoryId);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(r, EventFeedBlockResponse.class);

        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get paginated event data for a specific date and timezone offset
     * @param date  Date to get upcoming events for.
     * @param categoryId
     * @param targets
     * @param timeDifference
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws AppException
     */
    public EventFeedBlockResponse getEventCategoryFeedByDate(String date, int categoryId, String targets, String timeDifference, int pageNumber, int pageSize) throws AppException {
        // date is sent unchanged as the date query string; no parsing or formatting happens here,
        // so its format is up to the caller.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/feed/event/%s/%d/%ds&v=%d&date=%s&dateTimezoneOffset=%s&categoryId=%d",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), targets, pageNumber, pageSize, getApiVersion(), date, timeDifference, categoryId));
                r = service.getCategoryFeedByDate(targets, pageNumber, pageSize, getApiVersion(), timeDifference, date, categoryId);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getCategoryFeedByDate(targets, pageNumber, pageSize, getApiVersion(), timeDifference, date, categoryId);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }
            return ServiceHelper.getResponse(r, EventFeedBlockResponse.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get Event data that matches a search item
     * @param targets
     * @param pageNumber
     * @param pageSize
     * @param searchItem
     * @return
     * @throws AppException
     */
    public EventFeedBlockResponse getEventBySearch(String targets, int pageNumber, int pageSize, String searchItem) throws AppException {

        try{
            // Unlike the other blocking calls, the base URL comes from the ServerManager ESBaseUrl
            // setting and the path starts with /data; the search text is sent as the search query
            // and no request is logged.
            EventServiceProxy service = ServiceHelper.getRestServiceObject(ServerManager.Instance.getConfigStr(ServerConfig.ESBaseUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

        try {
            r = service.getEventBySearch(targets, pageNumber, pageSize, searchItem);
        } catch (RetrofitError error) {
            if(ServiceHelper.shouldRetry(error)){
                r = service.getEventBySearch(targets, pageNumber, pageSize, searchItem);
            } else {
                errInfo = ServiceHelper.getErrorInfo(error);
            }
        }

        if(r == null){
            if(errInfo == null) {
                errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
            }

            throw new AppException(errInfo);
        }

            return ServiceHelper.getResponse(r, EventFeedBlockResponse.class);

    }catch(RetrofitError e){
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }

    /**
     * Get specific event feed data items
     * @param eventIds
     * @return
     * @throws AppException
     */
    public EventServiceResponse getEventById(String eventIds) throws AppException {
        // eventIds is placed as a single path segment after /GetItems, exactly as the caller
        // passes it.
        try {
            EventServiceProxy service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), true, EventServiceProxy.class);

            retrofit.client.Response r = null;
            ErrorInfo errInfo = null;

            try {
                Logger.d(String.format("GET Request URL:%s/GetItems/%s",Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl), eventIds));
                r = service.getEventById(eventIds);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error)) {
                    r = service.getEventById(eventIds);
                } else {
                    errInfo = ServiceHelper.getErrorInfo(error);
                }
            }

            if (r == null) {
                if (errInfo == null) {
                    errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
                }

                throw new AppException(errInfo);
            }
            return ServiceHelper.getResponse(r, EventServiceResponse.class);

        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
        }
    }
    /**
     * Retrofit interface implemented at runtime through ServiceHelper.getRestServiceObject; each
     * method returns the raw HTTP response, which the callers decode with
     * ServiceHelper.getResponse. Several methods share the
     * /feed/events/{targets}/{pagenumber}/{pagesize} path and differ only in which query
     * parameters they add.
     */
    private interface EventServiceProxy {

        /**
         * Get Event Feed Data
         * @param targets
         * @param pageNumber
         * @param pageSize
         * @param apiVersion
         * @param timeDiff
         * @return
         */
        @GET("/feed/events/{targets}/{pagenumber}/{pagesize}")
        retrofit.client.Response getEvents(@Path("targets") String targets, @Path("pagenumber") int pageNumber, @Path("pagesize") int pageSize, @Query("v") int apiVersion, @Query("dateTimezoneOffset") String timeDiff);

        /**
         * Overload with only path parameters, called by getEventFeed(targets, pageNumber,
         * pageSize) and its retry.
         */
        @GET("/feed/events/{targets}/{pagenumber}/{pagesize}")
        retrofit.client.Response getEvents(@Path("targets") String targets, @Path("pagenumber") int pageNumber, @Path("pagesize") int pageSize);

        /**
         * Get Default Events
         * @param apiVersion
         * @return
         */
        @GET("/feed/events")
        retrofit.client.Response getDefaultEvents(@Query("v") int apiVersion);

        /**
         * Get Property Bag Item by name
         * @param propertyName
         * @return
         */
        @GET("/propertybag/{propertyName}")
        retrofit.client.Response getPropertyBag(@Path("propertyName") String propertyName);

        /**
         * Get Timedifference Data
         * @param targets
         * @param apiVersion
         * @return
         */
        @GET("/feed/events/{targets}/1/1")
        retrofit.client.Response getEventTimeDifference(@Path("targets") String targets, @Query("v") int apiVersion);

        /**
         * Get event by search
         * @param targets
         * @param pageNumber
         * @param pageSize
         * @param searchItem
         * @return
         */
        @GET("/data/feed/events/{targets}/{pagenumber}/{pagesize}")
        retrofit.client.Response getEventBySearch(@Path("targets") String targets, @Path("pagenumber") int pageNumber, @Path("pagesize") int pageSize, @Query("search") String searchItem);

        /**
         *  Get Event Category Feed
         * @param targets
         * @param pageNumber
         * @param pageSize
         * @param apiVersion
         * @param timeDiff
         * @param categoryId Category ID to filter with
         * @return
         */
        @GET("/feed/events/{targets}/{pagenumber}/{pagesize}")
        retrofit.client.Response getCategoryFeed(@Path("targets") String targets, @Path("pagenumber") int pageNumber, @Path("pagesize") int pageSize, @Query("v") int apiVersion, @Query("dateTimezoneOffset") String timeDiff, @Query("categoryId") int categoryId);

        /**
         * Get Category Data Feed for a specific date of event
         * @param targets
         * @param pageNumber
         * @param pageSize
         * @param apiVersion
         * @param timeDiff
         * @param date
         * @return
         */
        @GET("/feed/events/{targets}/{pagenumber}/{pagesize}")
        retrofit.client.Response getCategoryFeedByDate(@Path("targets") String targets, @Path("pagenumber") int pageNumber, @Path("pagesize") int pageSize, @Query("v") int apiVersion, @Query("dateTimezoneOffset") String timeDiff, @Query("date") String date, @Query("categoryId") int categoryId);

        /**
         * Called by getEventById, including its single retry, with the id string as the last path
         * segment.
         */
        @GET("/GetItems/{eventIds}")
        retrofit.client.Response getEventById(@Path("eventIds")String eventIds);
    }
}
