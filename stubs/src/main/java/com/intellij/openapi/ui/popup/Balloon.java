// Stand-in for the host platform.
package com.intellij.openapi.ui.popup;

/** A balloon-shaped popup; where it points from its anchor. */
public interface Balloon {
  enum Position { below, above, atLeft, atRight }
}
