// Stand-in for the billing platform: the custom field values of an entity, by field code.
package org.cyberix.model.crm.custom;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public class CustomFieldValues {

    private final Map<String, List<CustomFieldValue>> valuesByCode = new TreeMap<>();

    @JsonCreator
    public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
        if (valuesByCode != null) {
            this.valuesByCode.putAll(valuesByCode);
        }
    }

    @JsonValue
    public Map<String, List<CustomFieldValue>> getValuesByCode() {
        return valuesByCode;
    }

    /**
     * Equal when stored as the same JSON, so that Hibernate sees a change of any value.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof CustomFieldValues && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return new CustomFieldValuesConverter().convertToDatabaseColumn(this);
    }
}
