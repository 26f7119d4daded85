/* Stand-in for the IntelliJ Platform: any facet type is known by the type string of the .iml file. */
package com.intellij.facet;

public class FacetTypeRegistry {
    private static final FacetTypeRegistry INSTANCE = new FacetTypeRegistry();

    public static FacetTypeRegistry getInstance() {
        return INSTANCE;
    }

    public FacetType findFacetType(String id) {
        return new FacetType(id);
    }
}
