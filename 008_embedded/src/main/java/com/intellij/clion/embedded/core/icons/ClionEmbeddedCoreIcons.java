/*
 * Holds the icons of the embedded core module as constants, each loaded once as a rasterized icon
 * through IconManager with this class's class loader. Icons given two paths use the second load
 * overload, which passes both the "expui" path and the ordinary path to IconManager. Icons given
 * one path use the first overload. Each call also passes an integer cache key and a flags value.
 */
package com.intellij.clion.embedded.core.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public final class ClionEmbeddedCoreIcons {
  @NotNull
  public static final Icon CustomGdbRunConfiguration = load("icons/expui/customGdbRunConfiguration.svg", "icons/CustomGdbRunConfiguration.svg", 117359429, 0);
  @NotNull
  public static final Icon Embedded_16x16 = load("icons/embedded@16x16.svg", 1840075765, 2);
  @NotNull
  public static final Icon Embedded_24x24 = load("icons/embedded@24x24.svg", -1124333692, 2);
  @NotNull
  public static final Icon Esp_16x16 = load("icons/esp@16x16.svg", -1762814701, 2);
  @NotNull
  public static final Icon Esp_24x24 = load("icons/esp@24x24.svg", -1569312781, 2);
  @NotNull
  public static final Icon OcdRunConfiguration = load("icons/expui/ocdRunConfiguration.svg", "icons/OcdRunConfiguration.svg", 2077555336, 0);
  @NotNull
  public static final Icon ResetMcu = load("icons/expui/resetMcu.svg", "icons/ResetMcu.svg", -1439202999, 2);
  @NotNull
  public static final Icon Segger_16x16 = load("icons/segger@16x16.svg", -2047293868, 2);
  @NotNull
  public static final Icon Segger_24x24 = load("icons/segger@24x24.svg", -1633476245, 2);

  /**
   * Used by the icons that have only one path, passing that path, the cache key and the flags
   * straight to loadRasterizedIcon.
   */
  @NotNull
  private static Icon load(@NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, ClionEmbeddedCoreIcons.class.getClassLoader(), cacheKey, flags);
  }

  /**
   * The first argument is the "expui" path, but it is passed to loadRasterizedIcon after the
   * ordinary path, so argument order differs between this overload's signature and that call.
   */
  @NotNull
  private static Icon load(@NotNull String expUIPath, @NotNull String path, int cacheKey, int flags) {
    return IconManager.getInstance().loadRasterizedIcon(path, expUIPath, ClionEmbeddedCoreIcons.class.getClassLoader(), cacheKey, flags);
  }
}
