// Stand-in for the host platform.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleUtilCore {
  private ModuleUtilCore() {}

  /** The module whose content holds the file: the project folder's module, or a module a content root was added to. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    Module module = ProjectFileIndex.getInstance(project).getModuleForFile(file);
    if (module != null) return module;
    for (Module m : ModuleManager.getInstance(project).getModules()) {
      if (ModifiableRootModel.contentRoots(m).stream().anyMatch(root -> file.toNioPath().startsWith(root))) return m;
    }
    return null;
  }
}
