/* Stand-in for the IntelliJ Platform: whether any module of the project has a facet of a type. */
package com.intellij.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ProjectFacetManager {
    private final Project project;

    private ProjectFacetManager(Project project) {
        this.project = project;
    }

    public static ProjectFacetManager getInstance(Project project) {
        return new ProjectFacetManager(project);
    }

    public boolean hasFacets(FacetTypeId typeId) {
        for (Module module : project.getModules()) {
            if (module.getFacets().containsKey(typeId.getId())) {
                return true;
            }
        }
        return false;
    }
}
