// Stand-in for the host platform: version-control data keys.
package com.intellij.openapi.vcs;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.vfs.VirtualFile;

public final class VcsDataKeys {
  public static final DataKey<Iterable<VirtualFile>> VIRTUAL_FILES = DataKey.create("VIRTUAL_FILES");

  private VcsDataKeys() {}
}
