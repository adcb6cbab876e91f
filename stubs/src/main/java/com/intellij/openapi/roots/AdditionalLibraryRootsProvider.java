// Stand-in for the host platform: adds libraries of files outside the project's roots (registered as additionalLibraryRootsProvider).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AdditionalLibraryRootsProvider {
  public abstract Collection<SyntheticLibrary> getAdditionalProjectLibraries(Project project);
}
