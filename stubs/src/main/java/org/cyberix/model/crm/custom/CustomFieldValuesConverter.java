// Stand-in for the billing platform: stores custom field values as JSON, {"code":[{"long":12,"period":{...}}]}.
package org.cyberix.model.crm.custom;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

@Converter
public class CustomFieldValuesConverter implements AttributeConverter<CustomFieldValues, String> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String convertToDatabaseColumn(CustomFieldValues values) {
        try {
            return values == null ? null : MAPPER.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to write custom field values", e);
        }
    }

    @Override
    public CustomFieldValues convertToEntityAttribute(String json) {
        try {
            return json == null ? null : MAPPER.readValue(json, CustomFieldValues.class);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Unable to read custom field values " + json, e);
        }
    }
}
