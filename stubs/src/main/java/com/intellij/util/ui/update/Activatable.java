// Stand-in for the host platform.
package com.intellij.util.ui.update;

/** Told when its component is shown and hidden. */
public interface Activatable {
  default void showNotify() {
  }

  default void hideNotify() {
  }
}
