// Stand-in for the billing platform: filters, sorting and paging of a list query.
package org.cyberix.admin.util.pagination;

import java.util.List;
import java.util.Map;

import org.cyberix.api.dto.response.PagingAndFiltering.SortOrder;

public class PaginationConfiguration {

    private static final String TO_RANGE = "toRange ";
    private static final String IS_NOT_NULL = "IS_NOT_NULL";

    private final Integer firstRow;
    private final Integer numberOfRows;
    private final Map<String, Object> filters;
    private final Object[] sortFieldsAndOrder;

    public PaginationConfiguration(Map<String, Object> filters) {
        this(null, null, filters, null, null);
    }

    public PaginationConfiguration(Integer firstRow, Integer numberOfRows, Map<String, Object> filters, String fullTextFilter, List<String> fetchFields,
            Object... sortFieldsAndOrder) {
        this.firstRow = firstRow;
        this.numberOfRows = numberOfRows;
        this.filters = filters;
        this.sortFieldsAndOrder = sortFieldsAndOrder;
    }

    public Integer getFirstRow() {
        return firstRow;
    }

    public Integer getNumberOfRows() {
        return numberOfRows;
    }

    /**
     * The where and order by clauses on fields prefixed by prefix: "field" is equal to its value, "toRange field" is strictly
     * below it, and the value IS_NOT_NULL asks for a value. Values go into params.
     */
    public String toClauses(String prefix, Map<String, Object> params, boolean withOrder) {
        StringBuilder clauses = new StringBuilder();
        if (filters != null) {
            for (Map.Entry<String, Object> filter : filters.entrySet()) {
                clauses.append(clauses.length() == 0 ? " where " : " and ");
                String param = "p" + params.size();
                if (filter.getKey().startsWith(TO_RANGE)) {
                    clauses.append(prefix).append(filter.getKey().substring(TO_RANGE.length())).append(" < :").append(param);
                    params.put(param, filter.getValue());
                } else if (IS_NOT_NULL.equals(filter.getValue())) {
                    clauses.append(prefix).append(filter.getKey()).append(" is not null");
                } else {
                    clauses.append(prefix).append(filter.getKey()).append(" = :").append(param);
                    params.put(param, filter.getValue());
                }
            }
        }
        for (int i = 0; withOrder && sortFieldsAndOrder != null && i + 1 < sortFieldsAndOrder.length; i += 2) {
            clauses.append(i == 0 ? " order by " : ", ").append(prefix).append(sortFieldsAndOrder[i])
                .append(sortFieldsAndOrder[i + 1] == SortOrder.ASCENDING ? " asc" : " desc");
        }
        return clauses.toString();
    }
}
