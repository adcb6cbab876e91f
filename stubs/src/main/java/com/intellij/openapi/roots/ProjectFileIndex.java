// Stand-in for the host platform.
package com.intellij.openapi.roots;

import com.intellij.host.HostVirtualFile;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/**
 * Which files belong to the project: its one content root is the project folder, and the .idea folder in it is
 * excluded.
 */
public class ProjectFileIndex {
  private final Project project;
  private final Path root;

  ProjectFileIndex(Project project) {
    this.project = project;
    root = Path.of(project.getBasePath()).toAbsolutePath().normalize();
  }

  /** The project's module for a file of its folder (not of .idea); null for other files. */
  public com.intellij.openapi.module.Module getModuleForFile(VirtualFile file, boolean honorExclusion) {
    Path path = Path.of(file.getPath()).toAbsolutePath().normalize();
    if (!path.startsWith(root) || honorExclusion && isExcluded(file)) return null;
    return com.intellij.openapi.module.ModuleManager.getInstance(project).getModules()[0];
  }

  public com.intellij.openapi.module.Module getModuleForFile(VirtualFile file) {
    return getModuleForFile(file, true);
  }

  public static ProjectFileIndex getInstance(Project project) {
    return ProjectRootManager.getInstance(project).getFileIndex();
  }

  public boolean isExcluded(VirtualFile file) {
    Path path = Path.of(file.getPath()).toAbsolutePath().normalize();
    return path.startsWith(root.resolve(".idea"));
  }

  /** The content root holding the file, or null for a file outside the project. */
  public VirtualFile getContentRootForFile(VirtualFile file) {
    Path path = Path.of(file.getPath()).toAbsolutePath().normalize();
    return path.startsWith(root) ? HostVirtualFile.of(root) : null;
  }
}
