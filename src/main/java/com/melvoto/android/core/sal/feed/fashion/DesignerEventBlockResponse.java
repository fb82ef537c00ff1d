package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of DesignerEvent items of the fashion feeds.
 */
public class DesignerEventBlockResponse extends GenericPaginatedServiceResponse<DesignerEvent> {
}
