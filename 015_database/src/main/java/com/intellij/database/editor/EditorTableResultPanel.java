/*
 * Shows grid results inside an editor, adding the database popup actions and data-context entries
 * to the base result panel. A map from column name to initial properties, set through
 * setInitialColumnProperties, can override the defaults the base class gives each column. The
 * overridable defaults are enabled state, content language, position and display type. Setting the
 * map calls columnAttributesUpdated so the grid picks up the new values. Columns absent from the
 * map keep the base class values.
 */
package com.intellij.database.editor;

import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridAppearance;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridFilteringModel;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.extractors.DisplayType;
import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Map;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditorTableResultPanel extends TableResultPanel {
  /**
   * Settings applied to a column by name when it first appears; a language of Language.ANY means
   * the base language is kept.
   */
  static class InitialColumnProperties {
    public final boolean enabled;
    public final @NotNull Language language;
    public final int position;
    public final DisplayType displayType;

    InitialColumnProperties(boolean enabled, @NotNull Language language, int position, DisplayType displayType) {
      this.enabled = enabled;
      this.language = language;
      this.position = position;
      this.displayType = displayType;
    }
  }

  /**
   * Starts as an empty map, so every lookup misses until properties are set; the getters still
   * handle null.
   */
  private Map<String, InitialColumnProperties> myInitialColumnProperties = Collections.emptyMap();

  public EditorTableResultPanel(@NotNull Project project,
                                @NotNull GridDataHookUp<GridRow, GridColumn> hookUp,
                                @NotNull BiConsumer<DataGrid, DataGridAppearance> configurator) {
    super(project, hookUp, DataGridUtil.getGridDatabasePopupActions(), configurator);
  }

  @Override
  protected void uiDataSnapshot(@NotNull DataSink sink) {
    super.uiDataSnapshot(sink);
    DataGridUtil.uiDataSnapshot(sink, this);
  }

  /**
   * Does nothing when the hook-up has no filtering model.
   */
  public void setIgnoreCurrentFilterText(boolean ignoreCurrentFilterText) {
    GridFilteringModel model = getDataHookup().getFilteringModel();
    if (model != null) {
      model.setIgnoreCurrentText(ignoreCurrentFilterText);
    }
  }

  @Override
  protected boolean isInitiallyDisabled(@NotNull GridColumn column) {
    // The map can disable further columns but cannot re-enable one the base class disables.
    if (super.isInitiallyDisabled(column)) return true;
    InitialColumnProperties properties = myInitialColumnProperties == null ? null : myInitialColumnProperties.get(column.getName());
    return properties != null && !properties.enabled;
  }

  @Override
  protected Language getInitialContentLanguage(@NotNull GridColumn column) {
    if (myInitialColumnProperties == null) return super.getInitialContentLanguage(column);
    InitialColumnProperties properties = myInitialColumnProperties.get(column.getName());
    Language result = properties != null ? properties.language : Language.ANY;
    // Example: an unmapped column gives ANY, and so does a mapped one stored with ANY; both fall
    // back to the base class language.
    return result == Language.ANY ? super.getInitialContentLanguage(column) : result;
  }

  @Override
  protected int getInitialPosition(@NotNull GridColumn column) {
    if (myInitialColumnProperties == null) return super.getInitialPosition(column);
    InitialColumnProperties properties = myInitialColumnProperties.get(column.getName());
    // A mapped column uses its stored position as is; an unmapped one keeps the base position.
    return properties != null ? properties.position : super.getInitialPosition(column);
  }

  /**
   * There is no base value here: null means no display type was recorded for the column, including
   * before any map is set.
   */
  @Nullable
  protected DisplayType getInitialDisplayType(@NotNull GridColumn column) {
    if (myInitialColumnProperties == null) return null;
    InitialColumnProperties properties = myInitialColumnProperties.get(column.getName());
    return properties != null ? properties.displayType : null;
  }

  void setInitialColumnProperties(@NotNull Map<String, InitialColumnProperties> properties) {
    myInitialColumnProperties = properties;
    // Replaces the whole map, not individual entries, then signals that column attributes changed
    // so the getters above are consulted again.
    columnAttributesUpdated();
  }
}
