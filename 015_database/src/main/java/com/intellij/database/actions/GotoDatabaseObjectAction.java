/*
 * Opens Search Everywhere on the database objects tab, or, when that tab is already showing, flips
 * the popup's scope between the "all" and "context" scope ids. The tab id and scope lookups come
 * from DbObjectsSEContributor, and the base class uses hasContributors to decide whether the
 * action is enabled.
 */
package com.intellij.database.actions;

import com.intellij.ide.actions.SearchEverywhereBaseAction;
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereManager;
import com.intellij.ide.actions.searcheverywhere.SearchEverywherePopupInstance;
import com.intellij.ide.actions.searcheverywhere.statistics.SearchFieldStatisticsCollector;
import com.intellij.ide.util.scopeChooser.ScopeDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shows 'Search Everywhere' popup with 'Database Objects' tab selected.
 * If that tab is already shown, toggles its scope between "all" and "context".
 * <p>
 *   {@link #hasContributors} tells the base class if this action should be disabled.
 * </p>
 */
public class GotoDatabaseObjectAction extends SearchEverywhereBaseAction implements DumbAware {
  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // The event is wrapped first so the statistics collector gets the action start data before any
    // later use of e.
    e = SearchFieldStatisticsCollector.wrapEventWithActionStartData(e);

    Project project = e.getProject();
    if (project == null) return;

    String databaseTabID = DbObjectsSEContributor.getTabId();
    SearchEverywhereManager manager = SearchEverywhereManager.getInstance(project);
    // Toggling applies only when a popup is open and its selected tab is the database tab;
    // otherwise a new popup opens on that tab.
    if (manager.isShown() && databaseTabID.equals(manager.getSelectedTabID())) {
      SearchEverywherePopupInstance instance = manager.getCurrentlyShownPopupInstance();
      // The popup instance can be gone by now, so the scope change is skipped on null.
      if (instance != null) manager.getCurrentlyShownPopupInstance().changeScope((cur, scopes) -> toggleScope(cur, scopes));
    } else {
      showInSearchEverywherePopup(databaseTabID, e, true, true);
    }
  }

  @Override
  protected boolean hasContributors(@NotNull DataContext dataContext) {
    Project project = CommonDataKeys.PROJECT.getData(dataContext);
    // With no project in the context the action has no contributors and stays disabled.
    return project != null && DbObjectsSEContributor.hasDatabaseTab(project);
  }

  /**
   * Example: a current scope id of "all" makes the target "context"; "context", any other id, or
   * null makes it "all", because the equals call is on the literal.
   */
  private static ScopeDescriptor toggleScope(ScopeDescriptor cur, List<ScopeDescriptor> scopes) {
    String curId = DbObjectsSEContributor.Companion.getScopeId(cur);
    String tgtId = "all".equals(curId) ? "context" : "all";
    return DbObjectsSEContributor.Companion.findScopeById(scopes, tgtId);
  }
}
