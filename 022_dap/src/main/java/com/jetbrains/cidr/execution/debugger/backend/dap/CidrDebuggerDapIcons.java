/*
 * Defines two icon constants, 16 and 24 pixel versions of one SVG, each loaded once at class
 * initialization through the platform IconManager.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class CidrDebuggerDapIcons {
  @NotNull
  public static final Icon Microsoft_16x16 = load("icons/microsoft@16x16.svg", -2006902088, 2);
  @NotNull
  public static final Icon Microsoft_24x24 = load("icons/microsoft@24x24.svg", -1842867131, 2);

  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    // Uses this class's loader so the path resolves among this module's resources; the cache key
    // and flags pass through unchanged.
    return IconManager.getInstance().loadRasterizedIcon(path, CidrDebuggerDapIcons.class.getClassLoader(), cacheKey, flags);
  }
}
