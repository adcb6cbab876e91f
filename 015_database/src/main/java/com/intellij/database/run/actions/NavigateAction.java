/*
 * An action on a database data grid that jumps from the selected rows to related rows in other
 * tables, following foreign keys and exported keys. update hides it during a Ctrl or Cmd mouse
 * event and enables it only when a selected column is part of such a key, using a set of column
 * names cached per grid. actionPerformed builds one query per related table, turns each into a
 * DescriptorData and then an OpenDataFileDescriptor, shaped by the BehaviorType advanced setting.
 * A single target is opened directly; otherwise a popup lists the targets, with clashing table
 * names prefixed by their parent.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DataGridBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.Dbms;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtil;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridRow;
import com.intellij.database.datagrid.ModelIndex;
import com.intellij.database.datagrid.ModelIndexSet;
import com.intellij.database.editor.OpenDataFileDescriptor;
import com.intellij.database.model.DasColumn;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasForeignKey;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTable;
import com.intellij.database.model.ModelRelationManager;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.ui.ColumnModelModification;
import com.intellij.database.run.ui.DataAccessType;
import com.intellij.database.run.ui.grid.documentation.DataGridDocumentationUtil;
import com.intellij.database.run.ui.grid.documentation.DataGridDocumentationUtil.KeyType;
import com.intellij.database.run.ui.grid.documentation.DataGridDocumentationUtil.QueryInfo;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DdlBuilder;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.vfs.DatabaseVirtualFileSystem;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.client.ClientSystemInfo;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.options.advanced.AdvancedSettings;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ErrorLabel;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.popup.list.ListPopupImpl;
import com.intellij.ui.popup.list.PopupListElementRenderer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.TriConsumer;
import com.intellij.util.containers.CollectionFactory;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;

import icons.DatabaseIcons;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NavigateAction extends DumbAwareAction implements GridAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // BGT runs update on a background thread, so the cache lookup and the key model reads it
    // triggers stay off the UI thread.
    return ActionUpdateThread.BGT;
  }

  /**
   * The default covers both directions: keys this table holds and keys other tables hold pointing
   * at it. actionPerformed passes the result to createDescriptorData and createStep, so a subclass
   * that overrides it changes both.
   */
  protected @NotNull EnumSet<KeyType> getKeyTypes() {
    return EnumSet.of(KeyType.FOREIGN, KeyType.EXPORTED);
  }

  private static List<QueryInfo> getQueries(@NotNull DasDataSource dataSource,
                                            @NotNull DataGrid dataGrid,
                                            @NotNull ModelIndexSet<GridRow> selectedRows,
                                            @NotNull EnumSet<KeyType> types) {
    return DataGridDocumentationUtil.buildQueries(dataSource, dataGrid, selectedRows, types);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    InputEvent inputEvent = e.getInputEvent();
    // The modifier is Meta on macOS and Ctrl elsewhere; while it is held during a mouse event the
    // action is hidden and disabled, before any grid or project lookups are done.
    if (inputEvent instanceof MouseEvent &&
        (inputEvent.getModifiersEx() & (ClientSystemInfo.isMac() ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK)) != 0) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    Project project = e.getProject();
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    DbDataSource dataSource = DataGridUtilCore.getDatabaseSystem(dataGrid);
    if (project == null || dataGrid == null || dataSource == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    // The provider caches the set on the grid and recomputes it when the PSI facade or the grid's
    // column model tracker reports a change. A null value means the grid is not showing a
    // DasTable, so the action is hidden.
    Set<String> navigatableColumns = CachedValuesManager.getManager(project).getCachedValue(dataGrid, getCacheValueProvider(dataGrid, project));
    if (navigatableColumns == null) {
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }

    ModelIndexSet<GridColumn> selectedColumnsIdx = dataGrid.getSelectionModel().getSelectedColumns();
    List<GridColumn> selectedColumns = dataGrid.getDataModel(DataAccessType.DATABASE_DATA).getColumns(selectedColumnsIdx);
    // Column names are compared exactly, since the cached set is a plain HashSet. Example:
    // selected columns id and name with cached set {id} give enabled = true.
    boolean enabled = ContainerUtil.exists(selectedColumns, c -> navigatableColumns.contains(c.getName()));
    // A disabled action stays visible in every place except "TableFloatingToolbar", where it is
    // shown only while it is enabled.
    boolean visible = enabled || !e.getPlace().equals("TableFloatingToolbar");
    e.getPresentation().setEnabled(enabled);
    e.getPresentation().setVisible(visible);
  }

  /**
   * Gathers this table's column names that take part in keys: for exported keys, the referenced
   * columns of this table; for foreign keys, this table's own key columns. A key whose other table
   * resolves to null adds nothing, and duplicate names collapse in the set.
   */
  private static @NotNull Set<String> computeNavigatableColumns(@NotNull Project project, @NotNull DasTable table) {
    JBIterable<DasForeignKey> exportedKeys = ModelRelationManager.getExportedKeys(project, table);
    JBIterable<DasForeignKey> foreignKeys = ModelRelationManager.getForeignKeys(project, table);
    HashSet<String> columns = new HashSet<>();
    exportedKeys.forEach(key -> {
      DasTable table1 = key.getTable();
      if (table1 == null) return;

      key.getRefColumns().names().forEach(name -> columns.add(name));
    });
    foreignKeys.forEach(key -> {
      DasTable table1 = key.getRefTable();
      if (table1 == null) return;

      key.getColumnsRef().names().forEach(name -> columns.add(name));
    });
    return columns;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    DataGrid dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    DasDataSource dataSource = DataGridUtilCore.getDatabaseSystem(dataGrid);
    if (dataGrid == null || dataSource == null || project == null) return;

    // Navigation needs at least one selected row, and every selected index must still be valid in
    // the grid; otherwise the action silently does nothing.
    ModelIndexSet<GridRow> selectedRows = dataGrid.getSelectionModel().getSelectedRows();
    int selectedRowCount = selectedRows.size();
    if (selectedRowCount == 0) return;
    for (ModelIndex<GridRow> index : selectedRows.asList()) {
      if (!index.isValid(dataGrid)) return;
    }

    // Each query yields at most one descriptor, in query order, so the popup lists targets in the
    // order the queries were built.
    List<DescriptorData> descriptorData = createDescriptorData(dataGrid, dataSource, getKeyTypes());
    List<OpenDataFileDescriptor> descriptors = convertDescriptors(project, descriptorData);

    // Exactly one target skips the popup and navigates at once with focus requested.
    if (descriptors.size() == 1) {
      descriptors.get(0).navigate(true);
      return;
    }

    BaseListPopupStep<OpenDataFileDescriptor> step = createStep(descriptors, getKeyTypes());
    ColoredListCellRenderer<OpenDataFileDescriptor> wrapper = createRenderer(descriptors);

    // The popup keeps its own element renderer but swaps in the shared ColoredListCellRenderer as
    // the item component. customizeComponent then lets that renderer paint the current value.
    ListPopupImpl popup = new ListPopupImpl(project, step) {
      @Override
      protected ListCellRenderer getListElementRenderer() {
        return new PopupListElementRenderer<OpenDataFileDescriptor>(this) {
          @Override
          protected JComponent createItemComponent() {
            // myTextLabel is replaced with an ErrorLabel before the wrapper is returned, because
            // the base renderer still expects a text label to exist.
            myTextLabel = new ErrorLabel();
            return wrapper;
          }

          @Override
          protected void customizeComponent(
            JList<? extends OpenDataFileDescriptor> kList,
            OpenDataFileDescriptor value,
            boolean isSelected) {
            // The row index is found with indexOf on the descriptor list, a linear search made for
            // each painted row.
            wrapper.getListCellRendererComponent(kList, value, descriptors.indexOf(value), isSelected, true);
          }
        };
      }
    };
    String shortcutText = KeymapUtil.getFirstKeyboardShortcutText(ActionManager.getInstance().getAction("QuickJavaDoc"));
    // The hint naming the QuickJavaDoc shortcut is added only when the list has items and that
    // action has a keyboard shortcut.
    if (!descriptors.isEmpty() && StringUtil.isNotEmpty(shortcutText)) {
      popup.setAdText(DatabaseBundle.message("popup.advertisement.use.in.table", shortcutText));
    }
    popup.showInBestPositionFor(e.getDataContext());
  }

  public static @NotNull List<OpenDataFileDescriptor> convertDescriptors(@NotNull Project project,
                                                                         @NotNull List<DescriptorData> descriptorData) {
    // Maps each DescriptorData field one-to-one into the descriptor constructor, keeping list
    // order and passing nulls through unchanged.
    List<OpenDataFileDescriptor> descriptors = ContainerUtil.map(descriptorData, it -> {
      return new OpenDataFileDescriptor(project, it.file, it.columnNames, it.description, it.values, it.condition);
    });
    return descriptors;
  }

  public static ColoredListCellRenderer<OpenDataFileDescriptor> createRenderer(List<OpenDataFileDescriptor> descriptors) {
    // Each descriptor's file is resolved to a DbElement once, up front, and files with no element
    // are dropped. The unique display names are therefore computed only from resolvable tables.
    Set<DbElement> elements = new HashSet<>(ContainerUtil.filter(
      ContainerUtil.map(descriptors, d -> DbImplUtilCore.findElement(d.getProject(), d.getFile())),
      o -> o != null));
    Map<DbElement, @NlsSafe String> uniqueTableNames = calcUniqueTableNames(elements);

    return new ColoredListCellRenderer<>() {
      @Override
      protected void customizeCellRenderer(@NotNull JList<? extends OpenDataFileDescriptor> list,
                                           OpenDataFileDescriptor value,
                                           int index, boolean selected, boolean hasFocus) {
        clear();
        setIcon(DatabaseIcons.Table);
        DbElement element = DbImplUtilCore.findElement(value.getProject(), value.getFile());
        // If the element cannot be resolved or has no computed name, the row falls back to the
        // bare virtual file name.
        String uniqueName = ObjectUtils.notNull(uniqueTableNames.get(element), value.getFile().getName());
        append(uniqueName, SimpleTextAttributes.REGULAR_ATTRIBUTES);
        append(": ", SimpleTextAttributes.GRAYED_ATTRIBUTES);
        // A rendered row reads as "table: description", with the separator and the description
        // grayed.
        append(value.getDescription(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
      }
    };
  }

  public static @NotNull BaseListPopupStep<OpenDataFileDescriptor> createStep(List<OpenDataFileDescriptor> descriptors,
                                                                              @NotNull EnumSet<KeyType> keyTypes) {
    String popupTitle = DatabaseBundle.message("popup.title.choose.target");
    BaseListPopupStep<OpenDataFileDescriptor> step = new BaseListPopupStep<>(popupTitle, descriptors) {
      @Override
      public PopupStep<?> onChosen(OpenDataFileDescriptor selectedValue, boolean finalChoice) {
        // Choosing an item navigates with focus requested and returns FINAL_CHOICE, which closes
        // the popup.
        selectedValue.navigate(true);
        return FINAL_CHOICE;
      }

      @Override
      public boolean isSpeedSearchEnabled() {
        return true;
      }

      @Override
      public @NotNull String getTextFor(OpenDataFileDescriptor value) {
        // Speed search matches against this text, which uses the raw file name rather than the
        // parent-qualified name the renderer shows.
        return value.getFile().getName() + ": " + value.getDescription();
      }
    };
    // The first target is preselected, so pressing Enter at once opens it.
    step.setDefaultOptionIndex(0);
    return step;
  }

  public static @NotNull Map<DbElement, @NlsSafe String> calcUniqueTableNames(@NotNull Set<DbElement> elements) {
    // Names are grouped case-insensitively, so "Users" and "users" count as the same name.
    Map<String, Set<DbElement>> nameToTables = CollectionFactory.createCaseInsensitiveStringMap();
    for (DbElement t : elements) {
      nameToTables.computeIfAbsent(t.getName(), s -> new HashSet<>()).add(t);
    }
    Map<DbElement, String> uniqueTablenames = new HashMap<>();
    for (DbElement t : elements) {
      Set<DbElement> elementsWithSameName = nameToTables.get(t.getName());
      // Any name shared by two or more elements gets its parent's name as a prefix. Example: users
      // in schemas public and audit plus orders give "public.users", "audit.users" and "orders".
      // With no parent the bare name is kept, so it can stay ambiguous.
      if (elementsWithSameName != null && elementsWithSameName.size() != 1) {
        DbElement parent = t.getParent();
        uniqueTablenames.put(t, (parent == null ? "" : parent.getName() + ".") + t.getName());
      }
      else {
        uniqueTablenames.put(t, t.getName());
      }
    }
    return uniqueTablenames;
  }

  public static @NotNull List<DescriptorData> createDescriptorData(@NotNull DataGrid dataGrid,
                                                                   @NotNull DasDataSource dataSource,
                                                                   @NotNull EnumSet<KeyType> keyTypes) {
    // The rows are read from the grid's current selection rather than passed in, so callers must
    // set the selection before calling.
    ModelIndexSet<GridRow> selectedRows = dataGrid.getSelectionModel().getSelectedRows();
    List<DescriptorData> descriptorData = new ArrayList<>();
    List<QueryInfo> queries = getQueries(dataSource, dataGrid, selectedRows, keyTypes);
    BehaviorType mode = BehaviorType.getSelectedType();

    for (QueryInfo it : queries) {
      String path = DatabaseElementVirtualFileImpl.getPath(dataSource, it.table, false);
      VirtualFile file = DatabaseVirtualFileSystem.getDatabaseFileSystem().findFileByPath(path);
      // Targets whose table has no file in the database virtual file system are skipped, so the
      // list can be shorter than the query list.
      if (file == null) continue;
      // Values are turned into display strings for the source columns; only the filter-all branch
      // uses these strings, to build its WHERE condition.
      List<String[]> formattedValuesLists = DataGridUtil.formatValues(dataGrid, it.sourceColumns, it.values);
      // @formatter:off
      DescriptorData descriptor = switch (mode) {
        // Filter-all leaves names and values null. It passes a condition built from the target
        // column names, the formatted values and the data source version, so the target opens
        // filtered to all matching rows.
        case NAVIGATE_AND_FILTER_ALL -> new DescriptorData(file, null, null, it.keysAndColumns,
                                                           DbImplUtil.defaultWhereCondition(it.targetColumnNames,
                                                                                            formattedValuesLists,
                                                                                            dataSource.getVersion()));
        // Select-first passes target column names and raw values with no condition, so the target
        // opens unfiltered and those values locate the row to select.
        case NAVIGATE_AND_SELECT_FIRST -> new DescriptorData(file,it.targetColumnNames, it.values, it.keysAndColumns, null);
      };
      // @formatter:on
      descriptorData.add(descriptor);
    }
    return descriptorData;
  }

  /**
   * The navigation mode is stored as an advanced setting; toString returns the localized label for
   * each constant.
   */
  public enum BehaviorType {
    NAVIGATE_AND_FILTER_ALL {
      @Override
      public String toString() {
        return DataGridBundle.message("advanced.setting.database.grid.navigate.to.related.rows.behavior.navigate.filter");
      }
    },
    NAVIGATE_AND_SELECT_FIRST {
      @Override
      public String toString() {
        return DataGridBundle.message("advanced.setting.database.grid.navigate.to.related.rows.behavior.navigate.select");
      }
    };

    /**
     * Both accessors use this one setting ID, so a mode set through setSelectedType is what
     * getSelectedType, and thus createDescriptorData, reads next.
     */
    private static final String ID = "database.grid.navigate.to.related.rows.behavior";

    public static void setSelectedType(BehaviorType type) {
      AdvancedSettings.setEnum(ID, type);
    }

    public static @NotNull BehaviorType getSelectedType() {
      return AdvancedSettings.getEnum(ID, BehaviorType.class);
    }
  }

  /**
   * Carries one navigation target. Depending on the mode, columnNames and values are set and
   * condition is null, or the reverse. Arrays and lists are stored as given, not copied.
   */
  public static class DescriptorData {
    public final VirtualFile file;
    public final String[] columnNames;
    public final List<Object[]> values;
    public final @NlsActions.ActionDescription String description;
    public final TriConsumer<DdlBuilder, List<DasColumn>, Dbms> condition;

    public DescriptorData(@NotNull VirtualFile file,
                          String @Nullable [] names,
                          List<Object @Nullable []> values,
                          @NlsActions.ActionDescription @Nullable String description,
                          @Nullable TriConsumer<DdlBuilder, List<DasColumn>, Dbms> condition) {
      this.file = file;
      this.columnNames = names;
      this.values = values;
      this.description = description;
      this.condition = condition;
    }
  }

  /**
   * The facade is fetched once per provider, while the table is looked up on each recomputation.
   * Grids without a column model tracker use NEVER_CHANGED, so only facade changes invalidate
   * them.
   */
  private static CachedValueProvider<Set<String>> getCacheValueProvider(@NotNull DataGrid dataGrid, @NotNull Project project) {
    DbPsiFacade psifacade = DbPsiFacade.getInstance(project);
    return () -> {
      DasObject table = DataGridUtilCore.getDatabaseTable(dataGrid);
      ModificationTracker columnModificationTracker =
        dataGrid instanceof ColumnModelModification columnModelModification ?
        columnModelModification.getColumnModelModificationTracker() :
        ModificationTracker.NEVER_CHANGED;
      if (table instanceof DasTable tbl) {
        return CachedValueProvider.Result.create(computeNavigatableColumns(project, tbl), psifacade, columnModificationTracker);
      }
      // A null result is still cached with the same dependencies, so update keeps the action
      // hidden until one of them changes.
      return CachedValueProvider.Result.create(null, psifacade, columnModificationTracker);
    };
  }
}
