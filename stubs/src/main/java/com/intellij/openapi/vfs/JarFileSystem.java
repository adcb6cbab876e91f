// Stand-in for the host platform: the files inside jar archives ("jar://archive!/path"), read with java.util.zip.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";
  public static final String JAR_SEPARATOR = "!/";
  private static final JarFileSystem INSTANCE = new JarFileSystem();

  public static JarFileSystem getInstance() {
    return INSTANCE;
  }

  @Override
  public String getProtocol() {
    return PROTOCOL;
  }

  /** The local archive file of a path "archive!/entry", or null. */
  public VirtualFile getVirtualFileForJar(VirtualFile entry) {
    String path = entry.getPath();
    int sep = path.indexOf(JAR_SEPARATOR);
    return sep < 0 ? null : LocalFileSystem.getInstance().findFileByPath(path.substring(0, sep));
  }

  public VirtualFile getLocalVirtualFileFor(VirtualFile entry) {
    return getVirtualFileForJar(entry);
  }

  /** The local archive itself stands for its root: its entries are read through getJarFile. */
  public VirtualFile getJarRootForLocalFile(VirtualFile file) {
    return file;
  }

  public ZipFile getJarFile(VirtualFile file) throws IOException {
    VirtualFile local = file.getPath().contains(JAR_SEPARATOR) ? getVirtualFileForJar(file) : file;
    return new ZipFile(new File(local.getPath()));
  }

  @Override
  public VirtualFile findFileByPath(String path) {
    int sep = path.indexOf(JAR_SEPARATOR);
    return LocalFileSystem.getInstance().findFileByPath(sep < 0 ? path : path.substring(0, sep));
  }
}
