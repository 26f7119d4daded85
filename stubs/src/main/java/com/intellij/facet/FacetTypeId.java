/* Stand-in for the IntelliJ Platform: the id of a facet type, as in the .iml file. */
package com.intellij.facet;

public class FacetTypeId {
    private final String id;

    FacetTypeId(String id) {
        this.id = id;
    }

    String getId() {
        return id;
    }
}
