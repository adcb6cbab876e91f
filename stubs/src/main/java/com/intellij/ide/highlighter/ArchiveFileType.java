// Stand-in for the host platform: the file type of archives (.jar, .zip).
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

public class ArchiveFileType implements FileType {
  public static final ArchiveFileType INSTANCE = new ArchiveFileType();

  @Override
  public String getName() {
    return "ARCHIVE";
  }

  public String getDefaultExtension() {
    return "jar";
  }
}
