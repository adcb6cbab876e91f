// Stand-in for the data grid platform: how data grids look (booleans, stripes, fonts), the same for every grid.
package com.intellij.database.settings;

public interface DataGridAppearanceSettings {
  enum BooleanMode { TEXT, CHECKBOX }

  static DataGridAppearanceSettings getSettings() {
    return DataGridAppearanceSettingsImpl.getInstance();
  }

  BooleanMode getBooleanMode();

  void setBooleanMode(BooleanMode mode);

  boolean isStripedTable();

  void setStripedTable(boolean striped);

  boolean isUseGridCustomFont();

  void setUseGridCustomFont(boolean useCustomFont);

  String getGridFontFamily();

  void setGridFontFamily(String family);

  int getGridFontSize();

  void setGridFontSize(int size);

  float getGridLineSpacing();

  void setGridLineSpacing(float spacing);
}
