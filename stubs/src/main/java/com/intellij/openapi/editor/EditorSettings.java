// Stand-in for the host platform.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isLineMarkerAreaShown();

  void setLineMarkerAreaShown(boolean shown);

  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean use);

  /** Whether the mouse wheel with a modifier changes the font size (this host's editors have no such zoom). */
  default void setWheelFontChangeEnabled(boolean enabled) {
  }

  boolean isFoldingOutlineShown();

  void setFoldingOutlineShown(boolean shown);
}
