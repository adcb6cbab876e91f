// Stand-in for the host platform.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The colors of text attribute keys; a key with no colors of its own gets an underline of a color made from its name. */
public class EditorColorsScheme {
  private static final EditorColorsScheme DEFAULT = new EditorColorsScheme();
  private final Map<TextAttributesKey, TextAttributes> attributes = new ConcurrentHashMap<>();

  public EditorColorsScheme() {
    attributes.put(CodeInsightColors.ERRORS_ATTRIBUTES, new TextAttributes(null, null, Color.RED));
    attributes.put(CodeInsightColors.WARNINGS_ATTRIBUTES, new TextAttributes(null, new Color(0xF5EAC1), Color.ORANGE));
    attributes.put(CodeInsightColors.WEAK_WARNING_ATTRIBUTES, new TextAttributes(null, null, Color.GRAY));
    attributes.put(EditorColors.SEARCH_RESULT_ATTRIBUTES, new TextAttributes(null, new Color(0xCCCCFF), null));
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
}
