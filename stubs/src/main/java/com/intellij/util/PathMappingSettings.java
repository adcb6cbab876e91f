// Stand-in for the host platform.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A list of path mappings: the first mapping whose root starts a path maps it. */
public class PathMappingSettings implements PathMapper {
  /** A local root and the remote root holding the same files. */
  public static class PathMapping {
    private final String localRoot;
    private final String remoteRoot;

    public PathMapping(String localRoot, String remoteRoot) {
      this.localRoot = localRoot;
      this.remoteRoot = remoteRoot;
    }

    public String getLocalRoot() {
      return localRoot;
    }

    public String getRemoteRoot() {
      return remoteRoot;
    }
  }

  private final List<PathMapping> pathMappings = new ArrayList<>();

  public PathMappingSettings() {
  }

  public PathMappingSettings(Collection<PathMapping> mappings) {
    pathMappings.addAll(mappings);
  }

  public List<PathMapping> getPathMappings() {
    return pathMappings;
  }

  public void add(PathMapping mapping) {
    pathMappings.add(mapping);
  }

  public void addAll(Collection<PathMapping> mappings) {
    pathMappings.addAll(mappings);
  }

  private static boolean under(String path, String root) {
    String p = path.replace('\\', '/');
    String r = root.replace('\\', '/');
    return p.equals(r) || p.startsWith(r.endsWith("/") ? r : r + "/");
  }

  @Override
  public boolean canReplaceLocal(String localPath) {
    return pathMappings.stream().anyMatch(m -> under(localPath, m.localRoot));
  }

  @Override
  public String convertToLocal(String remotePath) {
    for (PathMapping m : pathMappings) {
      if (under(remotePath, m.remoteRoot)) return m.localRoot + remotePath.replace('\\', '/').substring(m.remoteRoot.replace('\\', '/').length());
    }
    return remotePath;
  }

  @Override
  public boolean canReplaceRemote(String remotePath) {
    return pathMappings.stream().anyMatch(m -> under(remotePath, m.remoteRoot));
  }

  @Override
  public String convertToRemote(String localPath) {
    for (PathMapping m : pathMappings) {
      if (under(localPath, m.localRoot)) return m.remoteRoot + localPath.replace('\\', '/').substring(m.localRoot.replace('\\', '/').length());
    }
    return localPath;
  }
}
