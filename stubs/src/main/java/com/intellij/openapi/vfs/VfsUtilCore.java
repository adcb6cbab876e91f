// Stand-in for the host platform: path and URL helpers for virtual files.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class VfsUtilCore {
  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    Path a = Path.of(ancestor.getPath()).normalize();
    Path f = Path.of(file.getPath()).normalize();
    return f.startsWith(a) && !(strict && f.equals(a));
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor, char separator) {
    return VfsUtil.getRelativePath(file, ancestor, separator);
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return VfsUtil.getRelativePath(file, ancestor, '/');
  }

  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }

  public static String pathToUrl(String path) {
    return VirtualFileManager.constructUrl(LocalFileSystem.PROTOCOL, path);
  }

  public static String urlToPath(String url) {
    return url == null ? "" : VirtualFileManager.extractPath(url);
  }

  public static URL convertToURL(String url) {
    try {
      return new URL(url.replace("file://", "file:"));
    }
    catch (MalformedURLException e) {
      return null;
    }
  }

  public static String fixURLforIDEA(String url) {
    return url.startsWith("file:/") && !url.startsWith("file://") ? "file://" + url.substring(5) : url;
  }

  public static String loadText(VirtualFile file) throws IOException {
    return new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
  }

  public static VirtualFile findRelativeFile(String uri, VirtualFile base) {
    if (base != null) {
      VirtualFile f = base.findFileByRelativePath(uri);
      if (f != null) return f;
    }
    return LocalFileSystem.getInstance().findFileByPath(uri);
  }

  /** Visits the file, then (when the visitor says so) each child of it, depth first. */
  public static void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor) {
    if (!visitor.visitFile(file) || !file.isDirectory()) return;
    for (VirtualFile child : file.getChildren()) visitChildrenRecursively(child, visitor);
    visitor.afterChildrenVisited(file);
  }

  /** As {@link #visitChildrenRecursively(VirtualFile, VirtualFileVisitor)}, for a visitor that may throw the exception. */
  public static <E extends Exception> void visitChildrenRecursively(VirtualFile file, VirtualFileVisitor<?> visitor, Class<E> eClass) throws E {
    visitChildrenRecursively(file, visitor);
  }
}
