// Stand-in for the host platform: the local disk as a file system of virtual files.
package com.intellij.openapi.vfs;

import com.intellij.host.HostVirtualFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "file";
  public static final String PROTOCOL_PREFIX = "file://";
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    try {
      Path p = Path.of(path);
      return Files.exists(p) ? HostVirtualFile.of(p) : null;
    }
    catch (InvalidPathException e) {
      return null;
    }
  }

  public VirtualFile findFileByIoFile(File file) {
    return findFileByPath(file.getPath());
  }

  public VirtualFile refreshAndFindFileByIoFile(File file) {
    return findFileByIoFile(file);
  }

  public VirtualFile findFileByNioFile(Path path) {
    return findFileByPath(path.toString());
  }

  public VirtualFile refreshAndFindFileByNioFile(Path path) {
    return findFileByNioFile(path);
  }
}
