// Stand-in for the host platform: a path into a WSL distribution as Windows names it (\\wsl$\DISTRO\... or \\wsl.localhost\DISTRO\...).
package com.intellij.execution.wsl;

/** The distribution and the Linux path of a Windows UNC path into WSL. */
public final class WslPath {
  private final String myDistributionId;
  private final String myLinuxPath;

  private WslPath(String distributionId, String linuxPath) {
    myDistributionId = distributionId;
    myLinuxPath = linuxPath;
  }

  /** The path's WSL parts, or null when it is no UNC path into WSL (any path on this Linux machine). */
  public static WslPath parseWindowsUncPath(String path) {
    if (path == null) return null;
    String p = path.replace('/', '\\');
    String rest = p.startsWith("\\\\wsl$\\") ? p.substring(7) : p.startsWith("\\\\wsl.localhost\\") ? p.substring(16) : null;
    if (rest == null || rest.isEmpty()) return null;
    int slash = rest.indexOf('\\');
    String distribution = slash < 0 ? rest : rest.substring(0, slash);
    String linux = slash < 0 ? "/" : rest.substring(slash).replace('\\', '/');
    return new WslPath(distribution, linux);
  }

  public static boolean isWslUncPath(String path) {
    return parseWindowsUncPath(path) != null;
  }

  public static WSLDistribution getDistributionByWindowsUncPath(String path) {
    WslPath wslPath = parseWindowsUncPath(path);
    return wslPath == null ? null : wslPath.getDistribution();
  }

  public String getLinuxPath() {
    return myLinuxPath;
  }

  public WSLDistribution getDistribution() {
    return new WSLDistribution(myDistributionId);
  }
}
