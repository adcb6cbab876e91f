// Stand-in for the data grid platform: the colour keys of grids in the editor colour schemes.
package com.intellij.database.editor;

import com.intellij.openapi.editor.colors.ColorKey;

public final class DataGridColors {
  public static final ColorKey GRID_SELECTION_BACKGROUND = ColorKey.createColorKey("DATA_GRID_SELECTION_BACKGROUND");
  public static final ColorKey GRID_SELECTION_FOREGROUND = ColorKey.createColorKey("DATA_GRID_SELECTION_FOREGROUND");
  public static final ColorKey GRID_NULL_VALUE = ColorKey.createColorKey("DATA_GRID_NULL_VALUE");
  public static final ColorKey GRID_STRIPE_COLOR = ColorKey.createColorKey("DATA_GRID_STRIPE_COLOR");

  private DataGridColors() {
  }
}
