/*
 * Implements a Swing panel in which the user picks which databases and schemas of a data source
 * are in scope, using a checkable tree with pattern filter nodes. The tree's nodes come from the
 * current BasicModel, which is set by setInitialModel or adopted after a brief introspection.
 * Shadow nodes are added from two TreePatterns: the checked selection and a permanent structure.
 * setScopes pushes both patterns into the tree and rechecks it, and getEditorState reads the
 * checked state back as a pattern. Toolbar actions find their editor through a client property on
 * the tree component. They refresh the model, mark a fake current schema, toggle schema
 * substitution in the shared DataSourceSchemaMapping, or remove a filter node.
 */
package com.intellij.database.dataSource;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.Dbms;
import com.intellij.database.access.DatabaseCredentials;
import com.intellij.database.introspection.DatabaseVisitPolicy;
import com.intellij.database.introspection.IntrospectionTask;
import com.intellij.database.introspection.IntrospectionTasks;
import com.intellij.database.model.DataSourceSnapshotManager;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicMateNamespace;
import com.intellij.database.model.basic.BasicModel;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.util.AsyncTask;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.BasicPaths;
import com.intellij.database.util.DbImplUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.LoaderContext;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternNode;
import com.intellij.database.util.TreePatternUtils;
import com.intellij.database.view.DbNamespaceNode;
import com.intellij.database.view.DbNamespacesTree;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.OnePixelDivider;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.FilteringTree;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.speedSearch.SpeedSearchSupply;
import com.intellij.ui.tree.TreeVisitor;
import com.intellij.ui.treeStructure.actions.CollapseAllAction;
import com.intellij.ui.treeStructure.actions.ExpandAllAction;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.tree.TreeModelAdapter;
import com.intellij.util.ui.tree.TreeUtil;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses must supply the Dbms and the schema mapping. Because getDataSource returns null by
 * default, refresh and introspection do nothing unless a subclass overrides it.
 */
public abstract class DataSourceScopeEditor {

  /**
   * Stored on the tree component, so the static actions, which only receive the tree through the
   * data context, can reach the owning editor.
   */
  private static final Key<DataSourceScopeEditor> EDITOR_KEY = Key.create("DataSourceScopeEditor");
  /**
   * Registry flag: when it is on, the brief introspection uses the Everything visit policy instead
   * of ByIntrospectionScope.
   */
  private static final String INTROSPECTOR_SHOULD_VISIT_EVERY_DATABASE = "database.scopeRefresh.listSchemasFromAllDatabases";

  private final Project myProject;

  private final MyTree myTree;
  /**
   * Stays null until setInitialModel or a successful introspection provides a model; while it is
   * null, getMetaModel falls back to the Dbms meta model.
   */
  protected BasicModel myModel = null;
  /**
   * mySelectedScope is the checked selection and myPermStructure is the structure kept visible;
   * both start EMPTY and change only through setScopes.
   */
  protected TreePattern mySelectedScope = TreePattern.EMPTY;
  protected TreePattern myPermStructure = TreePattern.EMPTY;
  /**
   * Holds a pair of database name and schema name, where the schema is null when a database is
   * marked. The tree reads it through a supplier, so each change needs a repaint.
   */
  protected Couple<String> myFakeCurrentSchema = null;
  /**
   * This single instance is handed to the tree; setSchemaMapping copies into it with assign
   * instead of replacing it, so the tree keeps seeing the current mapping.
   */
  protected final DataSourceSchemaMapping mySchemaMapping = new DataSourceSchemaMapping();

  /**
   * Starts true and is recomputed in setInitialModel and after introspection, where it becomes
   * true only for H2 or HSQLDB. It also gates the automatic expansion of inserted database nodes.
   */
  private boolean mySkipSpecForRoot = true;
  /**
   * Decides whether MarkAsCurrentAction is visible.
   */
  private boolean myFakeCurrentSchemaEnabled = false;

  private final JComponent myPanel;

  /**
   * Set only while setScopes rechecks the tree, so code reacting to the resulting state events can
   * tell programmatic rechecks from user edits.
   */
  protected boolean myRechecking;

  private Pair<Dbms, BasicMetaModel<?>> myMmCache;

