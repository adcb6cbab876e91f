/*
 * Builds a panel with a checkable tree of the project's data sources and their namespaces. A
 * toolbar of refresh, expand and collapse actions sits above the tree, and an error strip can
 * appear below it. Subclasses supply the TreeEditor, which rebuilds the tree from the current data
 * sources and carries over nodes already present so check state and children persist. Entries that
 * vanished become shadow children. Refresh groups the selected nodes by their owning local data
 * source and reintrospects one data source at a time. Each next sync starts on the EDT after the
 * previous one succeeds, and each result refreshes the tree and the error strip.
 */
package com.intellij.database.view.ui;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.dataSource.DataSourceSyncManager;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.dataSource.SyncQueue;
import com.intellij.database.introspection.DefiniteIntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.ui.ErrorNotificationPanel;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.view.DbSchemaNode;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.IdeActions;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.OnePixelDivider;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.FilteringTree;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.speedSearch.SpeedSearchSupply;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.actions.CollapseAllAction;
import com.intellij.ui.treeStructure.actions.ExpandAllAction;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DbSchemasSelector {
  protected final TreeEditor myTree;
  protected final JComponent myPanel;

  public DbSchemasSelector(final @NotNull Project project) {
    // The tree must exist before the panel is built, because createNorthPanel uses myTree. As an
    // abstract call from this constructor, createTree runs before any subclass field initializers.
    myTree = createTree(project);

    myPanel = new JPanel(new BorderLayout());
    myPanel.setMinimumSize(JBUI.size(400, 100));
    JComponent northPanel = createNorthPanel();
    // Draws a one-pixel line along the bottom edge only, separating the toolbar from the tree.
    northPanel.setBorder(JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 0, 0, 1, 0));
    myPanel.add(northPanel, BorderLayout.NORTH);

    final JComponent treePane = ScrollPaneFactory.createScrollPane(myTree.getComponent(), true);
    myPanel.add(treePane, BorderLayout.CENTER);
  }

  protected abstract @NotNull TreeEditor createTree(@NotNull Project project);

  protected @NotNull JComponent createNorthPanel() {
    myTree.installSimple();

    final JComponent res = new JPanel(new BorderLayout());
    final ActionToolbar actionsToolbar =
      ActionManager.getInstance().createActionToolbar("SqlResolveEditor", getTreeActions(), true);
    // Makes the toolbar actions take their data context from the tree rather than from the panel.
    actionsToolbar.setTargetComponent(getTree());
    actionsToolbar.setReservePlaceAutoPopupIcon(false);
    res.add(actionsToolbar.getComponent(), BorderLayout.EAST);
    return res;
  }

  /**
   * Whatever occupies the SOUTH slot is removed first, so at most one error strip is shown. A null
   * message only clears it; the close button reuses this path with null to remove its own panel.
   */
  protected void handleIntrospectionError(@Nullable @NlsContexts.NotificationContent String msg) {
    Component component = ((BorderLayout)myPanel.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
    if (component != null) myPanel.remove(component);
    if (msg != null) {
      ErrorNotificationPanel panel = ErrorNotificationPanel.create(msg, null).addDetailsButton().addCloseButton(() -> {
        handleIntrospectionError(null);
      }).build();
      myPanel.add(panel, BorderLayout.SOUTH);
    }
    myPanel.revalidate();
    myPanel.repaint();
  }

  /**
   * True whenever a speed search supply is attached to the tree component.
   */
  public boolean hasSpeedSearchActive() {
    return SpeedSearchSupply.getSupply(getTree()) != null;
  }

  protected DbSchemasTree.MyNode getRoot() {
    return myTree.getSearchModel().getRootObject();
  }

  public @NotNull Tree getTree() {
    return myTree.getTree();
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  protected @NotNull DefaultActionGroup getTreeActions() {
    // The refresh action shares this selector's tree editor, so it reads the same selection that
    // reintrospection later updates.
    return new DefaultActionGroup(new RefreshAction(myTree), new ExpandAllAction(getTree()), new CollapseAllAction(getTree()));
  }

  public static class RefreshAction extends DumbAwareAction {

    private final TreeEditor myTreeEditor;

    public RefreshAction(TreeEditor treeEditor) {
      super(DatabaseBundle.messagePointer("action.DbSchemasSelector.refresh.text"),
            DatabaseBundle.messagePointer("action.DbSchemasSelector.refresh.description"),
            AllIcons.Actions.Refresh);
      // Reuses whatever shortcut the IDE's synchronize action has, active only while the tree has
      // focus.
      registerCustomShortcutSet(new CustomShortcutSet(ActionManager.getInstance().getKeyboardShortcut(IdeActions.ACTION_SYNCHRONIZE)), treeEditor.getTree());
      myTreeEditor = treeEditor;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Runs on the EDT because update reads the Swing tree's selection directly.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      // Maps each selected node to the nearest data source above it and keeps only distinct local
      // data sources. Two selected schemas of one source count once.
      List<LocalDataSource> dataSources = JBIterable.of(myTreeEditor.getTree().getSelectedNodes(CheckedTreeNode.class, null))
        .transform((CheckedTreeNode treeNode) -> getDatabaseSystem(myTreeEditor.getUserObject(treeNode)))
        .filter(LocalDataSource.class)
        .unique()
        .toList();
      boolean enabled = !dataSources.isEmpty() && myTreeEditor.canReintrospect(dataSources);
      e.getPresentation().setEnabled(enabled);
      // The trailing 0 or 1 picks the message variant: 0 when enabled, 1 when disabled.
      e.getPresentation()
        .setDescription(DatabaseBundle.message("action.DbSchemasSelector.refresh.schemas.list.description", enabled ? 0 : 1));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      // A linked multimap keeps data sources in the order they were first met, which is the order
      // reintrospect later visits them.
      MultiMap<LocalDataSource, BasicNamespace> objects = MultiMap.createLinked();
      JBIterable.of(myTreeEditor.getTree().getSelectedNodes(CheckedTreeNode.class, null))
        .transform(myTreeEditor::getUserObject)
        .filter(Conditions.notNull())
        .forEach(n -> {
          LocalDataSource ds = ObjectUtils.tryCast(getDatabaseSystem(n), LocalDataSource.class);
          if (ds == null) return;
          // getModifiable creates the key even when the node is not a namespace. Selecting just a
          // data source node therefore yields an empty collection, which reintrospect skips.
          ContainerUtil.addIfNotNull(objects.getModifiable(ds), ObjectUtils.tryCast(n.getObject(), BasicNamespace.class));
        });
      myTreeEditor.reintrospect(objects);
    }

    /**
     * Walks from the node itself up through its parents until the iteration ends. It returns the
     * first object that is a DasDataSource, or null if none is found.
     */
    private static @Nullable DasDataSource getDatabaseSystem(@Nullable DbSchemasTree.MyNode n) {
      return n == null ? null : JBIterable
        .<DbSchemaNode>generate(n, (current -> current.getParent()))
        .transform(current -> current.getObject())
        .filter(DasDataSource.class)
        .first();
    }
  }

  /**
   * The "*" node is recognised by reference identity. Data source nodes are keyed by unique id,
   * all others by display name, so a data source renamed from "A" to "B" keeps the same key.
   */
  public static @Nullable String getNodeName(DbSchemasTree.MyNode n) {
    if (n.getObject() == "*") {
      return "*";
    }
    else if (n.getObject() instanceof DasDataSource) {
      return ((DasDataSource)n.getObject()).getUniqueId();
    }
    else {
      return n.getName();
    }
  }

  /**
   * Skips the "*" node. If two children share a key, the later one overwrites the earlier.
   */
  public static Map<String, DbSchemasTree.MyNode> fillNodesCache(Iterable<DbSchemasTree.MyNode> children) {
    Map<String, DbSchemasTree.MyNode> oldCache = new HashMap<>();
    for (DbSchemasTree.MyNode node : children) {
      if (node.getObject() == "*") continue;
      oldCache.put(getNodeName(node), node);
    }
    return oldCache;
  }

  /**
   * True only for H2 and HSQLDB.
   */
  public static boolean isSingleRoot(@NotNull DasDataSource dataSource) {
    Dbms dbms = dataSource.getDbms();
    return dbms.isH2() || dbms.isHsqldb();
  }

  /**
   * A non-static inner class, so completion callbacks can reach the outer selector's
   * handleIntrospectionError.
   */
  public abstract class TreeEditor extends FilteringTree<CheckedTreeNode, DbSchemasTree.MyNode> {

    private final Project myProject;

    public TreeEditor(@NotNull Project project, @NotNull Tree tree, @NotNull CheckedTreeNode root) {
      super(tree, root);
      myProject = project;
      // Deferred with invokeLater so the first rebuild runs after all constructors, including
      // subclass ones, have finished.
      SwingUtilities.invokeLater(() -> rebuildTree());
    }

    protected Class<? extends CheckedTreeNode> getNodeClass() {
      return CheckedTreeNode.class;
    }

    @Override
    protected @NotNull CheckedTreeNode createNode(@Nullable DbSchemasTree.MyNode obj) {
      return DbSchemasTree.createNode(obj);
    }

    @Override
    protected @NotNull Iterable<DbSchemasTree.MyNode> getChildren(@NotNull DbSchemasTree.MyNode obj) {
      return obj.getChildNodes();
    }

    @Override
    protected @Nullable String getText(@Nullable DbSchemasTree.MyNode object) {
      return object == null ? null : object.getName();
    }

    @Override
    public @NotNull DbSchemasTree getTree() {
      return (DbSchemasTree)super.getTree();
    }

    private void rebuildTree() {
      DbSchemasTree.MyNode root = getSearchModel().getRootObject();
      root.setHasAll(hasAll(null));
      Map<String, DbSchemasTree.MyNode> cache = DbSchemasSelector.fillNodesCache(root.getChildNodes());
      List<DbSchemasTree.MyNode> dataSources = new ArrayList<>();
      // Natural comparison orders names like "db2" before "db10".
      List<? extends DasDataSource> sorted = ContainerUtil.sorted(getDataSources(), (a, b) -> StringUtil.naturalCompare(a.getName(), b.getName()));
      for (DasDataSource ds : sorted) {
        BasicModel model = ObjectUtils.tryCast(ds.getModel(), BasicModel.class);
        // Removing from the cache leaves only data sources that no longer exist once the loop
        // ends.
        DbSchemasTree.MyNode node = cache.remove(ds.getUniqueId());
        // A node is reused only when it holds the very same data source instance. Otherwise a new
        // node takes over the old one's check state, children and shadow children, and the old
        // node is detached so no list is shared.
        if (node == null || node.getObject() != ds) {
          DbSchemasTree.MyNode newNode = new DbSchemasTree.MyNode(ds.getName(),
            (model == null ? DbImplUtilCore.getMetaModel(Dbms.UNKNOWN) : model.getMetaModel()).root, ds);
          if (node != null) {
            newNode.setChecked(node.isChecked());
            List<DbSchemasTree.MyNode> children = node.getChildren();
            node.setChildren(null);
            newNode.setChildren(children);
            List<DbSchemasTree.MyNode> shadows = node.getShadowChildren();
            node.setShadowChildren(null);
            newNode.setShadowChildren(shadows);
          }
          node = newNode;
        }
        dataSources.add(node);
        addNodes(node, model == null ? JBIterable.empty() : sorted(model.getRoot().getNamespaces()), hasAll(ds));
      }
      root.setChildren(dataSources);
      // Data sources still left in the cache are kept as shadow children and marked as shadows
      // instead of being dropped.
      root.setShadowChildren(cache.values());
      for (DbSchemasTree.MyNode o : cache.values()) o.makeShadow();
      // The subclass hook runs only after real children are set, so it sees the final structure.
      createShadowStructure(root);
      getSearchModel().updateStructure();
    }

    public void update() {
      rebuildTree();
      getTree().revalidate();
      getTree().repaint();
    }

    /**
     * Default answer for the flag passed to setHasAll; null is asked for the root.
     */
    protected boolean hasAll(@Nullable Object obj) {
      return false;
    }

    /**
     * With NONE here, shouldExpand expands only DATABASE namespaces unless a subclass overrides
     * this.
     */
    protected @NotNull ObjectKind getDsKind() {
      return ObjectKind.NONE;
    }

    /**
     * Lists the underlying delegates of the project's database data sources.
     */
    protected @NotNull Iterable<? extends DasDataSource> getDataSources() {
      return JBIterable.from(DbPsiFacade.getInstance(myProject).getDataSources())
        .transform((DbDataSource source) -> source.getDelegate());
    }

    /**
     * Merges namespaces into p's children by name, updating reused nodes to the new object. For
     * example, old children a,b and new namespaces a,c give a reused, c new, and b kept as a
     * shadow child whose object becomes the string "b".
     */
    private void addNodes(@NotNull DbSchemasTree.MyNode p, @NotNull Iterable<BasicNamespace> objects, boolean hasAll) {
      Map<String, DbSchemasTree.MyNode> oldCache = DbSchemasSelector.fillNodesCache(p.getChildNodes());
      List<DbSchemasTree.MyNode> children = new ArrayList<>();
      for (BasicNamespace object : objects) {
        DbSchemasTree.MyNode node = oldCache.remove(object.getName());
        if (node != null) {
          node.setObject(object);
        }
        else {
          node = new DbSchemasTree.MyNode(object.getName(), object.getMetaObject(), object);
        }
        children.add(node);
        // Recurses only into expandable kinds, so deeper levels are merged the same way.
        if (shouldExpand(object)) {
          addNodes(node, sorted(object.getChildren().filter(BasicNamespace.class)), hasAll(object));
        }
      }
      oldCache.values().forEach(o -> o.setObject(o.getName()));
      p.setHasAll(hasAll);
      p.setChildren(children);
      p.setShadowChildren(oldCache.values());
    }

    protected boolean shouldExpand(BasicNamespace object) {
      ObjectKind kind = object.getKind();
      return kind == getDsKind() || kind == ObjectKind.DATABASE;
    }

    private static Iterable<BasicNamespace> sorted(Iterable<? extends BasicNamespace> children) {
      List<BasicNamespace> namespaces = ContainerUtil.newArrayList(children);
      namespaces.sort(DasObject.NATURAL_COMPARATOR);
      return namespaces;
    }

    protected abstract void createShadowStructure(@NotNull DbSchemasTree.MyNode p);

    /**
     * True as soon as any one of the data sources qualifies; false for an empty list.
     */
    public boolean canReintrospect(@NotNull List<LocalDataSource> dataSources) {
      for (LocalDataSource dataSource : dataSources) {
        if (canReintrospect(dataSource)) return true;
      }
      return false;
    }

    public boolean canReintrospect(@NotNull LocalDataSource dataSource) {
      // Requires both that the data source can be connected to and that the sync manager accepts a
      // sync for it.
      return DbImplUtilCore.canConnectTo(dataSource, myProject) && DataSourceSyncManager.getInstance().isAbleToPerform(myProject, dataSource);
    }

    /**
     * Consumes the caller's map, starting at most one sync per call. Data sources that cannot be
     * reintrospected, or that have no namespaces or tasks, are dropped. When tryPerformAsync
     * returns null the loop moves to the next data source. The completion callback continues with
     * the remaining entries only when no exception occurred, so a failure stops the chain.
     */
    public void reintrospect(@NotNull MultiMap<LocalDataSource, BasicNamespace> objects) {
      while (objects.size() != 0) {
        LocalDataSource dataSource = ContainerUtil.getFirstItem(objects.keySet());
        if (dataSource == null || !canReintrospect(dataSource)) {
          // Removing the entry, even a null key, guarantees progress; without it the loop would
          // spin on the same key.
          objects.remove(dataSource);
          continue;
        }
        Collection<BasicNamespace> namespaces = objects.remove(dataSource);
        if (namespaces == null || namespaces.isEmpty()) continue;
        Collection<DefiniteIntrospectionTask> tasks = ContainerUtil.map(
          namespaces.stream()
            .map(n -> n instanceof BasicDatabase ? (BasicDatabase)n : n instanceof BasicSchema ? ((BasicSchema)n).getDatabase() : null)
            .filter(Objects::nonNull)
            .distinct()
            .toList(),
          n -> IntrospectionTasks.prepareListSchemasTask(dataSource.getUniqueId(), n));
        if (tasks.isEmpty()) continue;
        LoaderContext context = LoaderContext.selectTasks(myProject, dataSource, tasks);
        AsyncTask<SyncQueue.SyncResult> promise = DataSourceSyncManager.getInstance().tryPerformAsync(context, true, true);
        if (promise != null) {
          promise.whenComplete(AsyncUtil.getEdtExecutor(), (BiConsumer<SyncQueue.SyncResult, Throwable>)(res, e) -> {
            AsyncUtil.addUnhandledError(context.getErrorHandler(), e, context.getDataSource(), myProject);
            // nullize turns an empty summary into null, which clears the error strip instead of
            // showing an empty one.
            handleIntrospectionError(StringUtil.nullize(context.getErrorHandler().getSummary()));
            // The tree is rebuilt only when a result arrived.
            if (res != null) update();
            if (e == null) reintrospect(objects);
          });
          // Stops after starting one sync; the rest continue from the completion callback, so
          // syncs never overlap.
          break;
        }
      }
    }
  }

}
