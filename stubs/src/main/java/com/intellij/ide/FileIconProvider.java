// Stand-in for the host platform: gives a file's icon (registered as fileIconProvider; the first that gives one wins).
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileIconProvider {
  ExtensionPointName<FileIconProvider> EP_NAME = ExtensionPointName.create("com.intellij.fileIconProvider");

  Icon getIcon(VirtualFile file, int flags, Project project);
}
