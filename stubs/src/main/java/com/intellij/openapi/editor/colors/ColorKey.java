// Stand-in for the host platform: the key of a colour of a scheme.
package com.intellij.openapi.editor.colors;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ColorKey implements Comparable<ColorKey> {
  private static final Map<String, ColorKey> KEYS = new ConcurrentHashMap<>();
  private final String myExternalName;
  private final Color myDefaultColor;

  private ColorKey(String externalName, Color defaultColor) {
    myExternalName = externalName;
    myDefaultColor = defaultColor;
  }

  public static ColorKey find(String externalName) {
    return KEYS.computeIfAbsent(externalName, n -> new ColorKey(n, null));
  }

  public static ColorKey createColorKey(String externalName) {
    return find(externalName);
  }

  public static ColorKey createColorKey(String externalName, Color defaultColor) {
    return KEYS.computeIfAbsent(externalName, n -> new ColorKey(n, defaultColor));
  }

  public String getExternalName() {
    return myExternalName;
  }

  public Color getDefaultColor() {
    return myDefaultColor;
  }

  @Override
  public int compareTo(ColorKey o) {
    return myExternalName.compareTo(o.myExternalName);
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}
