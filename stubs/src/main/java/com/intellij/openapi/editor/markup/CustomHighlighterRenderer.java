// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;

import java.awt.Graphics;

/** Draws a highlighter itself. */
public interface CustomHighlighterRenderer {
  void paint(Editor editor, RangeHighlighter highlighter, Graphics g);
}
