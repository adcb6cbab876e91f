// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A counter that grows whenever what it tracks changes. */
public interface ModificationTracker {
  long getModificationCount();
}
