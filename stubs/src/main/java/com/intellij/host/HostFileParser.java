// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Parses files of one extension (registered as host.fileParser in plugin.xml). */
public interface HostFileParser {
  HostPsiFile parse(Project project, VirtualFile file, String text);
}
