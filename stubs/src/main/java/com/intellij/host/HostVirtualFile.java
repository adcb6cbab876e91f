// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A file on the local disk; one instance per path. */
public final class HostVirtualFile extends VirtualFile implements com.intellij.openapi.vfs.VirtualFileWithId {
  private static final Map<Path, HostVirtualFile> files = new ConcurrentHashMap<>();
  private final Path path;

  private HostVirtualFile(Path path) {
    this.path = path;
  }

  public static HostVirtualFile of(Path path) {
    return files.computeIfAbsent(path.toAbsolutePath().normalize(), HostVirtualFile::new);
  }

  public Path toPath() {
    return path;
  }

  @Override
  public VirtualFile getCanonicalFile() {
    try {
      Path real = path.toRealPath();
      return real.equals(path) ? this : of(real);
    }
    catch (java.io.IOException e) {
      return this;
    }
  }

  @Override
  public String getName() {
    return path.getFileName() == null ? path.toString() : path.getFileName().toString();
  }

  @Override
  public String getPath() {
    return path.toString().replace('\\', '/');
  }

  @Override
  public boolean isDirectory() {
    return Files.isDirectory(path);
  }
}