  /**
   * The root node resolves its meta object lazily through getMetaModel, so it follows myModel once
   * one is set. The fake schema is passed as a supplier, so the tree always reads the current
   * field value.
   */
  public DataSourceScopeEditor(@NotNull Project project) {
    myTree = new MyTree(project, new DbNamespaceNode(null, null, null) {
      @Override
      public BasicMetaObject<?> getMeta() {
        return getMetaModel().getRoot();
      }
    }, () -> myFakeCurrentSchema, mySchemaMapping);

    myProject = project;

    // Lets getEditor map the tree from an action's data context back to this editor.
    ClientProperty.put(getTree(), EDITOR_KEY, this);

    myTree.getSearchModel().addTreeModelListener(new TreeModelAdapter() {
      @Override
      public void treeNodesInserted(TreeModelEvent e) {
        // Database nodes are expanded automatically only when mySkipSpecForRoot is set.
        if (mySkipSpecForRoot) {
          for (Object o : e.getChildren()) {
            CheckedTreeNode node = ObjectUtils.tryCast(o, CheckedTreeNode.class);
            DbNamespaceNode userNode = myTree.getSearchModel().getUserObject(node);
            if (userNode != null && DbImplUtilCore.isDatabase(userNode.getKind())) {
              // expand inserted database nodes right away
              DbImplUtil.invokeLater(() -> myTree.getTree().expandPath(new TreePath(node.getPath())));
            }
          }
        }
      }

      @Override
      public void treeNodesChanged(TreeModelEvent event) {
        // Any node change, such as a check toggle, calls the two hooks in this order.
        beforeStateChanged();
        onStateChanged();
      }
    });

    JComponent northPanel = createNorthPanel();
    // Draws a one-pixel divider below the toolbar.
    northPanel.setBorder(JBUI.Borders.customLine(OnePixelDivider.BACKGROUND, 0, 0, 1, 0));

    myPanel = new JPanel(new BorderLayout());
    myPanel.add(northPanel, BorderLayout.NORTH);
    JScrollPane scrollPane = ScrollPaneFactory.createScrollPane(myTree.getComponent(), true);
    myPanel.add(scrollPane, BorderLayout.CENTER);
  }

  protected @NotNull abstract Dbms getDbms();

  /**
   * Before any model exists, this falls back to the meta model for getDbms(); afterwards the
   * model's own meta model is used.
   */
  protected BasicMetaModel<?> getMetaModel() {
    return myModel == null ? getMetaModelFromDbms(getDbms()) : myModel.getMetaModel();
  }
  private static @NotNull BasicMetaModel<?> getMetaModelFromDbms(Dbms dbms) {
    return DbImplUtilCore.getMetaModel(dbms);
  }

  /**
   * The toolbar targets the tree so that action data contexts contain it, which getEditor depends
   * on. A subclass that overrides this method without calling super also skips installSimple.
   */
  protected @NotNull JComponent createNorthPanel() {
    JComponent northPanel = new JPanel(new BorderLayout());
    ActionToolbar actionsToolbar = ActionManager.getInstance()
      .createActionToolbar("DbSourceScopeEditor", createTreeActions(), true);
    actionsToolbar.setTargetComponent(getTree());
    northPanel.add(actionsToolbar.getComponent(), BorderLayout.EAST);
    myTree.installSimple();
    return northPanel;
  }

  public @Nullable Couple<String> getFakeCurrentSchema() {
    return myFakeCurrentSchema;
  }

  public void setFakeCurrentSchema(@Nullable Couple<String> fakeSchema) {
    myFakeCurrentSchema = fakeSchema;
    // The cache is invalidated because the renderer reads the fake schema through the supplier, so
    // the appearance of the nodes may change.
    TreeUtil.invalidateCacheAndRepaint(getTree().getUI());
  }

  public boolean isSubstituted(@NotNull BasicNamespace e) {
    // True when the snapshot manager maps the namespace to something non-null through this
    // editor's mapping.
    return DataSourceSnapshotManager.getInstance().map(e, mySchemaMapping, false) != null;
  }

  /**
   * Enabling maps the namespace's path pattern to its base path; nothing is added if the snapshot
   * manager has no base path. Disabling prunes the pattern. The tree structure is refreshed in
   * both cases.
   */
  public void setSubstituted(@NotNull BasicNamespace e, boolean substituted) {
    ObjectPath path = BasicPaths.of(e);
    TreePattern pattern = DataSourceSchemaMapping.asPattern(path);
    if (substituted) {
      ObjectPath tgt = DataSourceSnapshotManager.getInstance().getBasePath(e, true);
      if (tgt != null) {
        mySchemaMapping.put(pattern, "minicat", tgt);
      }
    }
    else {
      mySchemaMapping.prune(pattern);
    }
    myTree.getTree().getSearchModel().updateStructure();
  }

