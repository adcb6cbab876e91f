// Stand-in for the host platform.
package com.intellij.openapi.roots;

/** Something of the project model that can be built (a build configuration, an artifact). */
public interface ProjectModelBuildableElement {
}
