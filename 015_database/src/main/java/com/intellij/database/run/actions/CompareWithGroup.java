/*
 * Opens a table diff between two sets of grid data. CompareWithGroup first finds the grid the user
 * is working in. It looks for a console result tab matching the data context or the selected tab,
 * and otherwise uses the selected editor for the current file if that editor holds a data hookup.
 * It then offers a self-comparison entry, followed by an entry for each console tab or open editor
 * whose hookup handle differs from the current one. Each entry shows a SimpleDiffRequest over the
 * two handles. DiffTablesAction compares two data tables selected in the database tree, creating a
 * lightweight hookup for each side on demand and loading its first page.
 */
package com.intellij.database.run.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.session.SessionsUtil;
import com.intellij.database.dataSource.connection.DGDepartment;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DatabaseTableGridDataHookUp;
import com.intellij.database.datagrid.DbGridDataHookUpUtil;
import com.intellij.database.datagrid.GridDataHookUpManager;
import com.intellij.database.datagrid.GridRequestSource;
import com.intellij.database.diff.TableDiffTool;
import com.intellij.database.editor.DataHookupContainer;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.run.ScriptingClientDataConsumer;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.vfs.DatabaseElementVirtualFileImpl;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseNodeWrappingService;
import com.intellij.diff.DiffManager;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CompareWithGroup extends ActionGroup implements DumbAware {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // With EDT, update and getChildren run on the UI thread, where getChildren reads tool-window
    // contents and the editor manager.
    return ActionUpdateThread.EDT;
  }

  public CompareWithGroup() {
    // Makes the group clickable on its own, so clicking it runs actionPerformed instead of only
    // expanding a submenu.
    getTemplatePresentation().setPerformGroup(true);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    super.update(e);
    // The paid-tier adjustment is applied on top of the default group presentation.
    DbeTierUtil.adjustPaidTier(e);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The popup lists this group's own children with speed search, hides disabled entries and
    // shows at most 20 rows.
    ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(DatabaseBundle.message("popup.title.data.grids"), this,
                                                                          e.getDataContext(), JBPopupFactory.ActionSelectionAid.SPEEDSEARCH,
                                                                          false, null, 20);
    DbUIUtil.showPopup(popup, null, e);
  }

  @Override
  public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    // Without an event there is no data context to find the current grid, so the group has no
    // children.
    if (e == null) return EMPTY_ARRAY;
    Pair<@Nls String, GridDataHookUpManager.HookUpHandle> current = getCurrentHookUp(e.getDataContext());
    if (current == null) return EMPTY_ARRAY;
    List<AnAction> result = new ArrayList<>();
    // The first entry compares the current grid with itself; the handles are the same object, so
    // the constructor prefixes its label with "*".
    result.add(new MyDiffAction(current.getFirst(), current.getFirst(), current.getSecond(), current.getSecond()));
    appendConsoles(result, e.getDataContext(), current.getFirst(), current.getSecond());
    appendEditors(result, e.getDataContext(), current.getFirst(), current.getSecond());
    return result.isEmpty() ? EMPTY_ARRAY : result.toArray(AnAction.EMPTY_ARRAY);
  }

  /**
   * Adds one entry per console result tab that holds a grid, with the current grid always on the
   * left side of the diff.
   */
  private static void appendConsoles(@NotNull List<AnAction> result,
                                     @NotNull DataContext ctx,
                                     @NotNull @NlsContexts.Label String curName,
                                     GridDataHookUpManager.@NotNull HookUpHandle curHandle) {
    Project project = CommonDataKeys.PROJECT.getData(ctx);
    if (project == null) return;
    GridDataHookUpManager hookUpManager = GridDataHookUpManager.getInstance(project);
    for (JdbcConsole console : JdbcConsole.getActiveConsoles(project)) {
      for (Content content : console.getContents()) {
        DataGrid grid = ScriptingClientDataConsumer.getDataGrid(content);
        if (grid == null) continue;
        GridDataHookUpManager.HookUpHandle handle = hookUpManager.getHandle(grid.getDataHookup());
        // Skips the current grid so it appears only once, as the starred self-comparison entry.
        if (handle.equals(curHandle)) continue;
        result.add(new MyDiffAction(curName, content.getTabName(), curHandle, handle));
      }
    }
  }

  /**
   * Adds one entry per open editor that carries a data hookup, labelled with the editor file's
   * presentable name.
   */
  private static void appendEditors(@NotNull List<AnAction> result,
                                    @NotNull DataContext ctx,
                                    @NotNull @NlsContexts.Label String curName,
                                    GridDataHookUpManager.@NotNull HookUpHandle curHandle) {
    Project project = CommonDataKeys.PROJECT.getData(ctx);
    if (project == null) return;
    FileEditorManager editorManager = FileEditorManager.getInstance(project);
    GridDataHookUpManager hookUpManager = GridDataHookUpManager.getInstance(project);
    for (FileEditor editor : editorManager.getAllEditors()) {
      // Editors that are not DataHookupContainer, such as plain text editors, have no grid to
      // compare and are skipped.
      DataHookupContainer tableEditor = ObjectUtils.tryCast(editor, DataHookupContainer.class);
      if (tableEditor == null) continue;
      GridDataHookUpManager.HookUpHandle handle = hookUpManager.getHandle(tableEditor.getDataHookup());
      if (handle.equals(curHandle)) continue;
      result.add(new MyDiffAction(curName, getEditorTitle(editor), curHandle, handle));
    }
  }

  private static @Nullable Pair<@Nls String, GridDataHookUpManager.HookUpHandle> getCurrentHookUp(@NotNull DataContext ctx) {
    // Both lookups run, and a console tab wins over an editor when each finds a grid.
    return ObjectUtils.chooseNotNull(getCurrentConsoleHookUp(ctx), getCurrentEditorHookUp(ctx));
  }

  private static @Nullable Pair<@Nls String, GridDataHookUpManager.HookUpHandle> getCurrentConsoleHookUp(@NotNull DataContext ctx) {
    Project project = CommonDataKeys.PROJECT.getData(ctx);
    ContentManager contentManager = ContentManagerUtil.getContentManagerFromContext(ctx, false);
    if (contentManager == null || project == null) return null;
    GridDataHookUpManager hookUpManager = GridDataHookUpManager.getInstance(project);
    DataGrid gridFromContext = ctx.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // Prefers the tab whose grid is the very grid in the data context, falling back to the tab the
    // content manager has selected.
    Content currentContent = ContainerUtil.find(contentManager.getContents(),
                                                content -> content != null && ScriptingClientDataConsumer.getDataGrid(content) == gridFromContext);
    if (currentContent == null) {
      currentContent = contentManager.getSelectedContent();
    }
    DataGrid currentGrid = currentContent != null ? ScriptingClientDataConsumer.getDataGrid(currentContent) : null;
    // If the context names a grid that no tab holds, the selected tab's grid differs from it and
    // null is returned, which leaves the choice to the editor lookup.
    if (currentGrid == null  || gridFromContext != null && currentGrid != gridFromContext) return null;

    return Pair.create(currentContent.getTabName(), hookUpManager.getHandle(currentGrid.getDataHookup()));
  }

  private static @Nullable Pair<@Nls String, GridDataHookUpManager.HookUpHandle> getCurrentEditorHookUp(@NotNull DataContext ctx) {
    Project project = CommonDataKeys.PROJECT.getData(ctx);
    VirtualFile file = CommonDataKeys.VIRTUAL_FILE.getData(ctx);
    if (project == null || file == null) return null;
    FileEditorManager editorManager = FileEditorManager.getInstance(project);
    GridDataHookUpManager hookUpManager = GridDataHookUpManager.getInstance(project);
    // Uses the editor currently selected for the file in the data context, which may not be the
    // focused component.
    FileEditor selectedEditor = editorManager.getSelectedEditor(file);
    DataHookupContainer editor = ObjectUtils.tryCast(selectedEditor, DataHookupContainer.class);
    if (editor == null) return null;
    return Pair.create(getEditorTitle(selectedEditor), hookUpManager.getHandle(editor.getDataHookup()));
  }

  private static @NlsContexts.Label String getEditorTitle(@NotNull FileEditor editor) {
    return editor.getFile().getPresentableName();
  }

  /**
   * One popup entry: a diff of two grid hookups with fixed display names, run when the entry is
   * chosen.
   */
  private static class MyDiffAction extends DumbAwareAction {
    private final @NlsContexts.Label String myName1;
    private final @NlsContexts.Label String myName2;

    GridDataHookUpManager.HookUpHandle myHandle1;
    GridDataHookUpManager.HookUpHandle myHandle2;

    MyDiffAction(@NlsContexts.Label @NotNull String name1,
                 @NlsContexts.Label @NotNull String name2,
                 @NotNull GridDataHookUpManager.HookUpHandle handle1,
                 @NotNull GridDataHookUpManager.HookUpHandle handle2) {
      // the entry comparing a grid with itself is marked with "*"
      super((handle1 == handle2 ? "*" : "") + StringUtil.escapeMnemonics(name2));
      myName1 = name1;
      myName2 = name2;
      myHandle1 = handle1;
      myHandle2 = handle2;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Project project = e.getProject();
      if (project == null) return;
      // The diff title reads "name1 vs name2", and each side wraps an existing hookup handle, so
      // no new data is loaded here.
      SimpleDiffRequest request = new SimpleDiffRequest(myName1 + " vs " + myName2,
                                                        new TableDiffTool.TableDiffContent(myHandle1, project),
                                                        new TableDiffTool.TableDiffContent(myHandle2, project), myName1, myName2);
      DiffManager.getInstance().showDiff(project, request);
    }
  }

  /**
   * Compares exactly two data tables selected in the database view, independent of any open grid.
   */
  public static class DiffTablesAction extends DumbAwareAction {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Update runs on a background thread, where it reads the selected nodes through
      // getDiffElements.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      Couple<BasicElement> pair = getDiffElements(e);
      Project project = e.getProject();
      if (pair == null || project == null) return;
      // Each tree node is wrapped into a DbElement and mapped to its table file. If either table
      // has no file, nothing is shown.
      DatabaseElementVirtualFileImpl table1 = DatabaseElementVirtualFileImpl.findFile(getDbElement(project, pair.getFirst()), false);
      DatabaseElementVirtualFileImpl table2 = DatabaseElementVirtualFileImpl.findFile(getDbElement(project, pair.getSecond()), false);
      if (table1 == null || table2 == null) return;
      String name1 = table1.getPresentableName();
      String name2 = table2.getPresentableName();

      // Each side is a factory taking a Disposable from the diff tool, so a hookup is created only
      // when the diff needs it and is tied to that disposable's lifetime.
      SimpleDiffRequest request = new SimpleDiffRequest(name1 + " vs " + name2,
                                                        new TableDiffTool.TableDiffContent(d -> createHookup(project, table1, d)),
                                                        new TableDiffTool.TableDiffContent(d -> createHookup(project, table2, d)),
                                                        name1, name2);
      DiffManager.getInstance().showDiff(project, request);
    }

    private static @Nullable DbElement getDbElement(@NotNull Project project, @NotNull BasicNode from) {
      // Returns null when the wrapping service yields something other than a DbElement.
      return ObjectUtils.tryCast(project.getService(DatabaseNodeWrappingService.class).wrap(from), DbElement.class);
    }

    /**
     * Gets or creates a lightweight hookup for the table, owned by the given disposable and
     * labelled with the session client title, then starts loading it before returning.
     */
    private static @NotNull DatabaseTableGridDataHookUp createHookup(Project project, DatabaseElementVirtualFileImpl table1, Disposable d) {
      DbDataSource dataSource = table1.findDataSource(project);
      DatabaseTableGridDataHookUp grid = DbGridDataHookUpUtil.getOrCreateLightweight(project, table1, d,
                                                                                     new DGDepartment.DataEditor(SessionsUtil.getQualifiedClientTitle(project, dataSource, table1)));
      // Only the first page is requested; the request place below tells the loader to leave row
      // ids out.
      grid.getLoader().loadFirstPage(new GridRequestSource(new DiffTablesRequestPlace()));
      return grid;
    }

    /**
     * Request place for diff loads. It only sets the row-id policy and otherwise keeps the
     * interface defaults.
     */
    public static class DiffTablesRequestPlace implements GridRequestSource.RequestPlace {
      @Override
      public @NotNull RowIdPolicy rowIdPolicy() {
        return RowIdPolicy.EXCLUDE;
      }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // The action is enabled and visible only when the selection yields a table pair.
      e.getPresentation().setEnabledAndVisible(getDiffElements(e) != null);
      DbeTierUtil.adjustPaidTier(e);
    }

    private static @Nullable Couple<BasicElement> getDiffElements(@NotNull AnActionEvent e) {
      BasicNode[] elements = DatabaseContextFun.getSelectedNodesArray(e.getDataContext());
      // With one or three selected nodes this returns null, as it does when two are selected but
      // either one is not a data-table kind.
      if (elements.length != 2) return null;
      BasicElement e1 = ObjectUtils.tryCast(elements[0], BasicElement.class);
      if (e1 == null || !DbImplUtilCore.isDataTable(e1.getKind())) return null;
      BasicElement e2 = ObjectUtils.tryCast(elements[1], BasicElement.class);
      if (e2 == null || !DbImplUtilCore.isDataTable(e2.getKind())) return null;
      // The pair keeps selection order, which decides the left and right sides of the diff.
      return Couple.of(e1, e2);
    }
  }
}
