// Stand-in for the host platform.
package com.intellij.openapi.roots;

/** The external build system a part of the project model was imported from. */
public interface ProjectModelExternalSource {
  String getDisplayName();

  String getId();
}