  public void setSchemaMapping(@NotNull DataSourceSchemaMapping mapping) {
    mySchemaMapping.assign(mapping);
  }

  public abstract @NotNull DataSourceSchemaMapping getSchemaMapping();

  protected void beforeStateChanged() {}

  protected void onStateChanged() {}

  protected FilteringTree<CheckedTreeNode, DbNamespaceNode> getFilteringTree() {
    return myTree;
  }

  /**
   * A null argument means leave that pattern unchanged, so two nulls do nothing. The shadow
   * structure is rebuilt when the permanent structure changed, or when the union differs from the
   * permanent pattern object. Recheck always runs, even if neither pattern changed. The finally
   * block clears myRechecking if recheck throws, and onSetScopeReady runs last.
   */
  public void setScopes(@Nullable TreePattern selection, @Nullable TreePattern structure) {
    if (selection == null && structure == null) return;
    boolean selChanged = selection != null && !selection.equals(mySelectedScope);
    if (selChanged) mySelectedScope = selection;
    boolean permStructChanged = structure != null && !structure.equals(myPermStructure);
    if (permStructChanged) myPermStructure = structure;
    boolean structChanged = permStructChanged || selChanged;
    if (structChanged) {
      TreePattern tempStructure = TreePatternUtils.union(myPermStructure, mySelectedScope);
      if (permStructChanged || tempStructure != myPermStructure) {
        MyTree.createShadowStructure(getRoot(), tempStructure);
        myTree.getSearchModel().updateStructure();
      }
    }
    try {
      myRechecking = true;
      myTree.recheck(mySelectedScope);
    }
    finally {
      myRechecking = false;
    }
    onSetScopeReady();
  }

  protected void onSetScopeReady() {}

  protected @NotNull TreePattern getEditorState() {
    return getEditorState(false);
  }

  /**
   * Builds a pattern from the current node tree. rebuildTree calls this with perm=true to keep the
   * shown structure when the tree is rebuilt.
   */
  protected @NotNull TreePattern getEditorState(boolean perm) {
    DbNamespaceNode root = getRoot();
    return DbNamespacesTree.buildPattern(root, perm);
  }

  public boolean hasSpeedSearchActive() {
    return SpeedSearchSupply.getSupply(getTree()) != null;
  }

  /**
   * Builds the model path from the element up through getParent, then reverses it. For schema S in
   * database D, this gives [S, D, root] reversed to [root, D, S]. Each tree node maps to its
   * backing object, and the root node's null object maps to myModel's root so the first path
   * element matches.
   */
  public void select(@Nullable BasicElement selection) {
    if (selection == null) return;
    TreePath path = new TreePath(ArrayUtil.reverseArray(JBIterable.generate(selection, BasicElement::getParent).toList().toArray()));
    TreeUtil.visit(myTree.getTree(), new TreeVisitor.ByTreePath<>(path, o -> {
      Object userObject = TreeUtil.getUserObject(o);
      Object result = userObject instanceof DbNamespaceNode ? ((DbNamespaceNode)userObject).getObject() : userObject;
      return result == null ? myModel.getRoot() : result;
    }), o -> {
      myTree.getTree().expandPath(o);
      TreeUtil.selectPath(myTree.getTree(), o);
    });
  }

  public void setInitialModel(@Nullable LocalDataSource dataSource, @Nullable BasicModel tempModel) {
    // Order matters: the fake schema must be assigned before isFakeCurrentSchemaEnabled reads it,
    // and update runs last so the rebuild sees the new model and flags.
    myModel = tempModel;
    mySkipSpecForRoot = dataSource != null && isSingleRoot(dataSource);
    myTree.setSkipSpecForRoot(mySkipSpecForRoot);
    myFakeCurrentSchema = dataSource == null ? null : dataSource.getFakeCurrentSchema();
    myFakeCurrentSchemaEnabled = isFakeCurrentSchemaEnabled(tempModel, myFakeCurrentSchema);
    myTree.update();
  }

