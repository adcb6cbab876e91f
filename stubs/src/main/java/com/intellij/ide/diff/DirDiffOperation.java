// Stand-in for the host platform: what synchronizing a directory diff's node does.
package com.intellij.ide.diff;

public enum DirDiffOperation {
  COPY_TO, COPY_FROM, MERGE, EQUAL, NONE, DELETE
}
