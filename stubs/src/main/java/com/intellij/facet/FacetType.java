/* Stand-in for the IntelliJ Platform: a facet type. */
package com.intellij.facet;

public class FacetType {
    private final FacetTypeId id;

    FacetType(String id) {
        this.id = new FacetTypeId(id);
    }

    public FacetTypeId getId() {
        return id;
    }
}
