// Stand-in for the host platform: a file chosen to be saved (it may not exist yet).
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;

public class VirtualFileWrapper {
  private final File myFile;

  public VirtualFileWrapper(File file) {
    myFile = file;
  }

  public VirtualFileWrapper(Path file) {
    this(file.toFile());
  }

  public File getFile() {
    return myFile;
  }

  public Path getPath() {
    return myFile.toPath();
  }

  public boolean exists() {
    return myFile.exists();
  }

  /** The virtual file of the file (made when asked and missing). */
  public VirtualFile getVirtualFile(boolean createIfNotExist) {
    if (createIfNotExist && !myFile.exists()) {
      try {
        File parent = myFile.getParentFile();
        if (parent != null) parent.mkdirs();
        myFile.createNewFile();
      }
      catch (java.io.IOException e) {
        return null;
      }
    }
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(myFile);
  }

  public VirtualFile getVirtualFile() {
    return getVirtualFile(false);
  }
}
