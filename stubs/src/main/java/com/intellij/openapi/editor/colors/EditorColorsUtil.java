// Stand-in for the host platform: colours of the global scheme.
package com.intellij.openapi.editor.colors;

import java.awt.Color;

public final class EditorColorsUtil {
  private EditorColorsUtil() {}

  public static EditorColorsScheme getGlobalOrDefaultColorScheme() {
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  public static Color getGlobalOrDefaultColor(ColorKey key) {
    return getGlobalOrDefaultColorScheme().getColor(key);
  }
}
