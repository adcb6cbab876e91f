// Stand-in for the host platform.
package com.intellij.ide.scratch;

import com.intellij.host.HostStateStore;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/** Scratch files live in the scratches folder of the config folder. */
public final class ScratchUtil {
  private ScratchUtil() {}

  public static boolean isScratch(VirtualFile file) {
    return Path.of(file.getPath()).toAbsolutePath().normalize().startsWith(HostStateStore.configDir().resolve("scratches").toAbsolutePath().normalize());
  }
}
