/*
 * Project-level service that owns the database tree panel, builds it lazily on the EDT and saves
 * its state in the workspace file. It also gives static entry points to refresh, select and
 * collapse tree nodes. State that arrives before the panel exists is parked in myTempState and
 * applied when getPanel first builds the panel. Until then, getState returns that parked element
 * or an empty one. Callers that may be off the EDT go through getPanelOnEdt, which moves the work
 * onto the EDT. Refreshes bump the data source storage modification counters and then ask the
 * panel to rebuild.
 */
package com.intellij.database.view;

import com.intellij.database.console.DatabaseServiceViewContributor;
import com.intellij.database.dataSource.DataSourceStorage;
import com.intellij.database.explorer.structure.DvMutableViewOptions;
import com.intellij.database.explorer.structure.DvTreeNodeRank;
import com.intellij.database.explorer.structure.DvViewOptions;
import com.intellij.database.explorer.structure.DvViewOptionsFun;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNode;
import com.intellij.database.psi.DbElement;
import com.intellij.database.util.sequences.SequenceFun;
import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.psi.PsiElement;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.concurrency.ThreadingAssertions;
import com.intellij.util.concurrency.annotations.RequiresEdt;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.EDT;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

/**
 * Project service for the database view.
 */
@State(name = "DatabaseView", storages = @Storage("$PRODUCT_WORKSPACE_FILE$"), getStateRequiresEdt = true)
public class DatabaseView implements PersistentStateComponent<Element>, Disposable {
  /**
   * Keys under which UI contexts publish this view, its selected nodes and elements, node ranks
   * and related data sources for actions to read.
   */
  public static final DataKey<DatabaseView> DATABASE_VIEW_KEY = DataKey.create("DATABASE_VIEW_KEY");
  public static final DataKey<@NotNull BasicNode @Nullable []> DATABASE_NODES = DataKey.create("DATABASE_NODES");
  public static final DataKey<@NotNull BasicElement @Nullable []> DATABASE_ELEMENTS = DataKey.create("DATABASE_ELEMENTS");
  public static final DataKey<@Nullable EnumSet<DvTreeNodeRank>> DATABASE_NODE_RANKS = DataKey.create("DATABASE_NODE_RANKS");
  public static final DataKey<@Nullable DataSourceNode> DATABASE_RELATED_SINGLE_DATA_SOURCE = DataKey.create("DATABASE_RELATED_SINGLE_DATA_SOURCE");
  public static final DataKey<DataSourceNode @Nullable []> DATABASE_RELATED_DATA_SOURCES = DataKey.create("DATABASE_RELATED_DATA_SOURCES");
  public static final DataKey<@Nullable Boolean> DATABASE_TREE_IS_ORIGIN = DataKey.create("DATABASE_TREE_IS_ORIGIN");
  public static final DataKey<DbElement @Nullable []> DB_ELEMENTS = DataKey.create("DB_ELEMENTS");
  public static final DataKey<DeleteProvider> DROP_ELEMENT_PROVIDER = DataKey.create("DROP_ELEMENT_PROVIDER");
  @SuppressWarnings("SpellCheckingInspection") static final String DATABASE_VIEW_POPUP_MENU = "DatabaseViewPopupMenu";

  /**
   * getService creates the service on first request, so this never returns a service-less result
   * for a live project.
   */
  public static DatabaseView getDatabaseView(@NotNull Project project) {
    return project.getService(DatabaseView.class);
  }

  /**
   * getServiceIfCreated does not create the service, but if it exists, getPanel will build the
   * panel when none exists yet and asserts the EDT, so callers must be on the EDT.
   */
  public static @Nullable DatabaseView getDatabaseViewIfVisible(@NotNull Project project) {
    DatabaseView component = project.getServiceIfCreated(DatabaseView.class);
    if (component == null) return null;
    DatabaseViewPanel panel = component.getPanel();
    return panel.isVisible() ? component : null;
  }

  protected final @NotNull Project myProject;
  /**
   * Written only in getPanel on the EDT; volatile lets getPanelIfAny and getState read it from
   * other threads.
   */
  protected volatile DatabaseViewPanel myDatabaseViewPanel;
  protected final DvMutableViewOptions myViewOptions;
  /**
   * Non-null only between a loadState that came before the panel was built and the first getPanel,
   * which applies it and clears it.
   */
  private @Nullable Element myTempState;

  public DatabaseView(@NotNull Project project) {
    myProject = project;
    // The same options object is handed to the panel and returned by both option getters, so
    // changes made through it reach the panel.
    myViewOptions = DvViewOptionsFun.getDatabaseMutableViewOptions(project);
  }

