package com.melvoto.android.core.sal;

/**
 * Paged reply whose "data" array holds one page of items of type T. Subclasses bind T, which
 * lets Gson resolve the element type of the array.
 */
public class GenericPaginatedServiceResponse<T> extends PaginatedServiceResponse {
    protected T[] data;

    public T[] getData() {
        return data;
    }
}
