/*
 * Jackson binding of one result type entry, holding the export and display names that
 * DbImplBuilder joins with the Java constant name key and the group key to make a ResultTypeNew.
 */
package com.nornetec.arielle.model.testdb;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TestDbResultType {

    private final String xmlExportName;
    private final String uiName;

    @JsonCreator
    public TestDbResultType(@JsonProperty("xmlExportName") String xmlExportName, @JsonProperty("uiName") String uiName) {
        this.xmlExportName = xmlExportName;
        this.uiName = uiName;
    }

    public String getXmlExportName() {
        return xmlExportName;
    }

    public String getUiName() {
        return uiName;
    }
}
