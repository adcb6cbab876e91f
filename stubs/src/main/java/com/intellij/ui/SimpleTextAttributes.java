// Stand-in for the host platform.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;

/** Style and color of a fragment of a colored renderer. */
public class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, null);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(Font.ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(Font.PLAIN, Color.GRAY);

  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final int STYLE_ITALIC = Font.ITALIC;
  public static final int STYLE_STRIKEOUT = 0x04;
  public static final int STYLE_WAVED = 0x08;
  public static final int STYLE_UNDERLINE = 0x10;
  public static final int STYLE_BOLD_DOTTED_LINE = 0x20;
  public static final int STYLE_SEARCH_MATCH = 0x40;
  public static final int STYLE_SMALLER = 0x80;
  public static final int STYLE_OPAQUE = 0x100;
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAY_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes(STYLE_SMALLER, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, Color.GRAY);
  public static final SimpleTextAttributes SIMPLE_CELL_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, new Color(0x2470B3));
  public static final SimpleTextAttributes SHORTCUT_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes LINK_PLAIN_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, new Color(0x2470B3));
  public static final SimpleTextAttributes LINK_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE | STYLE_BOLD, new Color(0x2470B3));
  public static final SimpleTextAttributes EXCLUDED_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);

  private final int style;
  private final Color fgColor;
  private final Color bgColor;
  private final Color waveColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this(null, fgColor, null, style);
  }

  public SimpleTextAttributes(int style, Color fgColor, Color waveColor) {
    this(null, fgColor, waveColor, style);
  }

  public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
    this.style = style;
    this.fgColor = fgColor;
    this.bgColor = bgColor;
    this.waveColor = waveColor;
  }

  /** The Font style part (plain, bold, italic). */
  public int getFontStyle() {
    return style & (Font.BOLD | Font.ITALIC);
  }

  /** All the style flags. */
  public int getStyle() {
    return style;
  }

  public Color getBgColor() {
    return bgColor;
  }

  public Color getWaveColor() {
    return waveColor;
  }

  public boolean isWaved() {
    return (style & STYLE_WAVED) != 0;
  }

  public boolean isUnderline() {
    return (style & STYLE_UNDERLINE) != 0;
  }

  public static final int STYLE_CLICKABLE = 0x200;

  /** Whether the fragment reacts to a click (a link in a tree node). */
  public boolean isClickable() {
    return (style & STYLE_CLICKABLE) != 0;
  }

  public boolean isSmaller() {
    return (style & STYLE_SMALLER) != 0;
  }

  public SimpleTextAttributes derive(int style, Color fg, Color bg, Color wave) {
    return new SimpleTextAttributes(bg != null ? bg : bgColor, fg != null ? fg : fgColor, wave != null ? wave : waveColor,
                                    style == -1 ? this.style : style);
  }

  /** The weaker attributes overlaid with the stronger ones: styles joined, the stronger's colours where it has them. */
  public static SimpleTextAttributes merge(SimpleTextAttributes weak, SimpleTextAttributes strong) {
    return new SimpleTextAttributes(strong.bgColor != null ? strong.bgColor : weak.bgColor,
                                    strong.fgColor != null ? strong.fgColor : weak.fgColor,
                                    strong.waveColor != null ? strong.waveColor : weak.waveColor, weak.style | strong.style);
  }

  public static SimpleTextAttributes fromTextAttributes(com.intellij.openapi.editor.markup.TextAttributes attributes) {
    if (attributes == null) return REGULAR_ATTRIBUTES;
    return new SimpleTextAttributes(attributes.getBackgroundColor(), attributes.getForegroundColor(), null, attributes.getFontType());
  }

  public com.intellij.openapi.editor.markup.TextAttributes toTextAttributes() {
    return new com.intellij.openapi.editor.markup.TextAttributes(fgColor, bgColor, null, null, getFontStyle());
  }

  public Color getFgColor() {
    return fgColor;
  }
}