  @RequiresEdt
  public @NotNull DatabaseViewPanel getPanel() {
    ThreadingAssertions.assertEventDispatchThread();
    // The first call builds the panel; later calls return the same instance.
    if (myDatabaseViewPanel == null) {
      myDatabaseViewPanel = new DatabaseViewPanel(myProject, myViewOptions);
      // The parked state is applied before the panel is returned, so no caller sees the panel with
      // default state.
      Element s = myTempState;
      if (s != null) {
        myDatabaseViewPanel.loadState(s);
        myTempState = null;
      }
      // Ties the panel's disposal to this service's disposal.
      Disposer.register(this, myDatabaseViewPanel);
    }
    return myDatabaseViewPanel;
  }

  /**
   * Sometimes it makes sense to retrieve the panel that can be null if it was not initialized.
   */
  @ApiStatus.Internal
  public @Nullable DatabaseViewPanel getPanelIfAny(){
    // Never creates the panel, so callers must handle null when the view was never opened.
    return myDatabaseViewPanel;
  }

  /** Get panel but ensure to be on EDT */
  private @NotNull Promise<@NotNull DatabaseViewPanel> getPanelOnEdt() {
    // On the EDT the promise is already resolved. Otherwise the panel is fetched later on the EDT
    // with the default modality.
    if (EDT.isCurrentThreadEdt()) return Promises.resolvedPromise(getPanel());
    AsyncPromise<@NotNull DatabaseViewPanel> result = new AsyncPromise<>();
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> {
      // A disposed project cancels the promise, so chained thenAsync steps in selectNode and
      // select do not run.
      if (myProject.isDisposed()) {
        result.cancel();
      }
      else {
        result.setResult(getPanel());
      }
    });
    return result;
  }

  public @Nullable DatabaseCopyPasteProvider getCopyPasteProvider() {
    DatabaseViewPanel panel = getPanelIfAny();
    return panel == null ? null : panel.getCopyPasteProvider();
  }

  public @NotNull DvViewOptions getViewOptions() {
    return myViewOptions;
  }

  @ApiStatus.Internal
  public @NotNull DvMutableViewOptions getMutableViewOptions() {
    return myViewOptions;
  }

  @RequiresEdt
  public void repaint() {
    ThreadingAssertions.assertEventDispatchThread();
    DatabaseViewPanel panel = getPanelIfAny();
    if (panel == null) return;
    panel.getTreeComponent().repaint();
  }

  public @NotNull JBIterable<BasicNode> getSelectedNodes() {
    DatabaseViewPanel panel = getPanelIfAny();
    return panel == null ? JBIterable.empty() : SequenceFun.jbi(panel.getSelectedNodes());
  }

  public @NotNull JBIterable<BasicElement> getSelectedElements() {
    DatabaseViewPanel panel = getPanelIfAny();
    return panel == null ? JBIterable.empty() : SequenceFun.jbi(panel.getSelectedElements());
  }

  public @NotNull Project getProject() {
    return myProject;
  }

  public @NotNull Promise<@Nullable Void> selectNode(@Nullable BasicNode selectedElements) {
    // The inner then drops the panel's selection result so the caller gets a Void promise.
    return getPanelOnEdt().thenAsync(p -> p.selectNode(selectedElements).then(__ -> null));
  }

  /**
   * @deprecated Use {@link DatabaseView#selectNode(BasicNode)}
   */
  @Deprecated(forRemoval = true)
  public @NotNull Promise<@Nullable Void> selectElement(@Nullable Object selectedElement) {
    DatabaseNodeWrappingService wrappingService = myProject.getService(DatabaseNodeWrappingService.class);
    // The wrapping service turns an arbitrary object into a BasicNode, or null, before delegating
    // to selectNode.
    return selectNode(wrappingService.unwrap(selectedElement));
  }

  /**
   * Nothing is released here directly; the panel was registered as a child disposable in getPanel
   * and goes away with this service.
   */
  @Override
  public void dispose() {
  }

  @RequiresEdt
  public Content setupToolWindow(@NotNull ToolWindowEx toolWindow) {
    ThreadingAssertions.assertEventDispatchThread();
    // Builds the panel if needed and lets it configure the tool window before its component is
    // wrapped in a content.
    DatabaseViewPanel panel = getPanel();
    panel.setupToolWindow(toolWindow);

    ContentManager contentManager = toolWindow.getContentManager();
    // The content has no display name and the false flag makes it non-lockable.
    Content content = contentManager.getFactory().createContent(panel.getComponent(), null, false);
    // Focusing the content puts keyboard focus on the tree rather than the outer panel component.
    content.setPreferredFocusableComponent(panel.getTreeComponent());
    return content;
  }

  @RequiresEdt
  public static void refreshViewNicely(@NotNull Project project) {
    ThreadingAssertions.assertEventDispatchThread();
    // Does nothing when the view was never opened, unlike refreshViewAndSelect, which creates the
    // panel.
    DatabaseView databaseView = getDatabaseView(project);
    DatabaseViewPanel panel = databaseView.getPanelIfAny();
    if (panel == null) return;
    // Selection and expansion are captured before the refresh because the panel rebuilds its tree
    // during it. Expansion is restored before selection.
    List<BasicNode> selectedPaths = databaseView.getSelectedNodes().toList();
    List<BasicNode> expandedNodes = panel.collectExpandedNodes();
    refreshTheView(project, panel);
    panel.expandNodes(expandedNodes);
    panel.selectNodes(selectedPaths);
  }

  @RequiresEdt
  public static void refreshViewAndSelect(@NotNull Project project, @NotNull Collection<? extends BasicNode> paths) {
    ThreadingAssertions.assertEventDispatchThread();
    DatabaseView databaseView = getDatabaseView(project);
    // getPanel builds the panel if absent, so this works even before the view is shown.
    DatabaseViewPanel viewPanel = databaseView.getPanel();
    refreshViewOnPanelAndSelectNodes(project, viewPanel, paths);
  }

  private static void refreshViewOnPanelAndSelectNodes(@NotNull Project project, @NotNull DatabaseViewPanel viewPanel, @NotNull Collection<? extends BasicNode> nodes) {
    refreshTheView(project, viewPanel);
    viewPanel.selectNodes(nodes);
    // After the tree, the services view contributed by the database console is refreshed as well.
    DatabaseServiceViewContributor.refreshView(project);
  }

  private static void refreshTheView(@NotNull Project project, @NotNull DatabaseViewPanel viewPanel) {
    // Both the project storage and the global storage counters are bumped, so anything comparing
    // against either one sees a change before the panel rebuilds.
    DataSourceStorage.getProjectStorage(project).incModificationCount();
    DataSourceStorage.getStorage().incModificationCount();
    viewPanel.refreshView();
  }

  @RequiresEdt
  public static void collapseNodes(@NotNull Project project, @NotNull Collection<? extends BasicNode> nodes) {
    ThreadingAssertions.assertEventDispatchThread();
    DatabaseViewPanel panel = getDatabaseView(project).getPanel();
    panel.collapseNodes(nodes);
  }

  public static @NotNull Promise<Void> select(@NotNull PsiElement element, boolean activate) {
    // The activate flag becomes requestFocus, and the tool window is always forced open by the
    // three-argument overload.
    return select(element.getProject(), Collections.singleton(element), activate);
  }

  public static @NotNull Promise<Void> select(@NotNull Project project, @NotNull Collection<?> elements, boolean activate) {
    return select(project, elements, activate, true);
  }

  public static @NotNull Promise<@Nullable Void> select(@NotNull Project project,
                                                        @NotNull Collection<?> elements,
                                                        boolean requestFocus,
                                                        boolean forceShowToolWindow) {
    DatabaseView databaseView = getDatabaseView(project);
    // The panel converts the given objects into tree nodes before selecting them. The returned
    // promise completes only after the panel is available on the EDT.
    return databaseView.getPanelOnEdt().thenAsync(panel -> panel.selectNodes(panel.unwrap(elements), requestFocus, forceShowToolWindow));
  }

  @Override
  public @NotNull Element getState() {
    // The annotation requests getState on the EDT. Before the panel exists, a save writes back the
    // parked state, or an empty "state" element if none was loaded, so earlier state is not lost.
    if (myDatabaseViewPanel == null) {
      Element state = myTempState;
      return state == null? new Element("state") : state;
    }
    return getPanel().getState();
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Without a panel, the element is only stored. The newest call wins, and getPanel applies it
    // later.
    if (myDatabaseViewPanel == null) {
      myTempState = state;
    }
    else {
      myTempState = null;
      getPanel().loadState(state);
    }
  }

  @RequiresEdt
  public void showSchemaManagerGotIt(@Nullable DasDataSource ds) {
    ThreadingAssertions.assertEventDispatchThread();
    // Builds the panel if needed before showing the hint for the given data source, which may be
    // null.
    getPanel().showSchemaManagerGotIt(ds);
  }
}
