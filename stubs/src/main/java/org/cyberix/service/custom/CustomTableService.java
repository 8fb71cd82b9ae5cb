// Stand-in for the billing platform: the rows of custom tables, as maps keyed by column name.
package org.cyberix.service.custom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.model.customEntities.CustomEntityTemplate;
import org.cyberix.service.base.BaseService;

public class CustomTableService extends BaseService {

    public CustomEntityTemplate getCET(String code) {
        return new CustomEntityTemplate(code);
    }

    public List<Map<String, Object>> list(String tableName, PaginationConfiguration config) {
        Map<String, Object> params = new HashMap<>();
        String query = "select * from " + tableName + config.toClauses("", params, true);
        if (config.getNumberOfRows() != null) {
            query += " limit " + config.getNumberOfRows();
        }
        if (config.getFirstRow() != null) {
            query += " offset " + config.getFirstRow();
        }
        return executeNativeSelectQuery(query, params);
    }

    /**
     * Updates the row with the id of the map to the map's values; a null value becomes SQL NULL.
     */
    public void update(String tableName, Map<String, Object> values) {
        Map<String, Object> params = new HashMap<>();
        StringJoiner assignments = new StringJoiner(", ");
        values.forEach((column, value) -> {
            if (!"id".equals(column)) {
                assignments.add(column + (value == null ? " = NULL" : " = :" + column));
                if (value != null) {
                    params.put(column, value);
                }
            }
        });
        params.put("id", values.get("id"));
        inTransaction(() -> createNativeQuery("update " + tableName + " set " + assignments + " where id = :id", params).executeUpdate());
    }
}
