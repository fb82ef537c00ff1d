/*
 * Fetches map pin data synchronously from ModelService, either for one pin id or for all pins of a
 * model definition. Any failure is logged and returns null.
 */
package com.symenix.android.events.bll;

import com.symenix.android.base.exceptions.AppException;
import com.symenix.android.base.util.Logger;
import com.melvoto.android.core.sal.feed.BusinessFeedBlock;
import com.melvoto.android.core.sal.feed.BusinessFeedBlockArrayResponse;
import com.melvoto.android.core.sal.feed.MapFeedBlock;
import com.melvoto.android.core.sal.feed.MapFeedBlockResponse;
import com.melvoto.android.core.sal.model1.ModelService;

/**
 * Handler for the logic around getting map pin objects from the model service.
 */

public enum MapManager {
    /**
     * The single enum constant serves as the process-wide instance and is created once by the JVM.
     */
    Instance;

    private final String mLogTag;

    
    MapManager(){
        mLogTag = "MAP_MGR";
    }


    /**
     * Returns the pin's data only when a response arrives with error code 0. A null response, a
     * nonzero code or an AppException all yield null, so callers must null-check the result.
     */
    public MapFeedBlock getMapPinInfo(int mapPinID) {
        
        MapFeedBlock mapData = null;
        try {
            MapFeedBlockResponse mapResponse = ModelService.Instance.getMapPin(mapPinID);

            if (null != mapResponse && mapResponse.getErrorCode() == 0) {
            	mapData = mapResponse.getData();
               
            }
        } catch (AppException e) {
            Logger.e(mLogTag, "Exception getting Map Pin object.");
            Logger.logException(mLogTag, e);
        }
        
        return mapData;
    }
    
    /**
     * Follows getMapPinInfo: the result is null unless the response has error code 0, and failures
     * are logged under the same message.
     */
    public BusinessFeedBlock[] getMapAllPinInfo(int modelDefinitionID) {
        
    	BusinessFeedBlock[] mapData = null;
        try {
        	BusinessFeedBlockArrayResponse mapResponse = ModelService.Instance.getMapObject(modelDefinitionID);

            if (null != mapResponse && mapResponse.getErrorCode() == 0) {
            	mapData = mapResponse.getData();
               
            }
        } catch (AppException e) {
            Logger.e(mLogTag, "Exception getting Map Pin object.");
            Logger.logException(mLogTag, e);
        }
        
        return mapData;
    }
  
}
