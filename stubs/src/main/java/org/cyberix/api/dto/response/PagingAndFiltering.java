// Stand-in for the billing platform: paging and filtering of the API.
package org.cyberix.api.dto.response;

public class PagingAndFiltering {

    public enum SortOrder {
        ASCENDING
    }
}
