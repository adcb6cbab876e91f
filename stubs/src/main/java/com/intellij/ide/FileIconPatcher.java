// Stand-in for the host platform: changes a file's icon after the providers gave it (registered as fileIconPatcher).
package com.intellij.ide;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

public interface FileIconPatcher {
  ExtensionPointName<FileIconPatcher> EP_NAME = ExtensionPointName.create("com.intellij.fileIconPatcher");

  Icon patchIcon(Icon icon, VirtualFile file, int flags, Project project);
}
