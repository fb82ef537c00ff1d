package com.melvoto.android.core.sal.feed.fashion;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * A page of Designer items of the fashion feeds.
 */
public class DesignerBlockResponse extends GenericPaginatedServiceResponse<Designer> {
}
