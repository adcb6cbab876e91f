package com.jetbrains.cidr.toolchains.eel;

import com.jetbrains.cidr.system.HostMachine;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A machine whose files this one reaches under a root folder (a container's or another machine's file system mounted
 * here): a path of its own is the path below that root.
 */
public class CidrEelHost implements HostMachine {
  private final @NotNull Path myRoot;

  public CidrEelHost(@NotNull Path root) {
    myRoot = root;
  }

  @Override
  public boolean isRemote() {
    return true;
  }

  /** The machine's own path of a path below the root; other paths stay as they are. */
  public @NotNull String convertToRemote(@NotNull String localPath) {
    Path path = Path.of(localPath);
    if (!path.startsWith(myRoot)) return localPath;
    return "/" + myRoot.relativize(path).toString().replace('\\', '/');
  }
}
