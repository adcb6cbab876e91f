// Stand-in for the host platform.
package com.intellij.openapi.editor;

public interface EditorSettings {
  boolean isLineMarkerAreaShown();

  void setLineMarkerAreaShown(boolean shown);

  boolean isUseSoftWraps();

  void setUseSoftWraps(boolean use);

  boolean isFoldingOutlineShown();

  void setFoldingOutlineShown(boolean shown);
}
