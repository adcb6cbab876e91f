// Stand-in for the host platform.
package com.intellij.openapi.util;

/** A counter that grows whenever what it tracks changes. */
public interface ModificationTracker {
  /** A tracker of what never changes. */
  ModificationTracker NEVER_CHANGED = () -> 0;

  long getModificationCount();
}
