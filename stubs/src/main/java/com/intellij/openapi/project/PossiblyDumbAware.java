// Stand-in for the host platform.
package com.intellij.openapi.project;

/** Something that may or may not work while the indexes are built. */
public interface PossiblyDumbAware {
  default boolean isDumbAware() {
    return false;
  }
}
