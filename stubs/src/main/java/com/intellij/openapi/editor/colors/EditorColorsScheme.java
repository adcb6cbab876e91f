// Stand-in for the host platform.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The colors of text attribute keys; a key with no colors of its own gets an underline of a color made from its name. */
public class EditorColorsScheme implements TextAttributesScheme {
  private static final EditorColorsScheme DEFAULT = new EditorColorsScheme();
  private final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();

  public EditorColorsScheme() {
    attributes.put(CodeInsightColors.ERRORS_ATTRIBUTES, new TextAttributes(null, null, Color.RED));
    attributes.put(CodeInsightColors.WARNINGS_ATTRIBUTES, new TextAttributes(null, new Color(0xF5EAC1), Color.ORANGE));
    attributes.put(CodeInsightColors.WEAK_WARNING_ATTRIBUTES, new TextAttributes(null, null, Color.GRAY));
    attributes.put(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes(null, new Color(0xCCCCFF), null));
    // the diff's inserted, deleted and modified lines
    attributes.put(TextAttributesKey.createTextAttributesKey("DIFF_INSERTED"), new TextAttributes(null, new Color(0xBEE6BE), null));
    attributes.put(TextAttributesKey.createTextAttributesKey("DIFF_DELETED"), new TextAttributes(null, new Color(0xD6D6D6), null));
    attributes.put(TextAttributesKey.createTextAttributesKey("DIFF_MODIFIED"), new TextAttributes(null, new Color(0xBCCFF9), null));
  }

  public static EditorColorsScheme getDefault() {
    return DEFAULT;
  }

  public TextAttributes getAttributes(TextAttributesKey key) {
    if (key == null) return null;
    return attributes.computeIfAbsent(key, k -> new TextAttributes(null, null, new Color(k.getExternalName().hashCode() & 0x7F7F7F)));
  }

  public void setAttributes(TextAttributesKey key, TextAttributes value) {
    attributes.put(key, value);
  }

  private final Map<ColorKey, Color> colors = new ConcurrentHashMap<>();
  private java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 13);

  /** The colour of a key: set in this scheme, else the key's default. */
  public Color getColor(ColorKey key) {
    if (key == null) return null;
    Color c = colors.get(key);
    return c != null ? c : key.getDefaultColor();
  }

  public void setColor(ColorKey key, Color color) {
    if (color == null) colors.remove(key);
    else colors.put(key, color);
  }

  public java.awt.Font getFont(EditorFontType type) {
    int style = switch (type) {
      case BOLD, CONSOLE_BOLD -> java.awt.Font.BOLD;
      case ITALIC, CONSOLE_ITALIC -> java.awt.Font.ITALIC;
      case BOLD_ITALIC, CONSOLE_BOLD_ITALIC -> java.awt.Font.BOLD | java.awt.Font.ITALIC;
      default -> java.awt.Font.PLAIN;
    };
    return font.deriveFont(style);
  }

  public String getEditorFontName() {
    return font.getName();
  }

  public int getEditorFontSize() {
    return font.getSize();
  }

  private Color defaultBackground;

  public Color getDefaultBackground() {
    return defaultBackground != null ? defaultBackground : Color.WHITE;
  }

  /** The background of the text (null: the scheme's white). */
  public void setDefaultBackground(Color color) {
    defaultBackground = color;
  }

  public Color getDefaultForeground() {
    return Color.BLACK;
  }

  public String getName() {
    return "Default";
  }
}
