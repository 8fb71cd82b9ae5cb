// Stand-in for the billing platform: the definition of a custom field, such as a job's parameter.
package org.cyberix.model.crm;

import java.util.Map;

import org.cyberix.model.crm.custom.CustomFieldTypeEnum;

public class CustomFieldTemplate {

    private String code;
    private String appliesTo;
    private boolean active;
    private String description;
    private CustomFieldTypeEnum fieldType;
    private Map<String, String> listValues;
    private boolean valueRequired;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setAppliesTo(String appliesTo) {
        this.appliesTo = appliesTo;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CustomFieldTypeEnum getFieldType() {
        return fieldType;
    }

    public void setFieldType(CustomFieldTypeEnum fieldType) {
        this.fieldType = fieldType;
    }

    public void setListValues(Map<String, String> listValues) {
        this.listValues = listValues;
    }

    public void setValueRequired(boolean valueRequired) {
        this.valueRequired = valueRequired;
    }
}
