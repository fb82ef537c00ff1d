package com.melvoto.android.core.sal.model1;

import com.symenix.android.base.config.Config;
import com.symenix.android.base.config.ConfigValue;
import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.interfaces.ErrorInfo;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.ServiceHelper;
import com.melvoto.android.core.sal.ServiceResponse;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.MapFeedBlockResponse;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Single-instance service that reads CMS model objects from the feed server (config 101):
 * one object by id at /model/{id}, or every object of a model definition at /models/{modelDefId}.
 * The calls are synchronous, so callers run them off the main thread.
 */
public enum ModelService {
    Instance;

    /** Loads the object with the given id and parses the reply into responseClass. */
    public <T extends ServiceResponse> T getServerObject(int objectID, Class<T> responseClass) throws AppException {
        return load(responseClass, false, objectID);
    }

    /** Loads one map pin. */
    public MapFeedBlockResponse getMapPin(int mapPinID) throws AppException {
        return load(MapFeedBlockResponse.class, false, mapPinID);
    }

    /** Loads all map objects built from the given model definition. */
    public BusinessFeedBlockArrayResponse getMapObject(int modelDefinitionID) throws AppException {
        return load(BusinessFeedBlockArrayResponse.class, true, modelDefinitionID);
    }

    /**
     * GETs /model/{id} (or /models/{id} when list is true), retrying once when the error allows
     * it. Transport errors become AppException with the server's error info; anything else
     * becomes error 1.
     */
    private <T> T load(Class<T> responseClass, boolean list, int id) throws AppException {
        try {
            String baseUrl = Config.Instance.getConfigStrVal(ConfigValue.FeedSvcUrl);
            ModelServiceProxy r = ServiceHelper.getRestServiceObject(baseUrl, true, ModelServiceProxy.class);
            Response response = null;
            ErrorInfo errInfo = null;
            try {
                Logger.d(String.format("GET Request URL:%s/%s/%d", baseUrl, list ? "models" : "model", id));
                response = list ? r.getObjects(id) : r.getObject(id);
            } catch (RetrofitError error) {
                if (ServiceHelper.shouldRetry(error))
                    response = list ? r.getObjects(id) : r.getObject(id);
                else
                    errInfo = ServiceHelper.getErrorInfo(error);
            }

            if (response == null) {
                if (errInfo == null)
                    errInfo = new ErrorInfo(12, "ModelService : An error occurred while processing server data.");
                throw new AppException(errInfo);
            }
            return ServiceHelper.getResponse(response, responseClass);
        } catch (RetrofitError e) {
            throw new AppException(ServiceHelper.getErrorInfo(e), e);
        } catch (AppException ae) {
            throw ae;
        } catch (Exception e) {
            Logger.logException(e);
            throw new AppException(new ErrorInfo(1, "ModelService : An unknown error has occurred."), e);
        }
    }

    //region Service Interfaces
    private interface ModelServiceProxy {
        @GET("/model/{id}")
        Response getObject(@Path("id") int id);

        @GET("/models/{modelDefId}")
        Response getObjects(@Path("modelDefId") int modelDefId);
    }
    //endregion
}
