// Stand-in for the host platform: the editor's fonts.
package com.intellij.openapi.editor.colors;

import java.awt.Font;

public enum EditorFontType {
  PLAIN, BOLD, ITALIC, BOLD_ITALIC, CONSOLE_PLAIN, CONSOLE_BOLD, CONSOLE_ITALIC, CONSOLE_BOLD_ITALIC;

  public static Font getGlobalPlainFont() {
    return EditorColorsManager.getInstance().getGlobalScheme().getFont(PLAIN);
  }
}
