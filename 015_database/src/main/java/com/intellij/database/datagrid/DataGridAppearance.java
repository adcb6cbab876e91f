// Stand-in for the data grid platform: how a grid looks (row numbers, booleans, fonts, stripes...).
package com.intellij.database.datagrid;

import com.intellij.database.settings.DataGridAppearanceSettings;
import org.jetbrains.annotations.NotNull;

public interface DataGridAppearance {
  void setResultViewShowRowNumbers(boolean show);

  void setBooleanMode(@NotNull DataGridAppearanceSettings.BooleanMode mode);

  void setResultViewAdditionalRowsCount(int count);

  void setResultViewSetShowHorizontalLines(boolean show);

  void setResultViewStriped(boolean striped);

  void setResultViewVisibleRowCount(int count);

  void setTransparentColumnHeaderBackground(boolean transparent);

  void setTransparentRowHeaderBackground(boolean transparent);

  void setAnonymousColumnName(@NotNull String name);

  void setResultViewAllowMultilineColumnLabels(boolean allow);

  void setStriped(boolean striped);
}
