/*
 * Fetches play-by-play data for one schedule from a URL template. The template is rebuilt from its
 * scheme, authority and path, with the {scheduleId} placeholder filled in; its pageSize query
 * value and maxId are then sent as query parameters. A RetrofitError is retried once when
 * ServiceHelper.shouldRetry allows it. An empty URL returns null; other errors surface as
 * AppException, and unexpected exceptions are logged first.
 */
package com.melvoto.android.core.sal.boxscore;

import android.net.Uri;
import android.text.TextUtils;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.stats.BoxPlayByPlay;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public enum BoxScoreService {
    Instance;

    public BoxPlayByPlay getPlayByPlay(String url, String scheduleId, int maxId) throws AppException {
        try {
            if (TextUtils.isEmpty(url)) {
                Logger.e("BoxScoreService : EMPTY URL STRING");
                return null;
            }
            Uri u = Uri.parse(url);
            url = String.format("%s://%s%s", u.getScheme(), u.getAuthority(), u.getPath().replace("{scheduleId}", scheduleId));
            // Null when the template carries no pageSize.
            String pageSize = u.getQueryParameter("pageSize");

            BoxScoreServiceProxy r = ServiceHelper.getRestServiceObject(url, true, BoxScoreServiceProxy.class);
            Response response = null;
            ErrorInfo errInfo = null;
            try
            {
                response = r.getPlayByPlay(maxId, pageSize);
            }
            catch (RetrofitError error)
            {
                // If the retry also fails, its RetrofitError escapes this block and the outer
                // catch turns it into an AppException via getErrorInfo.
                if (ServiceHelper.shouldRetry(error))
                    response = r.getPlayByPlay(maxId, pageSize);
                else
                    errInfo = ServiceHelper.getErrorInfo(error);
            }

            // A null response with no converted error falls back to code 12.
            if (response == null)
            {
                if (errInfo == null)
                    errInfo = new ErrorInfo(12, "BoxScoreService : An error occurred while processing server data.");

                throw new AppException(errInfo);
            }

            return ServiceHelper.getResponse(response, BoxPlayByPlay.class);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            // Rethrown unchanged so the catch below does not rewrap it as the generic code 1
            // error.
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "BoxScoreService : An unknown error has occurred."), e);
        }
    }

    //region Service Interfaces
    private interface BoxScoreServiceProxy {

        /**
         * The rebuilt URL is the proxy's base URL, so "/" requests that URL itself.
         */
        @GET("/")
        Response getPlayByPlay(@Query(value = "maxId") int maxId, @Query(value = "pageSize") String pageSize);
    }
    //endregion
}
