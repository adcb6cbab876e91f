// Stand-in for the host platform.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** File operations on paths. */
public final class NioFiles {
  private NioFiles() {}

  /** Deletes the file, or the directory with all it holds; nothing when it does not exist. */
  public static void deleteRecursively(Path path) throws IOException {
    if (!Files.exists(path, java.nio.file.LinkOption.NOFOLLOW_LINKS)) return;
    try (Stream<Path> walk = Files.walk(path)) {
      for (Path each : walk.sorted(Comparator.reverseOrder()).toList()) Files.delete(each);
    }
  }

  public static Path createDirectories(Path path) throws IOException {
    return Files.createDirectories(path);
  }

  /** Creates the file's parent directories; returns the file. */
  public static Path createParentDirectories(Path path) throws IOException {
    Path parent = path.getParent();
    if (parent != null) Files.createDirectories(parent);
    return path;
  }
}
