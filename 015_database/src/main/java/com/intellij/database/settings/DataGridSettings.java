package com.intellij.database.settings;

import org.jetbrains.annotations.NotNull;

/** The settings of data grids: paging, transposition, the floating toolbar and how values are detected. */
public interface DataGridSettings {
  /** When a result is shown transposed (one row a column). */
  enum AutoTransposeMode { NEVER, ONE_ROW, ALWAYS }

  /** Where a grid shows its paging controls. */
  enum PagingDisplayMode { DATA_EDITOR_TOOLBAR, GRID_CENTER_FLOATING, GRID_LEFT_FLOATING, GRID_RIGHT_FLOATING }

  int getPageSize();

  void setPageSize(int pageSize);

  boolean isLimitPageSize();

  void setLimitPageSize(boolean limitPageSize);

  int getBytesLimitPerValue();

  void setBytesLimitPerValue(int bytesLimitPerValue);

  int getFiltersHistorySize();

  void setFiltersHistorySize(int size);

  @NotNull AutoTransposeMode getAutoTransposeMode();

  void setAutoTransposeMode(@NotNull AutoTransposeMode mode);

  @NotNull PagingDisplayMode getPagingDisplayMode();

  void setPagingDisplayMode(@NotNull PagingDisplayMode mode);

  boolean isDisableGridFloatingToolbar();

  void setDisableGridFloatingToolbar(boolean disable);

  boolean isFloatingToolbarCustomizable();

  void setFloatingToolbarCustomizable(boolean customizable);

  boolean isDetectTextInBinaryColumns();

  void setDetectTextInBinaryColumns(boolean detect);

  boolean isDetectUUIDInBinaryColumns();

  void setDetectUUIDInBinaryColumns(boolean detect);

  boolean isEnableLocalFilterByDefault();

  void setEnableLocalFilterByDefault(boolean enable);

  boolean isEnableImmediateCompletionInGridCells();

  void setEnableImmediateCompletionInGridCells(boolean enable);

  boolean isShowGeoAsBinary();

  void setShowGeoAsBinary(boolean showGeoAsBinary);

  boolean isEditArrayAsText();

  void setEditArrayAsText(boolean editArrayAsText);

  boolean isAddToSortViaAltClick();

  boolean isSortViaOrderBy();

  void setSortViaOrderBy(boolean sortViaOrderBy);
}
