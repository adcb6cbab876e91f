// Stand-in for the host platform: how a merge ended: cancelled, the left (yours) or right side taken, or resolved by hand.
package com.intellij.diff.merge;

public enum MergeResult {
  CANCEL, LEFT, RIGHT, RESOLVED
}
