// Stand-in for the data grid platform: the colours of a grid (from the editor scheme and the grid's appearance settings).
package com.intellij.database.run.ui.grid;

import com.intellij.database.settings.DataGridAppearanceSettings;
import com.intellij.ui.JBColor;
import javax.swing.UIManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;

public class GridColorsScheme {
  private final boolean myUseConsoleFonts;
  private final DataGridAppearanceSettings mySettings;
  private Color myDefaultBackground;

  public GridColorsScheme(boolean useConsoleFonts, @Nullable DataGridAppearanceSettings settings) {
    myUseConsoleFonts = useConsoleFonts;
    mySettings = settings;
  }

  public boolean isUseConsoleFonts() {
    return myUseConsoleFonts;
  }

  public @Nullable DataGridAppearanceSettings getSettings() {
    return mySettings;
  }

  public @NotNull Color getDefaultBackground() {
    return myDefaultBackground != null ? myDefaultBackground : color("Table.background", Color.WHITE);
  }

  public void setDefaultBackground(@Nullable Color color) {
    myDefaultBackground = color;
  }

  public @NotNull Color getDefaultForeground() {
    return color("Table.foreground", Color.BLACK);
  }

  public @NotNull Color getGridColor() {
    return JBColor.border();
  }

  public @NotNull Color getSelectionBackground() {
    return color("Table.selectionBackground", new Color(0x2675BF));
  }

  public @NotNull Color getSelectionForeground() {
    return color("Table.selectionForeground", Color.WHITE);
  }

  private static @NotNull Color color(@NotNull String key, @NotNull Color fallback) {
    Color c = UIManager.getColor(key);
    return c != null ? c : fallback;
  }
}
