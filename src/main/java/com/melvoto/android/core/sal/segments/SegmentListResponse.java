package com.melvoto.android.core.sal.segments;

import com.melvoto.android.core.sal.GenericPaginatedServiceResponse;

/**
 * Reply of GET /segments/{page}/{size}: one page of the segments open to the user.
 */
public class SegmentListResponse extends GenericPaginatedServiceResponse<SegmentInfo> {
}
