// Stand-in for the billing platform: the types of custom fields that the jobs declare.
package org.cyberix.model.crm.custom;

public enum CustomFieldTypeEnum {
    LONG, BOOLEAN, DATE, CHECKBOX_LIST
}
