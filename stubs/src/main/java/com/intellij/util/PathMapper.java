// Stand-in for the host platform.
package com.intellij.util;

/** Maps paths of this machine to paths of another one (a container, a remote host) and back. */
public interface PathMapper {
  boolean canReplaceLocal(String localPath);

  String convertToLocal(String remotePath);

  boolean canReplaceRemote(String remotePath);

  String convertToRemote(String localPath);
}
