package com.intellij.database.vfs;

import org.jetbrains.annotations.NotNull;

/** Helpers for the paths of the database files: names made safe as one path segment. */
public final class DatabaseElementVirtualFileUtils {
  private DatabaseElementVirtualFileUtils() {
  }

  /** The name with its backslashes, slashes and colons escaped, so that it stands as one segment of a path. */
  public static @NotNull String escape(@NotNull String name) {
    StringBuilder sb = new StringBuilder(name.length());
    for (int i = 0; i < name.length(); i++) {
      char c = name.charAt(i);
      if (c == '\\' || c == '/' || c == ':') sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }
}
