// Stand-in for the host platform.
package com.intellij.openapi.application;

import com.intellij.host.HostStateStore;

/** The host's folders: home (idea.home.path, else the working folder), config (idea.config.path) and system (idea.system.path). */
public final class PathManager {
  private PathManager() {}

  public static String getHomePath() {
    return System.getProperty("idea.home.path", System.getProperty("user.dir"));
  }

  /** The home's bin folder, where the host's own tools are. */
  public static String getBinPath() {
    return getHomePath() + "/bin";
  }

  public static String getConfigPath() {
    return HostStateStore.configDir().toString();
  }

  /** Where installed (not bundled) plugins go: idea.plugins.path, else the config folder's plugins folder. */
  public static String getPluginsPath() {
    return System.getProperty("idea.plugins.path", getConfigPath() + "/plugins");
  }

  public static java.nio.file.Path getSystemDir() {
    return java.nio.file.Path.of(getSystemPath());
  }

  public static String getSystemPath() {
    return System.getProperty("idea.system.path", System.getProperty("user.home") + "/.ide-host/system");
  }

  /** The host's log folder: idea.log.path, else the system folder's log folder. */
  public static String getLogPath() {
    return System.getProperty("idea.log.path", getSystemPath() + "/log");
  }
}
