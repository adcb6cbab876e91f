// Stand-in for the host platform.
package com.intellij.util;

/** Maps paths of this machine to paths of another one (a container, a remote host) and back. */
public interface PathMapper {
  boolean canReplaceLocal(String localPath);

  String convertToLocal(String remotePath);

  boolean canReplaceRemote(String remotePath);

  String convertToRemote(String localPath);

  /** Each path converted. */
  default java.util.List<String> convertToRemote(java.util.Collection<String> localPaths) {
    return localPaths.stream().map(this::convertToRemote).collect(java.util.stream.Collectors.toList());
  }
}
