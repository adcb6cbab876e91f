// Stand-in for the host platform.
package com.intellij.openapi.editor.colors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A named key of text attributes; one key per name. */
public final class TextAttributesKey {
  private static final Map<String, TextAttributesKey> keys = new ConcurrentHashMap<>();
  private final String externalName;
  private volatile com.intellij.openapi.editor.markup.TextAttributes defaultAttributes;

  private TextAttributesKey(String externalName) {
    this.externalName = externalName;
  }

  public static TextAttributesKey createTextAttributesKey(String externalName) {
    return keys.computeIfAbsent(externalName, TextAttributesKey::new);
  }

  /** The key of the name, whose attributes are the given ones unless a scheme says otherwise. */
  public static TextAttributesKey createTextAttributesKey(String externalName, com.intellij.openapi.editor.markup.TextAttributes defaultAttributes) {
    TextAttributesKey key = createTextAttributesKey(externalName);
    key.defaultAttributes = defaultAttributes;
    return key;
  }

  public com.intellij.openapi.editor.markup.TextAttributes getDefaultAttributes() {
    return defaultAttributes;
  }

  public String getExternalName() {
    return externalName;
  }

  @Override
  public String toString() {
    return externalName;
  }
}
