/* Stand-in for the IntelliJ Platform: the facets of one module. */
package com.intellij.facet;

import com.intellij.openapi.module.Module;

public class FacetManager {
    private final Module module;

    private FacetManager(Module module) {
        this.module = module;
    }

    public static FacetManager getInstance(Module module) {
        return new FacetManager(module);
    }

    public Facet getFacetByType(FacetTypeId typeId) {
        return module.getFacets().get(typeId.getId());
    }
}
