package com.melvoto.android.core.sal;

/**
 * Reply for paged feeds: totalCount is the number of items the whole feed holds (across all
 * pages), or the number of changed items for a change-count request.
 */
public class PaginatedServiceResponse extends ServiceResponse {
    public int totalCount;
}
