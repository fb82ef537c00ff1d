/*
 * Fetches event data from a feed server through Retrofit's synchronous REST interface and turns
 * each reply into a typed response object. Each public method builds a service proxy from the
 * configured feed URL, logs the request and makes one GET call. It repeats that call once when
 * ServiceHelper says the failure can be retried. Every failure leaves as an AppException: a server
 * error carries ServiceHelper's ErrorInfo, a missing response gets code 12, and any other
 * exception is logged and reported with code 1. The single enum constant holds no fields, so calls
 * share only configuration.
 */
package com.symenix.android.events.sal;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.feed.EventFeedBlockResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

/** Service access layer for events for server communications. */
public enum EventService {
	/**
	 * Sole enum constant, used as the singleton; because the enum has no fields, concurrent
	 * callers share no mutable state here.
	 */
	Instance;
	
	//#region Rest Server Services
	
	private interface ServerEventService {
		@GET("/feed/events")
		Response getEventFilters(@Query("v") int apiVersion);
		
		@GET("/feed/events")
		Response getCategoryFeed(@Query("v") int apiVersion,
				@Query("categoryId") int categoryId);
		
		/**
		 * The date is sent as a plain string in the query, exactly as the caller formatted it.
		 */
		@GET("/feed/events")
		Response getCategoryFeedByDate(@Query("v") int apiVersion,
				@Query("date") String date, @Query("categoryId") int categoryId);
		
	
	}
	
	//#endregion	
	
	//#region Public Methods
	
	public EventServiceResponse getEventFilters() throws AppException {
		// The outer try turns every error into an AppException, including a RetrofitError thrown
		// by the retry inside the inner catch.
		try {
			ServerEventService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
					true, ServerEventService.class);
			
			Response response = null;
			ErrorInfo errInfo = null;
			
			try {
				Logger.d(String.format("GET Request URL:%s/feed/events&v=%d", Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
						this.getApiVersion()));
				// getApiVersion always returns 2, so every request carries v=2 next to its other
				// parameters.
				response = service.getEventFilters(this.getApiVersion());
			} catch (RetrofitError error) {
				// Only one retry is made; if the retry also fails, its RetrofitError skips the
				// else branch and is converted by the outer catch below.
				if (ServiceHelper.shouldRetry(error)) {
					response = service.getEventFilters(this.getApiVersion());
				} else {
					errInfo = ServiceHelper.getErrorInfo(error);
				}
			}
			
			// After the inner try, response is null only on the non-retryable path; if errInfo was
			// not filled there, the fallback code 12 is used.
			if (response == null) {
				if (errInfo == null) {
					errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
				}
				
				throw new AppException(errInfo);
			}
			
			// The body is parsed as EventServiceResponse so that the filter data in its
			// additionalData part can be read.
			return ServiceHelper.getResponse(response, EventServiceResponse.class);	
		} catch (RetrofitError e) {
			throw new AppException(ServiceHelper.getErrorInfo(e), e);
		} catch (AppException ae) {
			throw ae;
		} catch (Exception e) {
			// Any other exception, such as one from config lookup or parsing, is logged before
			// being wrapped with code 1.
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
		}
	}
	
	/**
	 * Same call, retry and error pattern as getEventFilters, with categoryId added to the query
	 * and the body parsed as a plain EventFeedBlockResponse.
	 */
	public EventFeedBlockResponse getEventCategoryFeed(int categoryId) throws AppException {
		try {
			ServerEventService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
					true, ServerEventService.class);
			
			Response response = null;
			ErrorInfo errInfo = null;
			
			try {
				Logger.d(String.format("GET Request URL:%s/feed/events&v=%d&categoryId=%d", Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
						this.getApiVersion(), categoryId));
				response = service.getCategoryFeed(this.getApiVersion(), categoryId);
			} catch (RetrofitError error) {
				if (ServiceHelper.shouldRetry(error)) {
					response = service.getCategoryFeed(this.getApiVersion(), categoryId);
				} else {
					errInfo = ServiceHelper.getErrorInfo(error);
				}
			}

			if (response == null) {
				if (errInfo == null) {
					errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
				}
				
				throw new AppException(errInfo);
			}
			
			return ServiceHelper.getResponse(response, EventFeedBlockResponse.class);	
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
	 * Same pattern again; the date is passed through without any format check in this method.
	 */
	public EventFeedBlockResponse getEventCategoryFeedByDate(String date, int categoryId) throws AppException {
		try {
			ServerEventService service = ServiceHelper.getRestServiceObject(Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
					true, ServerEventService.class);
			
			Response response = null;
			ErrorInfo errInfo = null;
			
			try {
				Logger.d(String.format("GET Request URL:%s/feed/events&v=%d&date=%s&categoryId=%d", Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl),
						this.getApiVersion(), date, categoryId));
				response = service.getCategoryFeedByDate(this.getApiVersion(), date, categoryId);
			} catch (RetrofitError error) {
				if (ServiceHelper.shouldRetry(error)) {
					response = service.getCategoryFeedByDate(this.getApiVersion(), date, categoryId);
				} else {
					errInfo = ServiceHelper.getErrorInfo(error);
				}
			}

			if (response == null) {
				if (errInfo == null) {
					errInfo = new ErrorInfo(12, "An error occurred while processing server data.");
				}
				
				throw new AppException(errInfo);
			}
			
			return ServiceHelper.getResponse(response, EventFeedBlockResponse.class);	
		} catch (RetrofitError e) {
			throw new AppException(ServiceHelper.getErrorInfo(e), e);
		} catch (AppException ae) {
			throw ae;
		} catch (Exception e) {
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1, "An unknown error has occurred."), e);
		}
	}
	
	//#endregion
	
	//#region Private Methods
	
	private int getApiVersion() {
		// Fixed API version, sent as the v query parameter on every request.
		return 2;
	}
	
	//#endregion
}
