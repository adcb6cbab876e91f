// Stand-in for the host platform: how the two sides of a directory diff's node differ.
package com.intellij.ide.diff;

public enum DiffType {
  SOURCE, TARGET, SEPARATOR, CHANGED, EQUAL, ERROR
}
