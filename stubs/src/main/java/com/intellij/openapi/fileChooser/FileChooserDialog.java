// Stand-in for the host platform: a dialog that chooses files and gives them back.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileChooserDialog {
  /** The files chosen (none when cancelled), starting at the first file to select. */
  VirtualFile[] choose(Project project, VirtualFile... toSelect);
}
