// Stand-in for the host platform: an ignored file or folder of a project.
package com.intellij.openapi.vcs.changes;

import org.jetbrains.annotations.NotNull;

public final class IgnoredFileBean implements IgnoredFileDescriptor {
  private final String myPath;
  private final boolean myUnderDirectory;

  IgnoredFileBean(@NotNull String path, boolean underDirectory) {
    myPath = path;
    myUnderDirectory = underDirectory;
  }

  @Override
  public @NotNull String getPath() {
    return myPath;
  }

  @Override
  public boolean isUnderDirectory() {
    return myUnderDirectory;
  }

  @Override
  public String toString() {
    return myUnderDirectory ? myPath + "/" : myPath;
  }
}
