// Stand-in for the host platform: the base of colour schemes; INHERITED_COLOR_MARKER means "use the parent scheme's colour".
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.EditorColorsScheme;

import java.awt.Color;

public abstract class AbstractColorsScheme extends EditorColorsScheme {
  public static final Color INHERITED_COLOR_MARKER = new Color(0, 0, 0, 0) {
    @Override
    public String toString() {
      return "INHERITED_COLOR_MARKER";
    }
  };
}
