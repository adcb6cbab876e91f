/*
 * Decides when the data source manager action is enabled and visible, and opens the data source
 * manager dialog for the data source found in the event's context. getDataSourceFromEvent resolves
 * that data source from the database tree selection or from the grid, file or PSI element. update
 * combines where the event came from (tree, toolbar, main menu, context menu, bare key event) with
 * whether the context is or lies inside a data source. Shortcut handling compares the pressed
 * keystroke with the action's own first keystroke.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.DatabaseDataKeys;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DataGridUtilCore;
import com.intellij.database.explorer.structure.DvTreeNodeRank;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.common.CollectionFun;
import com.intellij.database.view.DataSourceNode;
import com.intellij.database.view.DatabaseContextFun;
import com.intellij.database.view.ui.DataSourceManagerDialog;
import com.intellij.openapi.actionSystem.ActionUiKind;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PlatformUtils;

import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManageDataSourcesAction extends DumbAwareAction {

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Returns null when the event comes from the tree without a project, has no selection-related
   * data source, or has no data source in its grid, file or PSI element.
   */
  static @Nullable DasDataSource getDataSourceFromEvent(@NotNull AnActionEvent e) {
    DataContext dc = e.getDataContext();
    if (DatabaseContextFun.fromDatabaseTree(dc)) {
      Project project = e.getProject();
      if (project == null) return null;
      List<@NotNull DataSourceNode> dsns = DatabaseContextFun.getSelectionRelatedDataSources(dc);
      // Several data sources may relate to the selection; only the first one is used.
      DataSourceNode dsn = dsns.stream().findFirst().orElse(null);
      return dsn != null ? dsn.dataSource : null;
    }
    PsiElement element = e.getData(CommonDataKeys.PSI_ELEMENT);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    DataGrid grid = e.getData(DatabaseDataKeys.DATA_GRID_KEY);
    // The first non-null source wins: the grid's database system, then the file's forced data
    // source, then the nearest DbDataSource enclosing the PSI element, including the element
    // itself; a result that is not a DbDataSource becomes null.
    DbDataSource ds = ObjectUtils.tryCast(ObjectUtils.coalesce(DataGridUtilCore.getDatabaseSystem(grid), DbImplUtilCore.getForcedDataSource(file), PsiTreeUtil.getParentOfType(element, DbDataSource.class, false)), DbDataSource.class);
    return ds;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;

    // The data source passed here may be null.
    DataSourceManagerDialog.showDialog(project, getDataSourceFromEvent(e), null);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    Project project = e.getProject();
    if (project == null) {
      presentation.setEnabledAndVisible(false);
      return;
    }
    DataContext dc = e.getDataContext();
    ActionUiKind eUiKind = e.getUiKind();
    KeyEvent keyEvent = e.getInputEvent() instanceof KeyEvent ke ? ke : null;
    boolean fromTree = DatabaseContextFun.fromDatabaseTree(dc);
    boolean fromActionToolbar = e.isFromActionToolbar();
    boolean fromMainMenu = eUiKind == ActionUiKind.MAIN_MENU || eUiKind instanceof ActionUiKind.Popup p && p.isMainMenu() ||
                           eUiKind == ActionUiKind.SEARCH_POPUP; // the search popup counts as the main menu
    boolean fromContextMenu = e.isFromContextMenu();
    // True only for a key press that came with no UI kind, such as a keyboard shortcut.
    boolean withKeyEvent = eUiKind == ActionUiKind.NONE && keyEvent != null;
    boolean isDataGrip = PlatformUtils.isDataGrip();
    boolean explicitly = fromMainMenu || fromActionToolbar;

    boolean isOrInsideDS;
    boolean isDS;
    if (fromTree) {
      DataSourceNode dsn = DatabaseContextFun.getSelectionRelatedSingleDataSource(dc);
      isOrInsideDS = dsn != null;
      // isDS holds only when every selected tree node has the top-level root rank.
      isDS = CollectionFun.containsOnly(DatabaseContextFun.getSelectedTreeNodeRanks(dc), DvTreeNodeRank.TL_ROOT);
    }
    else {
      PsiElement psiElement = dc.getData(CommonDataKeys.PSI_ELEMENT);
      isDS = psiElement instanceof DbDataSource;
      isOrInsideDS = isDS || isInConsoleWithDataSource(e, psiElement);
    }

    // Outside DataGrip and outside the tree, a shortcut counts only if it matches the action's
    // first keystroke and the context is or lies inside a data source; isFirstApplicableShortcut
    // is reached only after withKeyEvent has confirmed a key event.
    boolean accessibleByShortcut = withKeyEvent &&
                                   (isDataGrip || fromTree && isOrInsideDS || isFirstApplicableShortcut(e) && isOrInsideDS);
    boolean enabled = isDataGrip || fromTree || explicitly || accessibleByShortcut;
    // Example: a right-click on a single data source node gives fromTree true and isDS true, so
    // the action is enabled and visible with the popup text; a right-click on a table gives isDS
    // false, so it is enabled but hidden.
    boolean visible = explicitly || fromContextMenu && isDS || accessibleByShortcut;

    presentation.setEnabled(enabled);
    presentation.setVisible(visible);
    if (visible) {
      presentation.setText(fromContextMenu && isDS
                           ? DatabaseBundle.message("action.DatabaseView.PropertiesAction.popup.text")
                           : DatabaseBundle.message("action.DatabaseView.PropertiesAction.menu.text"));
    }
  }

  /**
   * True when a JDBC console is found for the event or the PSI element is, or lies inside, a
   * DbDataSource.
   */
  private static boolean isInConsoleWithDataSource(@NotNull AnActionEvent e, PsiElement psiElement) {
    return JdbcConsole.findConsole(e) != null || PsiTreeUtil.getParentOfType(psiElement, DbDataSource.class, false) != null;
  }

  /**
   * Returns false when the action has no registered id or no keyboard shortcut, so only the
   * shortcut's first keystroke can make the action available.
   */
  private boolean isFirstApplicableShortcut(@NotNull AnActionEvent e) {
    KeyEvent keyEvent = e.getInputEvent() instanceof KeyEvent ke ? ke : null;

    String actionId = e.getActionManager().getId(this);
    KeyboardShortcut shortcut = actionId == null ? null : e.getActionManager().getKeyboardShortcut(actionId);
    return shortcut != null && Comparing.equal(KeyStroke.getKeyStrokeForEvent(keyEvent), shortcut.getFirstKeyStroke());
  }
}
