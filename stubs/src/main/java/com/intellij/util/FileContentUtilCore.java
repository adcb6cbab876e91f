// Stand-in for the host platform: asks the files to be parsed again (their PSI is made anew when next asked for).
package com.intellij.util;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

public final class FileContentUtilCore {
  private FileContentUtilCore() {}

  public static void reparseFiles(VirtualFile... files) {
    reparseFiles(java.util.List.of(files));
  }

  public static void reparseFiles(Collection<? extends VirtualFile> files) {
    for (VirtualFile f : files) f.putUserData(REPARSE, Boolean.TRUE);
  }

  /** Set on a file that was asked to be parsed again. */
  public static final com.intellij.openapi.util.Key<Boolean> REPARSE = com.intellij.openapi.util.Key.create("FileContentUtilCore.reparse");
}
