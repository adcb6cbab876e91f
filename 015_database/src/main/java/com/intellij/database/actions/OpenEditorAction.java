/*
 * Actions for the database view that open an editor for the selected database objects: their DDL
 * source, their data source file, the files of data sources, their table data, family nodes, and
 * DDL from a data grid. Each action turns the selected PSI elements into Navigatable targets
 * through getNavigatables. The update method calls it with forInvoke false and enables the action
 * only when some target can navigate; actionPerformed calls it again with forInvoke true and
 * passes the result to OpenSourceUtil. OpenDDLGridAction stands apart from the base class and
 * navigates directly.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.dataSource.DdlMappingsManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridPomTarget;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.explorer.structure.DvTreeNodeRank;
import com.intellij.database.explorer.structure.DvTreeNodeRankFun;
import com.intellij.database.model.DasObject;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbElement;
import com.intellij.database.psi.DbGridGotoRelatedProvider;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.util.DasUtil;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbSqlUtil;
import com.intellij.database.util.DbTargetUtil;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.DatabaseNodeWrappingService;
import com.intellij.database.view.DatabaseNodeWrappingService.NodeWrapper;
import com.intellij.database.view.DbNavigationUtils;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.ImaginaryEditor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ui.configuration.actions.AlignedIconWithTextAction;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.sql.psi.SqlDefinition;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.ObjectUtils;
import com.intellij.util.OpenSourceUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.UIUtil;

import java.awt.event.MouseEvent;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class OpenEditorAction extends DumbAwareAction {
  {
    // Marks the action as wanting the injected data context, so the PSI data keys it reads come
    // from the injected fragment where there is one.
    setInjectedContext(true);
  }

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Update runs on a background thread, so every getNavigatables override must work there when
    // forInvoke is false.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    // The && chain short-circuits, so targets are only computed when a project exists and
    // isEnabled passes.
    boolean enabled = project != null && isEnabled(e) && getNavigatables(project, e, false).filter(o -> o.canNavigate()).isNotEmpty();
    e.getPresentation().setEnabled(enabled);
    // On a toolbar the button stays visible and is only disabled; in any other place a disabled
    // action is also hidden.
    e.getPresentation().setVisible(enabled || e.isFromActionToolbar());
  }

  /**
   * The default rule turns the action off for toggle-selection clicks and whenever a real text
   * editor is in context. An ImaginaryEditor counts as no editor. The console and data actions
   * override this and drop the editor check.
   */
  protected boolean isEnabled(@NotNull AnActionEvent e) {
    boolean mouseSelection = isMouseSelection(e);
    if (mouseSelection) return false;
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    return editor == null || editor instanceof ImaginaryEditor;
  }

  protected boolean isMouseSelection(@NotNull AnActionEvent e) {
    // Only a mouse event that toggles list selection counts, so a click that just changes a
    // multi-selection does not open anything.
    return e.getInputEvent() instanceof MouseEvent && UIUtil.isToggleListSelectionEvent((MouseEvent)e.getInputEvent());
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // Targets are built again with forInvoke true because the targets used while updating can
    // differ from the ones actually opened.
    OpenSourceUtil.navigate(true, true, getNavigatables(project, e, true));
  }

  /**
   * When forInvoke is false the result only has to show whether the action is available. The
   * result may hold targets that cannot navigate, because update filters them by canNavigate.
   */
  protected abstract @NotNull JBIterable<? extends Navigatable> getNavigatables(@NotNull Project project,
                                                                                @NotNull AnActionEvent e,
                                                                                boolean forInvoke);

  /**
   * A multi-selection array takes priority, and the single PSI_ELEMENT is used only when no array
   * is supplied.
   */
  private static @NotNull JBIterable<PsiElement> getPsiElements(@NotNull AnActionEvent e) {
    PsiElement[] array = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);
    return array == null
           ? JBIterable.of(e.getData(CommonDataKeys.PSI_ELEMENT))
           : JBIterable.of(array);
  }

  static class OpenDDLAction extends OpenEditorAction {
    @Override
    protected @NotNull JBIterable<Navigatable> getNavigatables(@NotNull Project project,
                                                               @NotNull AnActionEvent e,
                                                               boolean forInvoke) {
      // Each selected element becomes at most one target, and elements that map to null are
      // dropped. SQL elements navigate themselves. Any other element needs navigable source and a
      // containing file, and forInvoke is passed through to the file lookup too. While updating, a
      // plain descriptor for that file is enough; on invocation the element's own source
      // navigatable is used.
      return getPsiElements(e)
        .filterMap(n -> {
          DbElement o = DbNavigationUtils.extractDbElementFromPsi(n);
          if (o == null) return null;
          if (DbSqlUtil.isSqlElement(o)) return o;
          if (!DbNavigationUtils.canNavigateToSource(o)) return null;
          VirtualFile file = DbTargetUtil.getContainingFile(o, forInvoke);
          if (file == null) return null;
          return !forInvoke ? new OpenFileDescriptor(project, file) : DbNavigationUtils.createToSourceNavigatable(o);
        });
    }

    @Override
    public boolean displayTextInToolbar() {
      return true;
    }

    @Override
    public boolean useSmallerFontForTextInToolbar() {
      return true;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // On the database view toolbar the button shows the grid DDL text and no icon;
      // displayTextInToolbar makes it a text button.
      if (e.getPlace().equals("DatabaseViewToolbar")) {
        e.getPresentation().setText(DatabaseBundle.message("action.Jdbc.OpenEditor.Grid.DDL.text"));
        e.getPresentation().setIcon(null);
      }
    }
  }

  static class OpenConsoleAction extends OpenEditorAction {
    @Override
    protected boolean isEnabled(@NotNull AnActionEvent e) {
      // The editor check of the base rule is dropped, so the console can be opened even when a
      // text editor is in context.
      return !isMouseSelection(e);
    }

    @Override
    protected @NotNull JBIterable<Navigatable> getNavigatables(@NotNull Project project,
                                                               @NotNull AnActionEvent e,
                                                               boolean forInvoke) {
      return getPsiElements(e)
        .filterMap(o -> {
          DbElement element = DbNavigationUtils.extractDbElementFromPsi(o);
          if (element != null && DbNavigationUtils.canNavigateToDataSourceFile(element)) {
            return DbNavigationUtils.createToDataSourceFileNavigatable(element);
          }
          return null;
        });
    }
  }

  static class OpenFilesAction extends OpenEditorAction {

    @Override
    protected @NotNull JBIterable<Navigatable> getNavigatables(@NotNull Project project,
                                                               @NotNull AnActionEvent e, boolean forInvoke) {
      // Only data sources give targets; any other selected element turns into null and is dropped.
      return getPsiElements(e)
        .filterMap(n -> {
          DbDataSource o = ObjectUtils.tryCast(DbNavigationUtils.extractDbElementFromPsi(n), DbDataSource.class);
          LocalDataSource lds = DbImplUtil.getMaybeLocalDataSource(o);
          // a local data source is opened through its mapped DDL data source
          DbDataSource mapped = lds == null ? null :
            DdlMappingsManager.getInstance(project).findByDataSourceId(lds.getUniqueId())
              .filterMap(m -> DbPsiFacade.getInstance(project).findDataSource(m.getDdlDataSourceId()))
              .first();
          // A local data source with no usable DDL mapping gives no target; it never falls back to
          // opening itself. For example, if the mapping names DDL source X and X is found, X's
          // file opens instead. If no mapped id resolves, mapped stays null and the element is
          // skipped.
          if (mapped == null && lds != null) return null;
          // A data source that is not local keeps o as it is, because lds is null and so mapped is
          // null.
          if (mapped != null) o = mapped;
          if (o == null) return null;
          return DbNavigationUtils.createToDataSourceFileNavigatable(o);
        });
    }
  }

  static class OpenDataAction extends OpenEditorAction {
    @Override
    public void update(@NotNull AnActionEvent e) {
      super.update(e);
      // In the editor popup menu the action takes its go-to wording; everywhere else it shows the
      // plain data text.
      boolean goTo = ActionPlaces.EDITOR_POPUP.equals(e.getPlace());
      String text = DatabaseBundle.message(goTo ? "action.Jdbc.OpenEditor.Data.GoTo.text" : "action.Jdbc.OpenEditor.Data.text");
      e.getPresentation().setText(text);
    }

    @Override
    protected boolean isEnabled(@NotNull AnActionEvent e) {
      return !isMouseSelection(e);
    }

    @Override
    protected @NotNull JBIterable<Navigatable> getNavigatables(@NotNull Project project, @NotNull AnActionEvent e, boolean forInvoke) {
      return getPsiElements(e)
        .filterMap(o -> {
          DbElement element = getDbElement(o);
          // A grid is looked for only when a database element was resolved.
          DataGrid grid = element == null ? null : DataGridPomTarget.unwrapDataGrid(o);
          if (grid != null) {
            DasObject table = DataGridUtilCore.getDatabaseTable((CoreGrid)grid);
            // Passing false to isAncestor also counts the table itself, so selecting the grid's
            // own table, or something inside it, opens nothing new.
            if (table != null && DasUtil.isAncestor(table, element, false)) return null;
          }
          if (element != null && DbNavigationUtils.canNavigateToData(element)) {
            return DbNavigationUtils.createToDataNavigatable(element);
          }
          return null;
        });
    }

    /**
     * When the element is not itself a database element but an SQL definition, the first related
     * database element stands in for it.
     */
    private static @Nullable DbElement getDbElement(PsiElement o) {
      DbElement element = DbNavigationUtils.extractDbElementFromPsi(o);
      if (element != null) return element;
      SqlDefinition def = ObjectUtils.tryCast(o, SqlDefinition.class);
      if (def != null) {
        return SqlPsiFacade.getInstance(def.getProject()).findRelatedDbElements(def, false).first();
      }
      return null;
    }
  }

  static class OpenFamilyAction extends OpenEditorAction {
    @Override
    protected @NotNull JBIterable<? extends Navigatable> getNavigatables(@NotNull Project project,
                                                                         @NotNull AnActionEvent e,
                                                                         boolean forInvoke) {
      DataContext context = e.getDataContext();
      // Targets are node wrappers of top-level family nodes; forInvoke is ignored, and targets
      // that cannot navigate are removed here.
      return collectSelectedFamilyWrappers(context, project).filter(Navigatable::canNavigate);
    }

    private static JBIterable<? extends NodeWrapper> collectSelectedFamilyWrappers(@NotNull DataContext context, @NotNull Project project) {
      // The selection comes from the database tree when the context comes from there, and
      // otherwise from the navigatables in the context.
      if (DatabaseContextFun.fromDatabaseTree(context)) {
        return collectSelectedFamilyWrappersFromTree(context, project);
      }
      else {
        return collectSelectedFamilyWrappersFromDbWrapper(context);
      }
    }

    private static JBIterable<? extends NodeWrapper> collectSelectedFamilyWrappersFromTree(@NotNull DataContext context, @NotNull Project project) {
      Set<DvTreeNodeRank> ranks = DatabaseContextFun.getSelectedTreeNodeRanks(context);
      // Returns early when no selected node has the TL_FAMILY rank, so no wrapping service is
      // needed.
      if (!ranks.contains(DvTreeNodeRank.TL_FAMILY)) return JBIterable.empty();
      DatabaseNodeWrappingService wrappingService = project.getService(DatabaseNodeWrappingService.class);
      // Only TL_FAMILY nodes are wrapped; a null wrap result or one that is not a NodeWrapper is
      // dropped.
      return DatabaseContextFun.getSelectedNodes(context)
        .filter(n -> DvTreeNodeRankFun.getTreeNodeRank(n) == DvTreeNodeRank.TL_FAMILY)
        .filterMap(n -> wrappingService.wrap(n))
        .filter(NodeWrapper.class);
    }

    private static JBIterable<? extends NodeWrapper> collectSelectedFamilyWrappersFromDbWrapper(@NotNull DataContext context) {
      // Outside the tree, only wrappers whose node has the TL_FAMILY rank are kept from the
      // navigatable array.
      return JBIterable.of(context.getData(CommonDataKeys.NAVIGATABLE_ARRAY))
        .filter(NodeWrapper.class)
        .filter(nw -> DvTreeNodeRankFun.getTreeNodeRank(nw.getNode()) == DvTreeNodeRank.TL_FAMILY);
    }
  }
  /**
   * Works separately from the base class: it needs a data grid in context and a target element
   * found through DbGridGotoRelatedProvider, and it navigates straight away.
   */
  static class OpenDDLGridAction extends AlignedIconWithTextAction implements DumbAware {
    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
      // The same target lookup runs again in actionPerformed, which returns early if the target is
      // gone by then.
      boolean enabled = e.getData(DatabaseDataKeys.DATA_GRID_KEY) != null && DbGridGotoRelatedProvider.getTargetElement(element) != null;
      e.getPresentation().setEnabledAndVisible(enabled);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DbElement target = DbGridGotoRelatedProvider.getTargetElement(e.getData(CommonDataKeys.PSI_ELEMENT));
      if (target == null) return;

      EditorWindow editorWindow = e.getData(EditorWindow.DATA_KEY);
      // Making the event's editor window current before navigating opens the source in that window
      // rather than in whichever window was current before.
      if (editorWindow != null) {
        FileEditorManagerEx instanceEx = FileEditorManagerEx.getInstanceEx(target.getProject());
        instanceEx.setCurrentWindow(editorWindow);
      }
      DbNavigationUtils.navigateToSource(target, true);
    }
  }
}
