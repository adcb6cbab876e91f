// Stand-in for the host platform: a save-file dialog.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWrapper;

import java.nio.file.Path;

public interface FileSaverDialog {
  /** The file chosen (null when cancelled). */
  VirtualFileWrapper save(Path baseDir, String filename);

  default VirtualFileWrapper save(VirtualFile baseDir, String filename) {
    return save(baseDir == null ? null : Path.of(baseDir.getPath()), filename);
  }
}
