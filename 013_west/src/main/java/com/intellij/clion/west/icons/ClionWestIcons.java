/*
 * Exposes icon constants, each loaded once during class initialization from an SVG resource via
 * IconManager.
 */
package com.intellij.clion.west.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ClionWestIcons {
  public static final @NotNull Icon West = load("icons/west.svg", 974461062, 2);

  public static final @NotNull Icon WestToolWindow = load("icons/westToolWindow.svg", 528664044, 2);

  public static final @NotNull Icon WestToolWindow_20x20 = load("icons/westToolWindow@20x20.svg", -818186689, 2);

  /**
   * Paths resolve through this class's own class loader; cache key and flags pass through
   * unchanged.
   */
  private static @NotNull Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, ClionWestIcons.class.getClassLoader(), cacheKey, flags);
  }
}
