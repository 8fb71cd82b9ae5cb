// Stand-in for the billing platform: an entity with a code, a description and custom field values (column cf_values).
package org.cyberix.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.MappedSuperclass;

import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.model.crm.custom.CustomFieldValues;
import org.cyberix.model.crm.custom.CustomFieldValuesConverter;

@MappedSuperclass
public abstract class BusinessEntity extends BaseEntity {

    private String code;

    private String description;

    @Convert(converter = CustomFieldValuesConverter.class)
    @Column(name = "cf_values", columnDefinition = "text")
    private CustomFieldValues cfValues;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomFieldValues getCfValuesNullSafe() {
        if (cfValues == null) {
            cfValues = new CustomFieldValues(null);
        }
        return cfValues;
    }

    /**
     * The value of the field, the first one stored, or null.
     */
    public Object getCfValue(String code) {
        List<CustomFieldValue> values = getCfValuesNullSafe().getValuesByCode().get(code);
        return values == null || values.isEmpty() ? null : values.get(0).getValue();
    }

    /**
     * Replaces the values of the field with this one, without a period.
     */
    public void setCfValue(String code, Object value) {
        List<CustomFieldValue> values = new ArrayList<>();
        values.add(new CustomFieldValue(value, null));
        getCfValuesNullSafe().getValuesByCode().put(code, values);
    }

    public void removeCfValue(String code) {
        getCfValuesNullSafe().getValuesByCode().remove(code);
    }
}
