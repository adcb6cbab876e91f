// Stand-in for the host platform: the file types by name and extension.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.vfs.VirtualFile;

public class FileTypeRegistry {
  private static final FileTypeRegistry INSTANCE = new FileTypeRegistry();

  public static FileTypeRegistry getInstance() {
    return INSTANCE;
  }

  public boolean isFileOfType(VirtualFile file, FileType type) {
    FileType actual = file.getFileType();
    return actual == type || (actual != null && type != null && actual.getName().equals(type.getName()));
  }

  public FileType getFileTypeByFileName(String fileName) {
    return FileTypeManager.getInstance().getFileTypeByFileName(fileName);
  }

  public FileType getFileTypeByExtension(String extension) {
    return FileTypeManager.getInstance().getFileTypeByFileName("file." + extension);
  }
}