  /**
   * Case by case: an explicit fake schema gives true, and no model gives false. Any Dbms other
   * than UNKNOWN gives false, as do no root namespaces. No current database gives true, and a
   * current database without namespaces gives false. One current mate namespace gives false;
   * otherwise the result is true. For example, an UNKNOWN model whose current database has
   * schemas, none of them current, returns true.
   */
  public boolean isFakeCurrentSchemaEnabled(@Nullable BasicModel tempModel, Couple<String> fakeCurrentSchema) {
    if (fakeCurrentSchema != null) return true;
    if (tempModel == null) return false;
    if (tempModel.getMetaModel().dbms != Dbms.UNKNOWN) return false;
    JBIterable<?> namespaces = JBIterable.from(tempModel.getRoot().getNamespaces());
    if (namespaces.isEmpty()) return false;
    BasicDatabase curDb = tempModel.getRoot().getCurrentDatabase();
    if (curDb == null) return true;
    namespaces = JBIterable.from(curDb.getNamespaces());
    if (namespaces.isEmpty()) return false;
    BasicMateNamespace curSc = namespaces.filter(BasicMateNamespace.class).filter(n -> n.isCurrent()).first();
    if (curSc != null) return false;
    return true;
  }

  protected DbNamespaceNode getRoot() {
    return myTree.getSearchModel().getRootObject();
  }

  /**
   * The default null disables introspection and the refresh action; withCredentials distinguishes
   * the call from reintrospect from the other callers.
   */
  protected @Nullable LocalDataSource getDataSource(boolean withCredentials) {
    return null;
  }

  public void introspectIfEmpty() {
    // Skips introspection when the model already has namespaces directly under its root.
    if (myModel != null && getNamespaces(myModel.getRoot()).isNotEmpty()) return;
    introspectIfCan();
  }

  public void introspectIfCan() {
    LocalDataSource dataSource = getDataSource(false);
    // Nothing happens without a data source that can be connected to.
    if (dataSource == null || !DbImplUtilCore.canConnectTo(dataSource, myProject)) return;
    reintrospect(null);
  }

  private static JBIterable<BasicNamespace> getNamespaces(@NotNull BasicElement el) {
    return el.getChildren().filter(BasicNamespace.class);
  }

  private boolean canReintrospect() {
    LocalDataSource dataSource = getDataSource(false);
    return dataSource != null && DataSourceSyncManager.getInstance().isAbleToPerform(myProject, dataSource);
  }

  /**
   * Asks for the data source with credentials, prepares a brief introspection task, and runs
   * reintrospectImpl asynchronously in a frame that has an empty progress indicator.
   */
  public void reintrospect(@Nullable List<BasicNamespace> namespaces) {
    LocalDataSource dataSource = getDataSource(true);
    if (dataSource == null) return;
    boolean visitEveryDatabase = Registry.is(INTROSPECTOR_SHOULD_VISIT_EVERY_DATABASE);
    DatabaseVisitPolicy policy = visitEveryDatabase ? DatabaseVisitPolicy.Everything.INSTANCE : DatabaseVisitPolicy.ByIntrospectionScope.INSTANCE;
    IntrospectionTask task = IntrospectionTasks.prepareBriefTask(dataSource.getUniqueId(), policy);
    LoaderContext context = LoaderContext.selectTask(myProject, dataSource, task);
    context.withCredentials(getCredentials());

    AsyncTask.Frame frame = AsyncTask.Frame.create(DatabaseBundle.message("progress.title.update.namespaces"));
    AsyncTask.withIndicator(frame, new EmptyProgressIndicator());

    frame.computeAsync(null, () -> reintrospectImpl(context));
  }

  /**
   * Returns null when the sync manager does not start the task. On completion, on the EDT, errors
   * are reported, and the new model is adopted only if its root has namespaces; otherwise the
   * previous model stays. handleIntrospectionError is always called, with null when the error
   * summary is empty.
   */
  private AsyncTask<SyncQueue.SyncResult> reintrospectImpl(@NotNull LoaderContext context) {
    LocalDataSource dataSource = (LocalDataSource)context.getDataSource();
    AsyncTask<SyncQueue.SyncResult> promise = DataSourceSyncManager.getInstance().tryPerformAsync(context, true, false);
    if (promise == null) return null;
    return promise.whenComplete(AsyncUtil.getEdtExecutor(), (res, e) -> {
      AsyncUtil.addUnhandledError(context.getErrorHandler(), e, context.getDataSource(), myProject);
      if (res != null) {
        BasicModel model = ObjectUtils.tryCast(dataSource.getModel(), BasicModel.class);
        if (model != null && !getNamespaces(model.getRoot()).isEmpty()) {
          myModel = model;
          mySkipSpecForRoot = isSingleRoot(dataSource);
          myTree.setSkipSpecForRoot(mySkipSpecForRoot);
          myFakeCurrentSchemaEnabled = isFakeCurrentSchemaEnabled(model, dataSource.getFakeCurrentSchema());
          onIntrospectionFinished(dataSource);
        }
      }
      handleIntrospectionError(StringUtil.nullize(context.getErrorHandler().getSummary()));
    });
  }

