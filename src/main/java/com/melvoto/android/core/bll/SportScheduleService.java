/*
 * Fetches sports schedule data over Retrofit as either a date-filter list or a game list for a
 * day. Each public method builds a query map and merges in any query parameters already in the
 * base URL, then issues a GET against the URL with its query removed. A failed call is retried
 * once when ServiceHelper says the error allows it. Every failure surfaces as AppException: the
 * helper's ErrorInfo for Retrofit errors, code 12 for an empty response, and code 1 for anything
 * else.
 */
package com.melvoto.android.core.bll;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.schedule.ScheduleDateFilterResponse;
import com.melvoto.android.core.sal.stats.GameDataBaseV3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public enum SportScheduleService {
	INSTANCE;
	
	public ScheduleDateFilterResponse getScheduleDateFilter(String baseUrl, String timeDifference,String categoryId) throws AppException {
		Response r = null;
		ErrorInfo err = null;
		Pair<String, Map<String, String>> p = null;
		
		try {
			Map<String, String> m = new HashMap<String, String>();
			try {
				// categoryId is sent only when non-empty; timeZoneOffset is always sent, even if
				// null.
				if(!TextUtils.isEmpty(categoryId)){
					m.put("timeZoneOffset",timeDifference);
					m.put("categoryId",categoryId);
				}else{
					m.put("timeZoneOffset",timeDifference);
				}
				p = getRequestParams(baseUrl, m);
				r = fetchDataFromServer(p);
			}
			catch (RetrofitError e) {
				// Only one retry. A RetrofitError from the retry escapes this catch and is wrapped
				// by the outer catch.
				if (ServiceHelper.shouldRetry(e))
					r = fetchDataFromServer(p);
				else
					err = ServiceHelper.getErrorInfo(e);
			}
			
			
			// A null response with no ErrorInfo means nothing was fetched, and it gets the generic
			// code 12.
			if (r == null) {
				if (err == null)
					err = new ErrorInfo(12, "An error occurred while processing server data."); 
				throw new AppException(err);
			}
			Logger.d(r.getUrl());
			return ServiceHelper.getResponse(r,
					ScheduleDateFilterResponse.class);
		} catch (RetrofitError e) {
			throw new AppException(ServiceHelper.getErrorInfo(e), e);
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1,
					"An unknown error has occurred."), e);
		}

	}

	
	/**
	 * Same flow as getScheduleDateFilter, with selectedDate added to the query.
	 */
	public GameDataBaseV3 getScheduleList(String baseUrl, String timeDifference,  String selectedDate, String categoryId) throws AppException {
		Response r = null;
		ErrorInfo err = null;
		Pair<String, Map<String, String>> p = null;
		
		try {
			Map<String, String> m = new HashMap<String, String>();
			try {
				if(!TextUtils.isEmpty(categoryId)){
					m.put("timeZoneOffset",timeDifference);
					m.put("selectedDate",selectedDate);
					m.put("categoryId",categoryId);
				}else{
					m.put("timeZoneOffset",timeDifference);
					m.put("selectedDate",selectedDate);
				}
				p = getRequestParams(baseUrl, m);
				r = fetchDataFromServer(p);
			}
			catch (RetrofitError e) {
				if (ServiceHelper.shouldRetry(e))
					r = fetchDataFromServer(p);
				else
					err = ServiceHelper.getErrorInfo(e);
			}
			
			
			if (r == null) {
				if (err == null)
					err = new ErrorInfo(12, "An error occurred while processing server data."); 
				throw new AppException(err);
			}
			Logger.d(r.getUrl());
			return ServiceHelper.getResponse(r,
					GameDataBaseV3.class);
		} catch (RetrofitError e) {
			throw new AppException(ServiceHelper.getErrorInfo(e), e);
		} catch (AppException e) {
			throw e;
		} catch (Exception e) {
			Logger.logException(e);
			throw new AppException(new ErrorInfo(1,
					"An unknown error has occurred."), e);
		}

	}
	
	/**
	 * The proxy requests "/" relative to the stripped base URL, so the path comes from p.first and
	 * the query comes entirely from p.second.
	 */
	private Response fetchDataFromServer(Pair<String, Map<String, String>> p) {
		return ServiceHelper
				.getRestServiceObject(
						p.first,
						true,
						SportScheduleServiceProxy.class)
				.getScheduleResponse(p.second);
	}
	private interface SportScheduleServiceProxy {
		@GET("/")
		Response getScheduleResponse(
				@QueryMap Map<String, String> parameters);
	}

	private Pair<String, Map<String, String>> getRequestParams(String baseUrl,
			Map<String, String> map) {
		Uri ur = Uri.parse(baseUrl);
		Set<String> s = ur.getQueryParameterNames();
		for (String key : s) {
			map.put(key, ur.getQueryParameter(key));
		}

		String base = String.format("%s://%s%s", ur.getScheme(),
				ur.getAuthority(), ur.getPath());
		return new Pair<String, Map<String, String>>(base, map);
	}
}
