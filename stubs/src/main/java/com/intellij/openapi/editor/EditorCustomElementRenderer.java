// Stand-in for the host platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Graphics;
import java.awt.Rectangle;

/** Draws an inlay. */
public interface EditorCustomElementRenderer {
  int calcWidthInPixels(Inlay inlay);

  /** The height of the element; the editor's line height when the renderer doesn't say. */
  default int calcHeightInPixels(Inlay inlay) {
    return inlay.getEditor().getLineHeight();
  }

  default void paint(Inlay inlay, Graphics g, Rectangle targetRegion, TextAttributes textAttributes) {}
}