  /**
   * The default rebuilds the tree from the new model and then signals a state change.
   */
  protected void onIntrospectionFinished(LocalDataSource dataSource) {
    myTree.update();
    onStateChanged();
  }

  protected @NotNull DatabaseCredentials getCredentials() {
    return DatabaseCredentials.getInstance();
  }

  protected void handleIntrospectionError(@Nullable @Nls String msg) {}

  private static boolean isSingleRoot(@NotNull LocalDataSource dataSource) {
    Dbms dbms = dataSource.getDbms();
    // H2 and HSQLDB are the only Dbms values treated as single-root here.
    return dbms.isH2() || dbms.isHsqldb();
  }

  public @NotNull DataSourceScopeEditorTree getTree() {
    return myTree.getTree();
  }

  public @NotNull JComponent getComponent() {
    return myPanel;
  }

  protected @NotNull DefaultActionGroup createTreeActions() {
    // The toolbar shows the actions in this order.
    return new DefaultActionGroup(
      new RefreshAction(),
      createExpandActon(),
      createCollapseAction(),
      new MarkAsCurrentAction(),
      new SubstituteAction(),
      new DropFilterAction());
  }

  private @NotNull AnAction createCollapseAction() {
    AnAction action = new CollapseAllAction(getTree());
    // The shortcut is registered on the tree, so it works only while the tree has focus.
    action.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("CollapseAll"), getTree());
    return action;
  }

  private @NotNull AnAction createExpandActon() {
    AnAction action = new ExpandAllAction(getTree());
    action.registerCustomShortcutSet(KeymapUtil.getActiveKeymapShortcuts("ExpandAll"), getTree());
    return action;
  }

  private static class RefreshAction extends DumbAwareAction {
    RefreshAction() {
      super(DatabaseBundle.message("DataSourceScopeEditor.RefreshAction.text"),
                  DatabaseBundle.message("DataSourceScopeEditor.RefreshAction.description"), AllIcons.Actions.Refresh);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    /**
     * The action is disabled when there is no editor or the sync manager cannot run; a separate
     * description message is shown in that case.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      boolean enabled = editor != null && editor.canReintrospect();
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setDescription(DatabaseBundle.message(enabled ? "DataSourceScopeEditor.RefreshAction.description" : "DataSourceScopeEditor.RefreshAction.description.running"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      if (editor != null) {
        // Keeps only the selected nodes whose backing object is a BasicNamespace.
        List<BasicNamespace> namespaces = JBIterable.of(editor.getTree().getSelectedNodes(CheckedTreeNode.class, null))
          .transform(node -> {
            DbNamespaceNode dbNode = editor.myTree.getUserObject(node);
            return dbNode == null ? null : dbNode.getObject();
          })
          .filter(BasicNamespace.class).toList();
        editor.reintrospect(namespaces);
      }
    }
  }

  /**
   * Returns null when the action's context holds no scope editor tree or the tree has no editor
   * attached.
   */
  private static @Nullable DataSourceScopeEditor getEditor(@NotNull AnActionEvent e) {
    DataSourceScopeEditorTree component = DataSourceScopeEditorTree.getTree(e.getDataContext());
    return component == null ? null : ComponentUtil.getClientProperty(component, EDITOR_KEY);
  }

  public static final class MarkAsCurrentAction extends DumbAwareAction {
    public MarkAsCurrentAction() {
      super(DatabaseBundle.message("action.MarkAsCurrentAction.text"),
           DatabaseBundle.message("action.MarkAsCurrentAction.description"),
           AllIcons.Actions.Checked_selected
      );
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    /**
     * Visible only when the fake current schema is enabled, and enabled only when at least one
     * selected node qualifies.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      boolean visible = editor != null && editor.myFakeCurrentSchemaEnabled;
      boolean enabled = visible && !getNodes(editor).isEmpty();
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(visible);
    }

    public @NotNull JBIterable<DbNamespaceNode> getNodes(DataSourceScopeEditor editor) {
      return JBIterable.of(editor.getTree().getSelectedNodes(CheckedTreeNode.class, null))
        .filterMap(node -> editor.myTree.getUserObject(node))
        .filter(n -> !(n instanceof DbNamespaceNode.CurNode) && n.getObject() != "*");
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      // Only the first qualifying node is used. A database node marks (name, null), and a schema
      // node marks (parent name, name).
      DbNamespaceNode node = getNodes(editor).first();
      if (node == null) return;
      String name = DbNamespacesTree.getNodeName(node);
      if (DbImplUtilCore.isDatabase(node.getKind())) {
        mark(editor, name, null);
      }
      else {
        mark(editor, DbNamespacesTree.getParentName(node), name);
      }
    }

    /**
     * Works as a toggle: if the pair already matches, it is cleared. For example, with (db1, s1)
     * set, marking s1 in db1 sets null, while marking s2 sets (db1, s2).
     */
    public void mark(DataSourceScopeEditor editor, String pName, String name) {
      Couple<String> fsc = editor.myFakeCurrentSchema;
      boolean isSet = DbNamespacesTree.matches(fsc, pName, name);
      editor.setFakeCurrentSchema(isSet ? null : Couple.of(pName, name));
    }
  }

  private static class SubstituteAction extends DumbAwareAction {
    private SubstituteAction() {
      super(AllIcons.Actions.Lightning);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    /**
     * Visible when IGNORE_AUTO_MINI_CAT is set or the data source's mapping reports isUseMiniCat()
     * false. Enabled if any selected namespace can be substituted. The label comes from the first
     * selected node alone: it offers to disable when nothing is selected, or when that namespace
     * is substituted and unchecked.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      LocalDataSource dataSource = editor == null ? null : editor.getDataSource(false);
      boolean visible = editor != null && (DataSourceSnapshotManager.IGNORE_AUTO_MINI_CAT || dataSource != null && !dataSource.getSchemaMapping().isUseMiniCat());
      JBIterable<DbNamespaceNode> nodes = visible ? getNamespaceNodes(editor): JBIterable.empty();
      boolean enabled =
        visible && nodes
          .map(n -> n.getObject())
          .filter(BasicNamespace.class)
          .filter(ns -> DataSourceSnapshotManager.getInstance().canSubstitute(ns, false, false))
          .isNotEmpty();
      DbNamespaceNode first = nodes.first();
      BasicNamespace namespace = first == null ? null : (BasicNamespace)first.getObject();
      boolean state = editor != null && (first == null || editor.isSubstituted(namespace) && !first.isChecked());
      e.getPresentation().setText(DatabaseBundle.message(state ? "DataSourceScopeEditor.SubstituteAction.text.disable" : "DataSourceScopeEditor.SubstituteAction.text.enable"));
      e.getPresentation().setDescription(DatabaseBundle.message(state ? "DataSourceScopeEditor.SubstituteAction.description.disable" : "DataSourceScopeEditor.SubstituteAction.description.enable"));
      e.getPresentation().setEnabled(enabled);
      e.getPresentation().setVisible(visible);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      if (editor == null) return;
      JBIterable<DbNamespaceNode> namespaces = getNamespaceNodes(editor);
      DbNamespaceNode first = namespaces.first();
      BasicNamespace namespace = first == null ? null : (BasicNamespace)first.getObject();
      // The on or off state is taken from the first node and applied to every selected namespace.
      boolean state = first == null || editor.isSubstituted(namespace) && !first.isChecked();
      namespaces.forEach(n -> {
        // When enabling substitution, each checked namespace is unchecked first.
        if (!state && n.isChecked()) {
          n.setChecked(false);
        }
        editor.setSubstituted((BasicNamespace)n.getObject(), !state);
      });
    }
  }

  private static class DropFilterAction extends DumbAwareAction {
    private DropFilterAction() {
      super(DatabaseBundle.message("action.remove.filter.text"), null, AllIcons.Toolbar.RemoveSlot);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.EDT;
    }

    /**
     * Enabled only when exactly one node is selected and it is a pattern filter node.
     */
    @Override
    public void update(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      DbNamespaceNode target = getPatternNode(editor);
      e.getPresentation().setEnabled(target != null);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      DataSourceScopeEditor editor = getEditor(e);
      DbNamespaceNode target = editor == null ? null : getPatternNode(editor);
      if (target == null) return;
      DbNamespaceNode parent = target.getParent();
      if (parent == null) return;
      // The neighbor is picked before the removal, while the target is still among the parent's
      // children.
      DbNamespaceNode toSelect = getNodeToSelect(target, parent);
      // The filter list is copied, edited and set back, then the tree is refiltered; the selection
      // is cleared if the neighbor has no cached tree node.
      List<DbNamespaceNode> filters = new ArrayList<>(parent.getFilterChildren());
      filters.remove(target);
      parent.setFilterChildren(filters);
      editor.getFilteringTree().getSearchModel().refilter();
      CheckedTreeNode selNode = editor.getFilteringTree().getSearchModel().getCachedNode(toSelect);
      editor.getTree().setSelectionPath(selNode == null ? null : TreeUtil.getPathFromRoot(selNode));
    }

    /**
     * Returns the next sibling, else the previous one, else the parent. For children [a, t, b]
     * this gives b, for [a, t] a, and for [t] the parent.
     */
    private static DbNamespaceNode getNodeToSelect(DbNamespaceNode target, DbNamespaceNode parent) {
      Iterator<DbNamespaceNode> it = parent.getChildNodes().iterator();
      DbNamespaceNode prev = null;
      while (it.hasNext()) {
        DbNamespaceNode cur = it.next();
        if (cur == target) {
          if (it.hasNext()) return it.next();
          break;
        }
        prev = cur;
      }
      return prev == null ? parent : prev;
    }

    private static @Nullable DbNamespaceNode getPatternNode(DataSourceScopeEditor editor) {
      // single() yields null unless exactly one node is selected.
      DbNamespaceNode selection = getSelectedNodes(editor).single();
      return selection != null && selection.getObject() instanceof TreePatternNode.PatternWrapper ? selection : null;
    }
  }

  private static @NotNull JBIterable<DbNamespaceNode> getNamespaceNodes(@Nullable DataSourceScopeEditor editor) {
    return getSelectedNodes(editor).filter(n -> n.getObject() instanceof BasicNamespace);
  }

  /**
   * Maps the selected CheckedTreeNodes to their DbNamespaceNode objects and drops those without
   * one; a null editor gives an empty result.
   */
  private static @NotNull JBIterable<DbNamespaceNode> getSelectedNodes(@Nullable DataSourceScopeEditor editor) {
    if (editor == null) return JBIterable.empty();
    return JBIterable.of(editor.getTree().getSelectedNodes(CheckedTreeNode.class, null))
      .filterMap(node -> editor.myTree.getUserObject(node));
  }

  /**
   * Adapts the DbNamespaceNode hierarchy to CheckedTreeNode rows. It is an inner class, so the
   * rebuild can read the editor's model and patterns.
   */
  private final class MyTree extends FilteringTree<CheckedTreeNode, DbNamespaceNode> {
    private final DbNamespacesTree myNamespacesTree = new DbNamespacesTree();

    MyTree(@NotNull Project project, DbNamespaceNode root, Supplier<Couple<String>> fakeCurrent, DataSourceSchemaMapping mapping) {
      this(project, DataSourceScopeEditorTree.createNode(root), fakeCurrent, mapping);
    }

    private MyTree(@NotNull Project project, CheckedTreeNode root, Supplier<Couple<String>> fakeCurrent, DataSourceSchemaMapping mapping) {
      super(new DataSourceScopeEditorTree(project, root, fakeCurrent, mapping), root);
      // Deferred because rebuildTree reaches getEditorState, which goes through the editor's
      // myTree field, and that field is assigned only after this constructor returns.
      SwingUtilities.invokeLater(() -> rebuildTree());

      getTree().addMouseListener(new MouseAdapter() {
        @Override
        public void mouseClicked(MouseEvent e) {
          DataSourceScopeEditorTree.HoverHelper helper = DataSourceScopeEditorTree.HoverHelper.get(getTree());
          if (helper == null) return;
          helper.updateHover(e);

          // Clicking the "add_pattern" hover tag adds a filter under the hovered node's parent,
          // using the hovered node's meta object; the click is then consumed.
          if ("add_pattern".equals(helper.hoveredTag)) {
            DbNamespaceNode node = getSearchModel().getUserObject(
              helper.hoveredPath == null ? null : ObjectUtils.tryCast(helper.hoveredPath.getLastPathComponent(), CheckedTreeNode.class));
            DbNamespaceNode parent = node == null ? null : node.getParent();
            BasicMetaObject<?> meta = node == null ? null : node.getMeta();
            if (parent != null && meta != null) {
              addPattern(DataSourceScopeEditor.this, parent, meta);
            }
            e.consume();
          }
        }
      });
    }

    protected Class<? extends CheckedTreeNode> getNodeClass() {
      return CheckedTreeNode.class;
    }

    @Override
    protected @NotNull CheckedTreeNode createNode(@Nullable DbNamespaceNode obj) {
      CheckedTreeNode node = DataSourceScopeEditorTree.createNode(obj);
      return node;
    }

    @Override
    protected @NotNull Iterable<DbNamespaceNode> getChildren(@NotNull DbNamespaceNode obj) {
      return obj.getChildNodes();
    }

    /**
     * The text used for filtering; null objects and the "*" node give null.
     */
    @Override
    protected @Nullable String getText(@Nullable DbNamespaceNode object) {
      return object == null || object.getObject() == "*" ? null : object.getName();
    }

    @Override
    public @NotNull DataSourceScopeEditorTree getTree() {
      return (DataSourceScopeEditorTree)super.getTree();
    }

    /**
     * Adds the model's nodes under the root, with null when there is no model. It then adds shadow
     * nodes for the union of the permanent structure, the selection and the current permanent
     * editor state, so pattern nodes already shown survive the rebuild.
     */
    private void rebuildTree() {
      DbNamespaceNode root = getSearchModel().getRootObject();
      myNamespacesTree.addNodes(root, myModel == null ? null : myModel.getRoot());
      createShadowStructure(root, TreePatternUtils.union(myPermStructure, mySelectedScope, getEditorState(true)));
      getSearchModel().updateStructure();
    }

    public void update() {
      rebuildTree();
      getTree().revalidate();
      getTree().repaint();
    }

    /**
     * Shadow children are filled from the groups at the pattern's root.
     */
    private static void createShadowStructure(@NotNull DbNamespaceNode root, @NotNull TreePattern scope) {
      DbNamespacesTree.fillShadowChildren(scope.root.groups, root);
    }

    /**
     * The root is checked first, then the namespace tree is rechecked against the pattern root,
     * and finally the Swing tree refreshes its check marks from the nodes.
     */
    private void recheck(@NotNull TreePattern scope) {
      FilteringTree.SearchTreeModel<CheckedTreeNode, DbNamespaceNode> model = myTree.getSearchModel();
      DbNamespaceNode root = model.getRootObject();
      root.setChecked(true);
      myNamespacesTree.recheck(root, Collections.singleton(scope.root));
      getTree().updateFromNodes();
    }

    private void setSkipSpecForRoot(boolean skipSpecForRoot) {
      myNamespacesTree.setSkipSpecForRoot(skipSpecForRoot);
    }
  }

  /**
   * Appends a checked filter node with the initial text "abc.*" to the target's filter children
   * and refilters so a tree node is created. Editing is deferred until the filtering tree has
   * cached that node; if none is cached, nothing else happens.
   */
  public static void addPattern(DataSourceScopeEditor editor, DbNamespaceNode target, BasicMetaObject<?> meta) {
    TreePatternNode.PatternWrapper pattern = TreePatternNode.PatternWrapper.create("abc.*");
    DbNamespaceNode filter = new DbNamespaceNode(pattern.toString(), meta, pattern);
    target.setFilterChildren(ContainerUtil.append(target.getFilterChildren(), filter));
    // All and current entries are enabled only when the filter has wildcard metas.
    filter.setHasAllAndCur(filter.getWildcardMetas().isNotEmpty());
    editor.getFilteringTree().getSearchModel().refilter();
    filter.setChecked(true);
    DbUIUtil.invokeLater(() -> {
      CheckedTreeNode node = editor.getFilteringTree().getSearchModel().getCachedNode(filter);
      if (node != null) {
        editor.getTree().setNodeState(node, true);
        editor.getTree().startEditingAtPath(TreeUtil.getPathFromRoot(node));
      }
    });
  }
}
