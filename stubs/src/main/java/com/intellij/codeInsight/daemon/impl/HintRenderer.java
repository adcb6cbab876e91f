// Stand-in for the host platform: paints an inline hint (a small text in a rounded box) in an editor.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class HintRenderer {
  private HintRenderer() {}

  public static int calcWidthInPixels(Editor editor, String text, Integer widthAdjustment) {
    if (text == null) return 0;
    FontMetrics metrics = editor.getContentComponent().getFontMetrics(font(editor));
    return metrics.stringWidth(text) + 14 + (widthAdjustment == null ? 0 : widthAdjustment);
  }

  public static void paintHint(Graphics g, Editor editor, Rectangle r, String text, TextAttributes attributes,
                               TextAttributes textAttributes, Integer widthAdjustment) {
    if (text == null) return;
    Color background = attributes == null ? null : attributes.getBackgroundColor();
    if (background != null) {
      g.setColor(background);
      g.fillRoundRect(r.x + 2, r.y + 1, r.width - 4, r.height - 2, 8, 8);
    }
    Color foreground = textAttributes == null ? null : textAttributes.getForegroundColor();
    g.setColor(foreground == null ? editor.getContentComponent().getForeground() : foreground);
    g.setFont(font(editor));
    FontMetrics metrics = g.getFontMetrics();
    g.drawString(text, r.x + 7, r.y + (r.height + metrics.getAscent() - metrics.getDescent()) / 2);
  }

  private static Font font(Editor editor) {
    Font font = editor.getContentComponent().getFont();
    return font.deriveFont(font.getSize2D() - 1);
  }
}
