// Stand-in for the host platform.
package com.intellij.openapi.roots;

import com.intellij.host.HostVirtualFile;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/** The project's roots: the project folder is its only content root. */
@Service(Service.Level.PROJECT)
public final class ProjectRootManager {
  private final Project project;
  private final ProjectFileIndex fileIndex;

  public ProjectRootManager(Project project) {
    this.project = project;
    fileIndex = new ProjectFileIndex(project);
  }

  public static ProjectRootManager getInstance(Project project) {
    return project.getService(ProjectRootManager.class);
  }

  public ProjectFileIndex getFileIndex() {
    return fileIndex;
  }

  public VirtualFile[] getContentRoots() {
    return new VirtualFile[]{HostVirtualFile.of(Path.of(project.getBasePath()))};
  }
}
