// Stand-in for the data grid platform: the grid of result sets and tables (rows GridRow, columns GridColumn) with its
// formatting, filtering, sorting, editing and presentation.
package com.intellij.database.datagrid;

import com.intellij.database.extractors.DisplayType;
import com.intellij.database.extractors.ObjectFormatter;
import com.intellij.database.run.ui.GridDataSupport;
import com.intellij.database.run.ui.grid.GridColorsScheme;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.Function;

public interface DataGrid extends CoreGrid<GridRow, GridColumn> {
  @NotNull ObjectFormatter getObjectFormatter();

  void setObjectFormatterProvider(@NotNull Function<DataGrid, ObjectFormatter> provider);

  @NotNull GridDataSupport getDataSupport();

  @NotNull GridLoader getLoader();

  @NotNull GridColorsScheme getColorsScheme();

  @NotNull EditorColorsScheme getEditorColorsScheme();

  @NotNull GridFilterAndSortingComponent getFilterComponent();

  @NotNull String getFilterText();

  void setFilterText(@NotNull String text, int caretPosition);

  void resetFilters();

  boolean isFilteringSupported();

  boolean isFilteringComponentShown();

  void toggleFilteringComponent();

  boolean isSortViaOrderBy();

  boolean isSortViaOrderBySupported();

  void setSortViaOrderBy(boolean sortViaOrderBy);

  /** Applies the pending edits; done when they are in the database. */
  @NotNull ActionCallback submit();

  void setCells(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns, @Nullable Object value);

  void setValueAt(@NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns, @Nullable Object value,
                  boolean allowImmediateUpdate, @Nullable Runnable moveToNextCellRunnable, @NotNull GridRequestSource source);

  /** The domains (types of values) of the grid's DBMS. */
  default @NotNull com.intellij.database.data.types.DomainRegistry getRegistry() {
    return com.intellij.database.data.types.BaseDomainRegistry.get(
      DataGridUtilCore.getDbms(this), com.intellij.database.util.DbImplUtilCore.getDatabaseVersion(DataGridUtilCore.getDatabaseSystem(this)));
  }

  /** The editor factories of values by domain (what Change Cell Type converts a cell's value with). */
  default @Nullable com.intellij.database.run.ui.grid.editors.TypeBasedGridCellEditorFactoryProvider<com.intellij.database.data.types.domain.Domain> getFactoryProvider() {
    return (grid, domain) -> new com.intellij.database.run.ui.grid.editors.DomainEditorFactory(domain);
  }

  /** Starts editing the lead selected cell with the value in its editor (an SQL expression is edited as its text). */
  void editSelectedCellWithValue(@Nullable Object value);

  @NotNull GridPresentationMode getPresentationMode();

  void setPresentationMode(@NotNull GridPresentationMode mode);

  boolean isColumnEnabled(@NotNull ModelIndex<GridColumn> column);

  void setColumnEnabled(@NotNull ModelIndex<GridColumn> column, boolean enabled);

  @NotNull Language getContentLanguage(@NotNull ModelIndex<GridColumn> column);

  void setContentLanguage(@NotNull ModelIndex<GridColumn> column, @NotNull Language language);

  /** The display type chosen for the column (null: chosen by the values). */
  @Nullable DisplayType getPureDisplayType(@NotNull ModelIndex<GridColumn> column);

  void setDisplayType(@NotNull ModelIndex<GridColumn> column, @NotNull DisplayType displayType);

  @NotNull RawIndexConverter getRawIndexConverter();

  /** The result is reused for another query: drops what was set for the previous one. */
  void adaptForNewQuery();

  void columnAttributesUpdated();

  /** The grid's cells changed (e.g. a value was injected into the model): it is painted again. */
  default void fireContentChanged(@Nullable GridRequestSource.RequestPlace place) {
    getPanel().getComponent().repaint();
  }

  void addDataGridListener(@NotNull DataGridListener listener, @NotNull com.intellij.openapi.Disposable disposable);

  /** Converts between model indices and view indices (columns can be moved in the view). */
  interface RawIndexConverter {
    @NotNull java.util.function.IntUnaryOperator column2View();

    @NotNull java.util.function.IntUnaryOperator column2Model();

    @NotNull java.util.function.IntUnaryOperator row2View();

    @NotNull java.util.function.IntUnaryOperator row2Model();
  }

  /** Hears what the user does in a grid (the filter, the sorting, its views, extraction); GridUtil.activeGridListener() tells it. */
  interface ActiveGridListener extends java.util.EventListener {
    com.intellij.util.messages.Topic<ActiveGridListener> TOPIC = com.intellij.util.messages.Topic.create("Active data grid", ActiveGridListener.class);

    default void onFilterApplied(@NotNull DataGrid grid) {
    }

    default void onSortingApplied(@NotNull DataGrid grid) {
    }

    default void onColumnSortingToggled(@NotNull DataGrid grid) {
    }

    default void onValueEditorOpened(@NotNull DataGrid grid) {
    }

    default void onAggregateViewOpened(@NotNull DataGrid grid) {
    }

    default void onRecordViewOpened(@NotNull DataGrid grid) {
    }

    default void onExtractToClipboardAction(@NotNull DataGrid grid) {
    }

    /** The grid's rows are about to be exported to a file (the export dialog opens). */
    default void onExtractToFileAction(@NotNull DataGrid grid) {
    }
  }
}
