// Stand-in for the data grid platform: applies a grid's colours to a table.
package com.intellij.database.run.ui.grid;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JTable;
import java.awt.Color;

public final class GridColorSchemeUtil {
  private GridColorSchemeUtil() {
  }

  public static void setUpTableColors(@NotNull JTable table, @NotNull GridColorsScheme scheme) {
    table.setBackground(scheme.getDefaultBackground());
    table.setForeground(scheme.getDefaultForeground());
    table.setGridColor(scheme.getGridColor());
    table.setSelectionBackground(scheme.getSelectionBackground());
    table.setSelectionForeground(scheme.getSelectionForeground());
  }

  public static @NotNull Color doGetBackground(@Nullable GridColorsScheme scheme) {
    return scheme == null ? new GridColorsScheme(false, null).getDefaultBackground() : scheme.getDefaultBackground();
  }

  public static @NotNull Color doGetGridColor(@Nullable GridColorsScheme scheme) {
    return scheme == null ? new GridColorsScheme(false, null).getGridColor() : scheme.getGridColor();
  }
}
