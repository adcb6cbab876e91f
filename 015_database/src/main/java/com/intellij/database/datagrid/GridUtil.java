// Stand-in for the data grid platform: helpers of grids (finding the grid of a context, making grids, headers, editors
// wrapping a grid, references between results, notifications about files written).
package com.intellij.database.datagrid;

import com.intellij.database.run.ui.TableResultPanel;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public class GridUtil extends GridUtilCore {
  public static final DataKey<DataGrid> DATA_GRID_KEY = DataKey.create("DATA_GRID_KEY");

  /** The result a result was computed from (a content of a run layout). */
  public static final Key<Object> IN_REFERENCE = Key.create("GridUtil.IN_REFERENCE");
  /** Whether another result refers to this grid. */
  public static final Key<Boolean> IS_REFERENCED = Key.create("GridUtil.IS_REFERENCED");
  /** The results computed from this one. */
  public static final Key<Set<Object>> OUT_REFERENCES = Key.create("GridUtil.OUT_REFERENCES");

  private static final Key<FileEditor> EDITOR_WRAPPER = Key.create("GridUtil.EDITOR_WRAPPER");

  protected GridUtil() {
  }

  /** The settings of the grid (a database grid's are the database settings, DataGridUtil.configure). */
  public static @Nullable com.intellij.database.settings.DataGridSettings getSettings(@NotNull CoreGrid<?, ?> grid) {
    return grid.getUserData(com.intellij.database.DatabaseDataKeys.DATA_GRID_SETTINGS_KEY);
  }

  public static @Nullable DataGrid getDataGrid(@NotNull DataContext context) {
    return DATA_GRID_KEY.getData(context);
  }

  /** The values of the grid's selected cells, row by row, each as the extractor writes it. */
  public static void extractSelectedValues(@NotNull DataGrid grid, @NotNull com.intellij.database.extractors.GridExtractorsUtilCore.SingleValueExtractor extractor,
                                           @NotNull com.intellij.database.util.Out out) {
    GridModel<GridRow, GridColumn> model = grid.getDataModel(com.intellij.database.run.ui.DataAccessType.DATA_WITH_MUTATIONS);
    for (ModelIndex<GridRow> row : grid.getSelectionModel().getSelectedRows().asIterable()) {
      for (ModelIndex<GridColumn> column : grid.getSelectionModel().getSelectedColumns().asIterable()) {
        GridColumn c = model.getColumn(column);
        if (c != null) extractor.extract(out, model.getValueAt(row, column), c);
      }
    }
  }

  /** The selected rows of the grid, with their pending changes. */
  public static @NotNull java.util.List<GridRow> getSelectedGridRows(@NotNull DataGrid grid) {
    return grid.getDataModel(com.intellij.database.run.ui.DataAccessType.DATA_WITH_MUTATIONS).getRows(grid.getSelectionModel().getSelectedRows());
  }

  public static @NotNull DataGrid createDataGrid(@NotNull Project project, @NotNull GridDataHookUp<GridRow, GridColumn> hookUp,
                                                 @NotNull ActionGroup popupActions,
                                                 @NotNull BiConsumer<? super DataGrid, ? super DataGridAppearance> configurator) {
    return new TableResultPanel(project, hookUp, popupActions, configurator);
  }

  public static @NotNull DataGrid createPreviewDataGrid(@NotNull Project project, @NotNull GridDataHookUp<GridRow, GridColumn> hookUp,
                                                        @NotNull BiConsumer<? super DataGrid, ? super DataGridAppearance> configurator) {
    return new TableResultPanel(project, hookUp, ActionGroup.EMPTY_GROUP, configurator);
  }

  /** A grid that shows all its rows (no paging). */
  public static void configureFullSizeTable(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    appearance.setResultViewAdditionalRowsCount(0);
  }

  /** A grid whose search doesn't filter its rows at first: the stand-in grid has no search of its own rows, so nothing to switch. */
  public static void disableLocalFilterByDefault(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
  }

  /** A grid that shows the floating paging toolbar. */
  public static void withFloatingPaging(@NotNull DataGrid grid, @NotNull DataGridAppearance appearance) {
    grid.putUserData(com.intellij.database.run.ui.FloatingPagingManager.AVAILABLE_FOR_GRID_TYPE, true);
  }

  public static @NotNull ActionGroup getGridColumnHeaderPopupActions() {
    AnAction action = ActionManager.getInstance().getAction("Console.TableResult.ColumnHeaderPopup");
    return action instanceof ActionGroup g ? g : ActionGroup.EMPTY_GROUP;
  }

  public static @NotNull JComponent addGridHeaderComponent(@NotNull DataGrid grid) {
    return addGridHeaderComponent(grid, true, "Console.TableResult.Group", "Console.TableResult.Group.Secondary");
  }

  /** A toolbar of the grid's actions above it (a registered custom toolbar provider's, else the default one). */
  public static @NotNull JComponent addGridHeaderComponent(@NotNull DataGrid grid, boolean showFilter, @NotNull String groupId,
                                                           @Nullable String secondaryGroupId) {
    JPanel header = new JPanel(new BorderLayout());
    JPanel actions = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    AnAction group = ActionManager.getInstance().getAction(groupId);
    if (group instanceof ActionGroup g) {
      ActionToolbar toolbar = null;
      for (CustomGridToolbarProvider provider : CustomGridToolbarProvider.EP_NAME.getExtensionList()) {
        if ((toolbar = provider.createToolbar(grid, ActionPlaces.EDITOR_TOOLBAR, g)) != null) break;
      }
      if (toolbar == null) toolbar = ActionManager.getInstance().createActionToolbar(ActionPlaces.EDITOR_TOOLBAR, g, true);
      actions.add(toolbar.getComponent());
    }
    header.add(actions, BorderLayout.CENTER);
    JPanel top = new JPanel(new BorderLayout());
    top.add(header, BorderLayout.NORTH);
    if (showFilter) top.add(grid.getFilterComponent().getComponent(), BorderLayout.CENTER);
    grid.getPanel().setTopComponent(top);
    return header;
  }

  /** The file editor standing for a grid that is not in an editor (a result in a tool window). */
  public static @NotNull FileEditor getOrCreateEditorWrapper(@NotNull DataGrid grid, @NotNull Project project, @NotNull Supplier<String> name) {
    FileEditor editor = grid.getUserData(EDITOR_WRAPPER);
    if (editor == null) {
      editor = new FileEditor() {
        @Override public JComponent getComponent() { return grid.getPanel().getComponent(); }
        @Override public VirtualFile getFile() { return null; }
        @Override public String getName() { return StringUtil.notNullize(name.get()); }
        @Override public JComponent getPreferredFocusedComponent() { return grid.getPreferredFocusedComponent(); }
        @Override public void dispose() { }
        @Override public <T> T getUserData(@NotNull Key<T> key) { return grid.getUserData(key); }
        @Override public <T> void putUserData(@NotNull Key<T> key, @Nullable T value) { grid.putUserData(key, value); }
      };
      grid.putUserData(EDITOR_WRAPPER, editor);
    }
    return editor;
  }

  /** Edit actions are hidden in read-only grids (except in their own toolbar). */
  public static boolean hideEditActions(@NotNull DataGrid grid, @NotNull String place) {
    return !grid.isEditable() && !ActionPlaces.EDITOR_TOOLBAR.equals(place);
  }

  /** The path of an icon for HTML (the plain stand-in icons have none). */
  public static @NotNull String getIconPath(@NotNull Icon icon) {
    return icon.toString();
  }

  public static @NotNull ModelIndex<GridColumn> findColumn(@NotNull CoreGrid<GridRow, GridColumn> grid, @NotNull String name) {
    List<GridColumn> columns = grid.getDataModel(com.intellij.database.run.ui.DataAccessType.DATABASE_DATA).getColumns();
    for (int i = 0; i < columns.size(); i++) {
      if (name.equals(columns.get(i).getName())) return ModelIndex.of(i);
    }
    for (int i = 0; i < columns.size(); i++) {
      if (name.equalsIgnoreCase(columns.get(i).getName())) return ModelIndex.of(i);
    }
    return ModelIndex.of(-1);
  }

  /** The hook-up of the grid if it is of this class. */
  public static <T> @Nullable T getHookUp(@Nullable CoreGrid<?, ?> grid, @NotNull Class<T> hookUpClass) {
    Object hookUp = grid == null ? null : grid.getDataHookup();
    return hookUpClass.isInstance(hookUp) ? hookUpClass.cast(hookUp) : null;
  }

  /** The hook-up of a grid over a document's text (a CSV file or a part of one); null for other grids. */
  public static @Nullable DocumentDataHookUp getDocumentDataHookUp(@Nullable CoreGrid<?, ?> grid) {
    return getHookUp(grid, DocumentDataHookUp.class);
  }

  /** The file whose document the grid shows (a CSV or SQL file's grid); null for the grid of a query or a table. */
  public static @Nullable VirtualFile getVirtualFile(@NotNull CoreGrid<?, ?> grid) {
    com.intellij.openapi.editor.Document document = grid.getDataHookup() instanceof DocumentDataHookUp doc ? doc.getDocument() : null;
    return document == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getFile(document);
  }

  /** What the application's grid listeners are told of the grid the user works in. */
  public static @NotNull DataGrid.ActiveGridListener activeGridListener() {
    return com.intellij.openapi.application.ApplicationManager.getApplication().getMessageBus().syncPublisher(DataGrid.ActiveGridListener.TOPIC);
  }

  /** A plugin that would handle something (an extractor, a format) is not installed: nothing to suggest here. */
  public static void suggestPlugin(@NotNull String pluginId) {
  }

  /** The text of a notification about a file written, with a link to it. */
  public static @NotNull String getContent(@NotNull String text, @Nullable String path) {
    return path == null ? text : text + " <a href=\"file\">" + StringUtil.escapeXmlEntities(path) + "</a>";
  }

  /** Opens the file of a notification about a file written. */
  public static class FileNotificationListener implements NotificationListener {
    private final Project myProject;
    private final String myPath;

    public FileNotificationListener(@NotNull Project project, @NotNull String path) {
      myProject = project;
      myPath = path;
    }

    @Override
    public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(myPath);
      if (file != null) new OpenFileDescriptor(myProject, file).navigate(true);
    }
  }

  public static @NotNull ActionGroup emptyGroup() {
    return new DefaultActionGroup();
  }
}
