package com.intellij.database.util;

/** Helpers on data sources and their elements; those that need no user interface are in {@link DbImplUtilCore}. */
public final class DbImplUtil extends DbImplUtilCore {
  private DbImplUtil() {
  }

  /** Whether the file stands for a database object (a table or a routine opened in an editor). */
  public static boolean isDatabaseVirtualFile(@org.jetbrains.annotations.Nullable com.intellij.openapi.vfs.VirtualFile file) {
    return file instanceof com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
  }
}
