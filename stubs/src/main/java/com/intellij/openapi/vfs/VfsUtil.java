// Stand-in for the host platform.
package com.intellij.openapi.vfs;

import com.intellij.host.HostVirtualFile;
import java.io.File;
import java.nio.file.Path;

/** Converts between files on disk and virtual files. */
public final class VfsUtil {
  private VfsUtil() {}

  /** The virtual file of an existing file on disk, or null. */
  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return file.exists() ? HostVirtualFile.of(file.toPath().toAbsolutePath().normalize()) : null;
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }

  /** The path of file under ancestor, with the separator given, or null when it is not under it. */
  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    Path base = Path.of(ancestor.getPath()).normalize();
    Path path = Path.of(file.getPath()).normalize();
    if (!path.startsWith(base)) return null;
    return base.relativize(path).toString().replace(File.separatorChar, separator);
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return getRelativePath(file, ancestor, '/');
  }

  public static VirtualFile findFile(java.nio.file.Path path, boolean refreshIfNeeded) {
    return refreshIfNeeded ? LocalFileSystem.getInstance().refreshAndFindFileByNioFile(path) : LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, VirtualFile... files) {
    for (VirtualFile f : files) if (f != null) f.refresh(async, recursive);
  }

  public static void markDirtyAndRefresh(boolean async, boolean recursive, boolean reloadChildren, java.io.File... files) {
    for (java.io.File f : files) {
      VirtualFile vf = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(f);
      if (vf != null) vf.refresh(async, recursive);
    }
  }

  /** A name "prefix.ext", "prefix1.ext"... not taken in the directory. */
  public static String getNextAvailableName(VirtualFile dir, String prefix, String extension) {
    String ext = extension == null || extension.isEmpty() ? "" : "." + extension;
    String name = prefix + ext;
    for (int i = 1; dir.findChild(name) != null; i++) name = prefix + i + ext;
    return name;
  }

  public static void saveText(VirtualFile file, String text) throws java.io.IOException {
    file.setBinaryContent(text.getBytes(file.getCharset()));
  }

  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
    String relative = getRelativePath(dst, src, separatorChar);
    return relative != null ? relative : dst.getPath();
  }

  public static VirtualFile createDirectoryIfMissing(String directoryPath) throws java.io.IOException {
    java.io.File dir = new java.io.File(directoryPath);
    if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + directoryPath);
    return LocalFileSystem.getInstance().refreshAndFindFileByIoFile(dir);
  }

  public static java.util.List<VirtualFile> collectChildrenRecursively(VirtualFile root) {
    java.util.List<VirtualFile> result = new java.util.ArrayList<>();
    collect(root, result);
    return result;
  }

  private static void collect(VirtualFile file, java.util.List<VirtualFile> result) {
    result.add(file);
    if (file.isDirectory()) {
      VirtualFile[] children = file.getChildren();
      if (children != null) for (VirtualFile c : children) collect(c, result);
    }
  }
}
