// Stand-in for the billing platform: a custom entity template stored in a custom table of its own.
package org.cyberix.model.customEntities;

public class CustomEntityTemplate {

    private final String code;

    public CustomEntityTemplate(String code) {
        this.code = code;
    }

    /**
     * The custom table's name: the template code in lower case.
     */
    public String getDbTablename() {
        return code.toLowerCase();
    }
}
