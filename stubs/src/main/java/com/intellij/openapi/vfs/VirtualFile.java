// Stand-in for the host platform.
package com.intellij.openapi.vfs;

/** A file or folder as the host sees it. */
public abstract class VirtualFile extends com.intellij.openapi.util.UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  /** The file type registered (fileType in plugin.xml) for the name's extension. */
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return com.intellij.openapi.fileTypes.FileTypeManager.getInstance().getFileTypeByFileName(getName());
  }

  /** Whether the file still exists. */
  public boolean isValid() {
    return java.nio.file.Files.exists(java.nio.file.Path.of(getPath()));
  }

  public abstract String getName();

  /** The path with '/' separators. */
  public abstract String getPath();

  public abstract boolean isDirectory();

  /** The child of that name in this folder, or null. */
  public VirtualFile findChild(String name) {
    java.nio.file.Path child = java.nio.file.Path.of(getPath()).resolve(name);
    return isDirectory() && java.nio.file.Files.exists(child) ? com.intellij.host.HostVirtualFile.of(child) : null;
  }

  /** The part of the name after the last dot, or null. */
  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  @Override
  public String toString() {
    return "file://" + getPath();
  }
}
