// Stand-in for the host platform: the colours of files and scopes by name (a fixed palette).
package com.intellij.ui;

import com.intellij.openapi.project.Project;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileColorManager {
  private static final Map<String, Color> COLORS = new LinkedHashMap<>();

  static {
    COLORS.put("Blue", new Color(0xEAF6FF));
    COLORS.put("Green", new Color(0xEFFAE7));
    COLORS.put("Orange", new Color(0xF6E9DC));
    COLORS.put("Rose", new Color(0xF2DCDA));
    COLORS.put("Violet", new Color(0xE6E0F1));
    COLORS.put("Yellow", new Color(0xFFFFE4));
    COLORS.put("Gray", new Color(0xF5F5F5));
  }

  private static final FileColorManager INSTANCE = new FileColorManager();

  public static FileColorManager getInstance(Project project) {
    return INSTANCE;
  }

  /** The palette colour of that name, or the colour of a hex text, or null. */
  public Color getColor(String id) {
    if (id == null) return null;
    Color c = COLORS.get(id);
    return c != null ? c : ColorHexUtil.fromHexOrNull(id);
  }

  public String getColorName(Color color) {
    for (Map.Entry<String, Color> e : COLORS.entrySet()) if (e.getValue().equals(color)) return e.getKey();
    return color == null ? null : ColorHexUtil.toHex(color);
  }

  /** The ids of the colours files and scopes can have (the palette's names here). */
  public java.util.Collection<String> getColorIDs() {
    return COLORS.keySet();
  }

  /** The name shown for a colour id: the palette's name, or the id itself. */
  public String getColorName(String id) {
    return id;
  }

  public java.util.Collection<String> getColorNames() {
    return COLORS.keySet();
  }

  public boolean isEnabled() {
    return true;
  }
}
