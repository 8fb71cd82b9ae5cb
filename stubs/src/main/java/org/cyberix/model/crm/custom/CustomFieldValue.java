// Stand-in for the billing platform: one custom field value, kept under the name of its type, with its period if any.
package org.cyberix.model.crm.custom;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CustomFieldValue {

    @JsonProperty("string")
    private String stringValue;
    @JsonProperty("long")
    private Long longValue;
    @JsonProperty("double")
    private Double doubleValue;
    @JsonProperty("boolean")
    private Boolean booleanValue;
    @JsonProperty("date")
    private Date dateValue;
    @JsonProperty("map")
    private Map<String, Object> mapValue;
    @JsonProperty("list")
    private List<Object> listValue;
    @JsonProperty("period")
    private DatePeriod period;

    public CustomFieldValue() {
    }

    /**
     * Whole numbers are kept as long, other numbers as double.
     */
    @SuppressWarnings("unchecked")
    public CustomFieldValue(Object value, DatePeriod period) {
        this.period = period;
        if (value instanceof Integer || value instanceof Long || value instanceof Short) {
            longValue = ((Number) value).longValue();
        } else if (value instanceof Number) {
            doubleValue = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            booleanValue = (Boolean) value;
        } else if (value instanceof Date) {
            dateValue = (Date) value;
        } else if (value instanceof Map) {
            mapValue = (Map<String, Object>) value;
        } else if (value instanceof List) {
            listValue = (List<Object>) value;
        } else if (value != null) {
            stringValue = value.toString();
        }
    }

    @JsonIgnore
    public Object getValue() {
        for (Object value : new Object[] { stringValue, longValue, doubleValue, booleanValue, dateValue, mapValue, listValue }) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    public DatePeriod getPeriod() {
        return period;
    }
}
