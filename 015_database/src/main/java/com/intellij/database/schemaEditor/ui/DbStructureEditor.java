/*
 * Shows a database object's structure as a tree of node editors beside a tab pane of page editors,
 * one page per object or per object family. Selecting a tree node, or double-clicking one when
 * that persisted toggle is on, maps the node's model ref to a page model ref. The page editor
 * comes from a cache that creates missing entries, and a tab for it is found or opened, which
 * closes unpinned tabs. Tree model events keep the tabs in step: changed nodes retitle their tabs,
 * removed nodes close their tabs, and changes at the top level mark the editor modified. Tab
 * selection pushes navigation history, and the navigator brings back the page editor stored in a
 * place.
 */
package com.intellij.database.schemaEditor.ui;

import com.intellij.database.Dbms;
import com.intellij.database.dataSource.url.FieldSize;
import com.intellij.database.explorer.structure.DvViewOptions;
import com.intellij.database.explorer.structure.DvViewOptionsFun;
import com.intellij.database.model.DescriptionService;
import com.intellij.database.model.ModelFacade;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.VmElement;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.schemaEditor.DbmsObjectEditorFactoryKt;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.MultiElementIdentity;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.DbEditorModelController;
import com.intellij.database.schemaEditor.model.DbModelIdentity;
import com.intellij.database.schemaEditor.model.DbModelRef;
import com.intellij.database.schemaEditor.model.DbModelResetHelper;
import com.intellij.database.schemaEditor.model.state.DbModelState;
import com.intellij.database.schemaEditor.model.state.DbObjectModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureFamilyModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureModelState;
import com.intellij.database.schemaEditor.model.state.DbStructureNodeState;
import com.intellij.database.schemaEditor.model.state.DbStructureObjectModelState;
import com.intellij.database.view.DbNodeDescriptor;
import com.intellij.ide.dnd.DnDAction;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDSource;
import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.AnActionWrapper;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction;
import com.intellij.openapi.actionSystem.UiDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteIntentReadAction;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.ui.ComponentUtil;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.ui.components.JBScrollBar;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.navigation.History;
import com.intellij.ui.navigation.Place;
import com.intellij.ui.tabs.TabInfo;
import com.intellij.ui.tabs.TabsListener;
import com.intellij.ui.tabs.impl.JBEditorTabs;
import com.intellij.ui.tabs.impl.TabLabel;
import com.intellij.ui.tree.TreeVisitor;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.Functions;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeModelAdapter;
import com.intellij.util.ui.tree.TreeUtil;

import icons.DatabaseIcons;

import java.awt.Adjustable;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.util.ObjectUtils.tryCast;

/**
 * Visual editor whose state is a DbStructureModelState; the split component, tree and tabs are all
 * built in the constructor, and resetImpl fills the tree from the state's roots.
 */
public class DbStructureEditor<E extends BasicElement> extends DbVisualEditorBase<E, DbStructureModelState> {

  /**
   * Published by the outer wrapping component together with the navigation history, so actions
   * invoked anywhere inside the tree or the tabs can reach this editor from their data context.
   */
  public static final DataKey<DbStructureEditor<?>> KEY = DataKey.create("DbStructureEditor");
  /**
   * Path name under which MyNavigator stores the selected page editor in a navigation Place and
   * reads it back.
   */
  private static final @NotNull String EDITOR_PREFIX = "editor";
  /**
   * Application-wide property name for the double-click editing toggle; read once when the editor
   * is built and written by setDblClickEditing.
   */
  private static final @NotNull String DbStructureEditor_dblClickEditing = "DbStructureEditor.dblClickEditing";

  private final DbStructureNodeTreeModel myStructureTreeModel;
  private final JBEditorTabs myTabs;
  private final JTree myTree;
  private final JComponent myComponent;
  private final History myHistory = new History(new MyNavigator());
  /**
   * Page editors keyed by page model ref; FactoryMap calls createEditorPage for a missing key on
   * get and stores the result, so get creates editors on demand, and entries leave only through
   * removeCachedEditor and removeCachedEditor2.
   */
  private final Map<DbModelRef<?, ?>, DbVisualEditor<?, ?>> myCache = FactoryMap.createMap(this::createEditorPage, LinkedHashMap::new);
  /**
   * False by default, which means selection-driven editing: every tree selection change opens the
   * matching page.
   */
  private boolean myDblClickEditing = PropertiesComponent.getInstance().getBoolean(DbStructureEditor_dblClickEditing, false);

  /**
   * Cache factory: object states get the controller's object editor, family states get a table
   * editor set up by DbmsObjectEditorFactoryKt.init, and any other state is a programming error.
   * requireNonNull turns a null editor from the controller into a NullPointerException here
   * instead of a null cache entry.
   */
  private @NotNull DbVisualEditor<?, ?> createEditorPage(DbModelRef<?, ?> m) {
    if (m.getState() instanceof DbObjectModelState) {
      //noinspection rawtypes
      DbEditor<?, DbObjectModelState<?>> editor = Objects.requireNonNull(getController().createEditor(m.castState((DbObjectModelState)m.getState())));
      //noinspection unchecked,rawtypes
      return (DbVisualEditor)editor;
    }
    else if (m.getState() instanceof DbStructureFamilyModelState) {
      //noinspection unchecked,rawtypes
      DbFamilyTableEditor<?, ?> editor = new DbFamilyTableEditor(getController(), m.castState((DbStructureFamilyModelState)m.getState()));
      return DbmsObjectEditorFactoryKt.init(editor);
    }
    else {
      throw new AssertionError("Unexpected model " + m);
    }
  }

  /**
   * The tree model is created before the tree that uses it, and the renderer's highlighter reads
   * myTabs, so the tabs are assigned before the renderer is installed.
   */
  public DbStructureEditor(@NotNull DbEditorController controller, @NotNull DbModelRef<E, DbStructureModelState> modelRef) {
    super(controller, modelRef);
    myStructureTreeModel = new DbStructureNodeTreeModel(controller, controller);
    myTree = new DnDAwareTree(myStructureTreeModel) {
      @Override
      public void processMouseEvent(MouseEvent e) {
        // In double-click mode a second click opens the clicked node's page; editByDblClick
        // consumes the event before the tree's own mouse handling runs.
        if (myDblClickEditing && e.getClickCount() == 2) editByDblClick(e);
        super.processMouseEvent(e);
      }
    };
    // The hidden root makes the roots set in resetImpl show as top-level rows.
    myTree.setRootVisible(false);
    myTabs = createTabs(controller);
    StructureRenderer renderer = controller.getBuilder().createStructureRenderer(controller);
    // A node renders bold only in double-click mode, only for object nodes, and only when its
    // identity is the selected tab editor's identity (compared by reference) or is one of the
    // identities of a multi-element identity. For example, if the selected tab edits the multi
    // identity of two columns, both column rows are bold.
    renderer.setHighlighter(n -> {
      if (!myDblClickEditing) return false;
      DbModelState state = tryCast(n.getState(), DbStructureObjectModelState.class);
      ElementIdentity<?> id = state == null ? null : n.getIdentity();
      TabInfo curTab = myTabs.getSelectedInfo();
      DbVisualEditor<?, ?> curEditor = extractEditor(curTab);
      ElementIdentity<?> curId = curEditor == null ? null : curEditor.getIdentity();
      return id != null && curId != null && (id == curId || (curId instanceof MultiElementIdentity && ((MultiElementIdentity)curId).getIdentities().contains(id)));
    });
    myTree.setCellRenderer(renderer);
    AnAction addAction = new DbStructureEditorActions.CreateObjectGroup();
    AnAction removeAction = new DbStructureEditorActions.DeleteAction();
    AnAction dupAction = new DbDuplicateObjectAction();
    AnAction moveUpAction = new DbStructureEditorActions.MoveAction(true);
    AnAction moveDownAction = new DbStructureEditorActions.MoveAction(false);
    AnAction editSource = new DbStructureEditorActions.EditAction();
    AnAction dbClickEditing = new DbStructureEditorActions.ToggleDblClickAction();
    // Toolbar around the tree with the create, delete, duplicate, move, edit and toggle actions;
    // the preferred size goes through JBUI.size so it is scaled.
    ToolbarDecorator decorator = ToolbarDecorator.createDecorator(myTree)
      .addExtraAction(addAction)
      .addExtraAction(removeAction)
      .addExtraAction(dupAction)
      .addExtraAction(moveUpAction)
      .addExtraAction(moveDownAction)
      .addExtraAction(editSource)
      .addExtraAction(dbClickEditing)
      .setPreferredSize(JBUI.size(350, 300));
    // Optional extension action looked up by id; it is added only when one is registered.
    AnAction extra = ActionManager.getInstance().getAction("DbStructureEditor.Toolbar.Ext");
    if (extra != null) decorator.addExtraAction(extra);
    ActionManager actionManager = ActionManager.getInstance();
    AnAction back = actionManager.getAction("Back");
    AnAction fwd = actionManager.getAction("Forward");
    // Platform Back and Forward actions are wrapped to sit at the right end of the toolbar; they
    // work on the History published by the outer component.
    if (back != null) decorator.addExtraAction(new RightAligned(back));
    if (fwd != null) decorator.addExtraAction(new RightAligned(fwd));
    // SELECTED_ITEM is the last component of the first selected path, or null when nothing is
    // selected; SELECTED_ITEMS holds the last components of all selected paths, or null when the
    // selection is null.
    JComponent component = UiDataProvider.wrapComponent(decorator.createPanel(), sink -> {
      TreePath[] paths = myTree.getSelectionPaths();
      sink.set(PlatformCoreDataKeys.SELECTED_ITEM, paths == null || paths.length == 0 ? null : paths[0].getLastPathComponent());
      //noinspection ConstantConditions
      sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, paths == null ? null : ContainerUtil.map2Array(paths, TreePath::getLastPathComponent));
    });
    // Tree on the left and tabs on the right, starting half and half; minimum sizes of both sides
    // are honored while dragging the divider.
    Splitter splitter = new Splitter(false, 0.5f);
    splitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.DISTRIBUTE);
    splitter.setHonorComponentsMinimumSize(true);
    splitter.setFirstComponent(component);
    splitter.setSecondComponent(myTabs);
    myComponent = UiDataProvider.wrapComponent(splitter, sink -> {
      sink.set(KEY, this);
      sink.set(History.KEY, myHistory);
    });

    // The builder's context menu is registered on the tree through DbStructureEditorActions and
    // also installed as the tree's popup menu.
    DefaultActionGroup contextMenu = getController().getBuilder().createStructureContextMenu();
    DbStructureEditorActions.registerActionsRecursively(contextMenu, myTree);
    PopupHandler.installPopupMenu(myTree, contextMenu, ActionPlaces.getPopupPlace("DbStructureEditor.Context"));
    // Only selection mode reacts to selection changes; in double-click mode a selection change
    // alone opens nothing. editBySelection runs inside a write-intent read action.
    myTree.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent e) {
        if (myDblClickEditing) return;
        WriteIntentReadAction.run(() -> editBySelection());
      }
    });
    // Clipboard transfer: copy only, with the same transferable as a drag, which is null when the
    // selection has no object identities to combine.
    myTree.setTransferHandler(new TransferHandler() {
      @Override
      protected Transferable createTransferable(JComponent c) {
        return getTransferable();
      }

      @Override
      public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
      }
    });
    setupDnD();
    // The default proportion is applied after both sides of the splitter are set, and the toggle
    // click count is set to match the persisted mode.
    splitter.setDefaultProportion();
    applyDblClickEditingState();
  }

  /**
   * Nothing is registered in a headless environment. The tree is both a drop target and a drag
   * source, and a drag starts only for the MOVE action.
   */
  private void setupDnD() {
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    DnDManager.getInstance().registerTarget(new DbStructureEditorDnD.TreeDnDTarget(this), myTree);
    DnDManager.getInstance().registerSource(new DnDSource() {
      @Override
      public boolean canStartDragging(DnDAction action, @NotNull Point dragOrigin) {
        return action == DnDAction.MOVE;
      }

      @Override
      public DnDDragStartBean startDragging(DnDAction action, @NotNull Point dragOrigin) {
        return new DnDDragStartBean(getTransferable(), dragOrigin);
      }
    }, myTree);
    myTree.setDragEnabled(true);
  }

  /**
   * Selected object identities are combined into one identity, single or multi; when none remain
   * the result is null and nothing is transferred.
   */
  private @Nullable Transferable getTransferable() {
    ElementIdentity<?> identity = MultiElementIdentity.asSingleIdentityFiltered(getSelectedIds());
    return identity == null ? null : new DbStructureEditorDnD.DbIdTransferable(getController(), identity);
  }

  /**
   * Falls back to the tree when no tab is open; otherwise the tab's last focus owner, or its
   * preferred component when it has none.
   */
  @Override
  public @NotNull JComponent getPreferredFocusComponent() {
    TabInfo current = myTabs.getSelectedInfo();
    if (current == null) return myTree;
    return ObjectUtils.chooseNotNull(current.getLastFocusOwner(), current.getPreferredFocusableComponent());
  }

  /**
   * The consumer receives the identity of the newly selected tab's editor, or null when no tab is
   * selected or the tab holds no page editor; removing a tab reports null too.
   */
  public void addTabsListener(@NotNull Consumer<ElementIdentity<?>> consumer) {
    myTabs.addListener(new TabsListener() {
      @Override
      public void selectionChanged(TabInfo oldSelection, TabInfo newSelection) {
        DbVisualEditor<?, ?> editor = extractEditor(newSelection);
        consumer.accept(editor == null ? null : editor.getIdentity());
      }

      @Override
      public void tabRemoved(@NotNull TabInfo tabToRemove) {
        selectionChanged(tabToRemove, null);
      }
    });
  }

  private @NotNull JBEditorTabs createTabs(@NotNull DbEditorController controller) {
    // Visible tabs come back in getTabs order, because retainAll keeps the order of the list it is
    // called on.
    JBEditorTabs tabs = new ProperTabs(controller.getProject(), controller) {
      @Override
      public @NotNull List<TabInfo> getVisibleInfos() {
        List<TabInfo> res = new ArrayList<>(getTabs());
        res.retainAll(super.getVisibleInfos());
        return res;
      }

      @Override
      protected @Nullable JComponent getFocusOwnerToStore() {
        JComponent owner = super.getFocusOwnerToStore();
        if (owner == null) return null;
        EditorTextField etf = ComponentUtil.getParentOfType(EditorTextField.class, owner);
        return etf == null ? owner : etf;
      }

      @Override
      public void uiDataSnapshot(@NotNull DataSink sink) {
        super.uiDataSnapshot(sink);
        JBIterable<DbStructureNodeEditor<?, ?>> nodes = getNodesForSelectedTab().collect();
        sink.set(PlatformCoreDataKeys.SELECTED_ITEM, getNodesForSelectedTab().first());
        sink.set(PlatformCoreDataKeys.SELECTED_ITEMS, nodes.isEmpty() ? null : nodes.toList().toArray());
      }
    };
    tabs.setPreferredSize(JBUI.size(600, 500));
    // A close click on a tab label removes that tab, which runs the tabRemoved listeners.
    tabs.addTabMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (UIUtil.isCloseClick(e)) {
          TabInfo info = tabs.findInfo(e);
          if (info != null) tabs.removeTab(info);
        }
      }
    });
    // Label actions stay visible, and reselecting a tab puts focus back on its last focused
    // component.
    tabs.setTabLabelActionsAutoHide(false);
    tabs.setRequestFocusOnLastFocusedComponent(true);
    // Popup on a tab label offers pin, close and revert for that tab.
    tabs.setPopupGroup(
      new DefaultActionGroup(new DbStructureEditorActions.PinTabAction(), new DbStructureEditorActions.CloseTabAction(),
                             new DbStructureEditorActions.RevertAction()),
      "debuggerTabPopup",
      true);
    // Registered with the controller as parent disposable. The tree repaints because node
    // highlighting depends on the selected tab; a history place is pushed only when a tab becomes
    // selected.
    tabs.addListener(new TabsListener() {
      @Override
      public void selectionChanged(TabInfo oldSelection, TabInfo newSelection) {
        myTree.repaint();
        if (newSelection != null) myHistory.pushQueryPlace();
      }

      @Override
      public void tabRemoved(@NotNull TabInfo tabToRemove) {
        DbVisualEditor<?, ?> editor = extractEditor(tabToRemove);
        MultiElementIdentity<?> multiId = editor == null ? null : tryCast(editor.getIdentity(), MultiElementIdentity.class);
        if (multiId == null) return;
        unregister(editor.getModelRef());
        DbEditorModel<?, ?> ss = getController().getModelController().getStructureNodeModel(multiId);
        if (ss != null) ss.unregister();
      }
    }, controller);
    // When the controller removes a structure node editor, its page is dropped as well: the node
    // ref maps to a page ref, which is unregistered.
    controller.getEventDispatcher().addListener(new DbEditorListener() {
      @Override
      public void removed(@NotNull DbEditor<?, ?> editor) {
        DbStructureNodeEditor<?, ?> se = tryCast(editor, DbStructureNodeEditor.class);
        DbModelRef<?, ?> model = se == null ? null : structure2pageModel((DbModelRef<?, ? extends DbStructureNodeState>)se.getModelRef());
        if (model != null) {
          unregister(model);
        }
      }
    }, controller);
    myStructureTreeModel.addTreeModelListener(new TreeModelAdapter() {
      @Override
      public void treeNodesChanged(TreeModelEvent event) {
        // Retitles the tab whose editor model ref is the changed node's object ref; findTabByModel
        // compares refs by reference, so a ref from another model instance finds no tab.
        DbStructureNodeEditor<?, ?> editor = DbStructureNodeTreeModel.getEditor(event.getTreePath());
        DbModelRef<?, ? extends DbObjectModelState<?>> objectRef = editor == null ? null : editor.getState().getObjectRef();
        TabInfo info = findTabByModel(objectRef);
        if (info != null) {
          updateTab(info);
        }
      }

      // Marks the whole editor modified only for changes at the top level of the tree.
      private void modifyIfRoot(TreeModelEvent event) {
        if (isRootEvent(event)) modified();
      }

      // An event counts as top-level when its path is null, is the root, or ends in a node whose
      // parent is the root or a Group. For example, a child inserted under a top-level table gives
      // true; a child inserted under a node nested in that table gives false, and so does a path
      // whose node editor is missing.
      private boolean isRootEvent(TreeModelEvent event) {
        TreePath path = event.getTreePath();
        if (path != null && path.getLastPathComponent() != getStructure().getRoot()) {
          DbStructureNodeEditor<?, ?> e = DbStructureNodeTreeModel.getEditor(path);
          Object parent = e == null ? null : getStructure().getParentNode(e);
          return getStructure().getRoot() == parent || parent instanceof DbStructureModelState.Group;
        }
        return true;
      }

      @Override
      public void treeNodesInserted(TreeModelEvent event) {
        modifyIfRoot(event);
      }

      @Override
      public void treeNodesRemoved(TreeModelEvent event) {
        validateTabs();
        modifyIfRoot(event);
      }

      @Override
      public void treeStructureChanged(TreeModelEvent event) {
        validateTabs();
        modifyIfRoot(event);
      }

      /**
       * Closes tabs whose structure nodes are no longer in the tree.
       */
      private void validateTabs() {
        for (TabInfo tab : myTabs.getTabs()) {
          DbVisualEditor<?, ?> editor = extractEditor(tab);
          if (editor == null) continue;
          // A page with no node editor also counts as dropped and its tab is closed.
          boolean dropped = isDropped(page2structure(editor));
          if (dropped) {
            myTabs.removeTab(tab);
          }
        }
      }

      // Dropped means there are no node models at all, including a null node editor, or any
      // expanded model whose path is not in the tree; one missing part of a multi-selection closes
      // the whole page.
      private <E extends BasicElement, S extends DbStructureNodeState<?, ?>> boolean isDropped(@Nullable DbStructureNodeEditor<E, S> se) {
        JBIterable<DbModelRef<E, S>> models = getExpandedModelsFor(se).collect();
        return models.isEmpty() || models.find(m -> !getStructure().isInTree(getStructure().pathOf(m))) != null;
      }
    });
    return tabs;
  }

  /**
   * A cached page is unregistered through its editor; without a cache entry, only a multi-element
   * model is unregistered directly, and a single-identity ref is left alone.
   */
  private void unregister(@NotNull DbModelRef<?, ?> ref) {
    DbEditor<?, ?> page = removeCachedEditor(ref);
    if (page != null) {
      page.unregister(false);
    }
    else if (ref.getIdentity() instanceof MultiElementIdentity) {
      ref.unregister(getController().getModelController());
    }
  }

  /**
   * Linear scan over the tabs; matches by reference, and a null ref finds nothing.
   */
  private @Nullable TabInfo findTabByModel(@Nullable DbModelRef<?, ?> pageModel) {
    if (pageModel == null) return null;
    int sz = myTabs.getTabCount();
    for (int i = 0; i < sz; i++) {
      TabInfo tab = myTabs.getTabAt(i);
      DbVisualEditor<?, ?> editor = extractEditor(tab);
      if (editor != null && editor.getModelRef() == pageModel) return tab;
    }
    return null;
  }

  private @Nullable TabInfo findTab(@Nullable DbVisualEditor<?, ?> pageEditor) {
    return pageEditor == null ? null : myTabs.findInfo(pageEditor);
  }

  /**
   * Uses the target tab (the tab under an action or the selected one), maps its page to the
   * structure node, expands a multi identity into one model per identity and keeps only those that
   * have a node editor.
   */
  private @NotNull JBIterable<DbStructureNodeEditor<?, ?>> getNodesForSelectedTab() {
    TabInfo info = myTabs.getTargetInfo();
    DbVisualEditor<?, ?> pageEditor = extractEditor(info);
    return getExpandedModelsFor(page2structure(pageEditor))
      .filterMap(r -> DbStructureNodeTreeModel.getEditor(getController(), r));
  }

  /**
   * A multi identity expands into its parts and each part is resolved through the model identity
   * switched to it; a single identity gives one model. Entries that map to null are dropped, and a
   * null node editor gives an empty result.
   */
  private @NotNull <E extends BasicElement, S extends DbStructureNodeState<?, ?>>
  JBIterable<DbModelRef<E, S>> getExpandedModelsFor(@Nullable DbStructureNodeEditor<E, S> structureEditor) {
    if (structureEditor == null) return JBIterable.empty();
    DbModelIdentity<E, S> modelId = structureEditor.getModelRef().getModelIdentity();
    @SuppressWarnings("ConstantConditions")
    @NotNull DbEditorModelController modelController = getController().getModelController();
    return MultiElementIdentity.expand(modelId.getIdentity())
      .filterMap(id -> DbModelRef.create(modelController.resolveModel(modelId.switchTo(id))));
  }

  /**
   * Prefers the tab whose label holds the action's context component, as when invoked from a tab's
   * popup, and otherwise the tabs' target tab.
   */
  @Nullable TabInfo getCurrentTab(@NotNull AnActionEvent e) {
    TabLabel tabLbl = UIUtil.getParentOfType(TabLabel.class, e.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT));
    TabInfo info = tabLbl == null ? null : tabLbl.getInfo();
    if (info == null) {
      info = myTabs.getTargetInfo();
    }
    return info;
  }

  public @Nullable DbEditor<?, ?> getSelectedEditor() {
    TabInfo info = myTabs.getSelectedInfo();
    if (info == null) return null;
    return extractEditor(info);
  }

  private void editBySelection() {
    edit(getSelectedNodes(), false);
  }

  /**
   * The selection collapses to one node ref and its page is shown; the tree selection is kept as
   * it is, unpinned tabs are closed and focus goes to the page only when asked.
   */
  public void edit(JBIterable<DbStructureNodeEditor<?, ?>> selected, boolean requestFocus) {
    DbModelRef<?, ? extends DbStructureNodeState> ref = getEditorOrMultiEditorRef(selected);
    selectEditor(ref, false, false, requestFocus, true);
  }

  /**
   * The first selected node decides: a family node returns its own ref and the rest of the
   * selection is ignored; otherwise the selected identities are combined with the first node's
   * meta object as the filter. An empty selection, or no identity left after filtering, gives
   * null.
   */
  private @Nullable DbModelRef<?, ? extends DbStructureNodeState> getEditorOrMultiEditorRef(
      @NotNull JBIterable<DbStructureNodeEditor<?, ?>> selected
  ) {
    DbStructureNodeEditor<?, ?> first = selected.first();
    if (first == null) {
      return null;
    }

    if (first.getState() instanceof DbStructureFamilyModelState) {
      //noinspection rawtypes,unchecked
      return (DbModelRef<?, ? extends DbStructureNodeState>)first.getModelRef();
    }

    ElementIdentity<?> identity = MultiElementIdentity.asSingleIdentityFiltered(selected.map(DbEditor::getIdentity),
                                                                                first.getIdentity().getMetaObject());
    return identity == null ? null : getStructureModelRef(identity);
  }

  /**
   * Collected into a list so the result is a snapshot of the selection at call time.
   */
  private @NotNull JBIterable<DbStructureNodeEditor<?, ?>> getSelectedNodes() {
    return JBIterable.of(myTree.getSelectionPaths())
      .<DbStructureNodeEditor<?, ?>>filterMap(p -> DbStructureNodeTreeModel.getEditor(p)).collect();
  }

  private @NotNull JBIterable<ElementIdentity<?>> getSelectedIds() {
    return JBIterable.of(myTree.getSelectionPaths())
        .filterMap(DbStructureEditor::extractIdentity)
        .collect();
  }

  /**
   * Only object nodes give an identity; family and group nodes give null and are skipped.
   */
  private static @Nullable ElementIdentity<?> extractIdentity(TreePath p) {
    DbModelRef<?, ? extends DbStructureNodeState> model = extractModelRef(p);
    DbStructureObjectModelState<?> state = tryCast(model == null ? null : model.getState(), DbStructureObjectModelState.class);
    return state == null ? null : model.getIdentity();
  }

  /**
   * The event is consumed even when the click misses every row; a hit opens the page with focus.
   */
  private void editByDblClick(MouseEvent e) {
    TreePath path = myTree.getPathForLocation(e.getX(), e.getY());
    if (path != null) {
      DbModelRef<?, ? extends DbStructureNodeState> m = extractModelRef(path);
      selectEditor(m, false, false, true, true);
    }
    e.consume();
  }

  public boolean isDblClickEditing() {
    return myDblClickEditing;
  }

  /**
   * The new value is persisted at once; switching back to selection mode immediately opens the
   * page for the current selection.
   */
  public void setDblClickEditing(boolean dblClickEditing) {
    myDblClickEditing = dblClickEditing;
    PropertiesComponent.getInstance().setValue(DbStructureEditor_dblClickEditing, myDblClickEditing, false);
    applyDblClickEditingState();
    if (!myDblClickEditing) editBySelection();
  }

  private void applyDblClickEditingState() {
    // No click count equals -1, so double clicks no longer expand or collapse rows in double-click
    // mode; otherwise two clicks toggle as usual.
    myTree.setToggleClickCount(myDblClickEditing ? -1 : 2);
  }

  public DbStructureNodeTreeModel getStructure() {
    return myStructureTreeModel;
  }

  public JTree getTree() {
    return myTree;
  }

  /**
   * Only object nodes are removed. A node without a parent editor is unregistered if it has a
   * parent node in the tree. Otherwise the new selection is the next sibling, else the previous
   * one, else the parent: with children a, b, c, removing c selects b, and removing an only child
   * selects the parent. Selection changes while the node is still present, then the parent gets a
   * copied child list without it.
   */
  public void removeNode(@Nullable DbStructureNodeEditor<?, ?> node, boolean changeSelection) {
    if (node == null) return;
    if (node.getState() instanceof DbStructureObjectModelState) {
      DbStructureNodeEditor<?, ?> parent = DbStructureNodeTreeModel.getParentEditorImpl(node);
      if (parent == null) {
        Object pn = myStructureTreeModel.getParentNode(node);
        if (pn == null) return;
        node.unregister(false);
        return;
      }
      List<DbStructureNodeEditor<?, ?>> children = new ArrayList<>(parent.getChildren());
      int idx = children.indexOf(node);
      if (idx == -1) return;
      if (changeSelection) {
        int selIdx = idx + 1;
        if (selIdx >= children.size()) selIdx = idx - 1;
        DbStructureNodeEditor<?, ?> newSelection = selIdx < 0 ? parent : children.get(selIdx);
        myTree.setSelectionPath(getStructure().pathOf(newSelection));
      }
      children.remove(idx);
      parent.setChildren(children);
    }
  }

  /**
   * Children are copied before inserting so the parent's own list is replaced, not changed in
   * place; idx must be between 0 and the child count, or List.add throws.
   */
  protected void insertNode(DbStructureNodeEditor<?, ?> parent,
                            int idx,
                            DbStructureNodeEditor<?, ?> node,
                            boolean changeSelection) {
    List<DbStructureNodeEditor<?, ?>> children = new ArrayList<>(parent.getChildren());
    children.add(idx, node);
    parent.setChildren(children);
    if (changeSelection) {
      myTree.setSelectionPath(getStructure().pathOf(node));
    }
  }

  public void edit(@NotNull DbModelRef<?, ? extends DbStructureNodeState> model) {
    selectEditor(model, false, false, true, true);
  }

  public void edit(@NotNull ElementIdentity<?> identity) {
    selectEditor(identity, false, false, true, true);
  }

  /**
   * Reuses an existing structure node model. Otherwise, for a multi identity, an object editor
   * model is created for each part first, then the node model is created and reset from its data.
   */
  private @NotNull <T extends BasicElement> DbModelRef<T, DbStructureObjectModelState<T>> getStructureModelRef(@NotNull ElementIdentity<T> identity) {
    @NotNull DbEditorModelController controller = getController().getModelController();
    DbEditorModel<T, DbStructureObjectModelState<T>> model = controller.getStructureNodeModel(identity);
    if (model != null) return new DbModelRef<>(model);

    if (identity instanceof MultiElementIdentity) {
      //noinspection unchecked
      for (ElementIdentity<?> id : (List<ElementIdentity<?>>)((MultiElementIdentity)identity).getIdentities()) {
        controller.createObjectEditorModel(id);
      }
    }
    model = controller.createStructureNodeModel(identity);
    DbModelResetHelper.resetOne(controller, null, identity);
    return new DbModelRef<>(model);
  }

  /**
   * A null identity, or a node without a tree path, expands nothing; the visitor continues at
   * every visited path.
   */
  public void expandAll(@Nullable ElementIdentity<?> id) {
    DbModelRef<?, ? extends DbStructureObjectModelState<?>> model = id == null ? null : getStructureModelRef(id);
    DbStructureNodeEditor<?, ? extends DbStructureObjectModelState<?>> editor = model == null ? null : getController().getStructureNodeEditor(model);
    TreePath path = myStructureTreeModel.pathOf(editor);
    if (path != null) {
      TreeUtil.expand(myTree, new TreeVisitor.ByTreePath<Object>(path, Functions.id()) {
        @Override
        protected @NotNull Action visit(@NotNull TreePath path, @NotNull Object component, int depth) {
          return Action.CONTINUE;
        }
      }, p -> {});
    }
  }

  /**
   * Resolving the identity may create the structure node model before the page is looked up.
   */
  public void selectEditor(@Nullable ElementIdentity<?> id,
                           boolean selectInTree,
                           boolean openInBg,
                           boolean requestFocus,
                           boolean closeUnpinned) {
    //noinspection unchecked
    DbModelRef<?, ? extends DbStructureObjectModelState<?>> model = id == null ? null : getStructureModelRef(id);
    selectEditor(model, selectInTree, openInBg, requestFocus, closeUnpinned);
  }

  void selectEditor(@Nullable DbModelRef<?, ? extends DbStructureNodeState> model,
                    boolean selectInTree,
                    boolean openInBg,
                    boolean requestFocus,
                    boolean closeUnpinned) {
    // The page editor comes from the cache, so a missing page is created here.
    DbVisualEditor<?, ?> editor = structure2page(model);
    selectEditor(editor, selectInTree, openInBg, requestFocus, closeUnpinned);
  }

  /**
   * Typed views over the page cache: get creates a missing page, remove returns the page or null.
   */
  private @Nullable DbVisualEditor<?, DbObjectModelState<?>> getOrCreateEditor(@Nullable DbModelRef<?, DbObjectModelState<?>> m) {
    //noinspection unchecked
    return m == null ? null : (DbVisualEditor<?, DbObjectModelState<?>>)myCache.get(m);
  }

  private @Nullable DbVisualEditor<?, DbObjectModelState<?>> removeCachedEditor(@Nullable DbModelRef<?, ?> m) {
    //noinspection unchecked
    return m == null ? null : (DbVisualEditor<?, DbObjectModelState<?>>)myCache.remove(m);
  }

  private @Nullable DbVisualEditor<?, DbStructureFamilyModelState<?>> getOrCreateEditor2(@Nullable
                                                                                         DbModelRef<?, DbStructureFamilyModelState<?>> m) {
    //noinspection unchecked
    return m == null ? null : (DbVisualEditor<?, DbStructureFamilyModelState<?>>)myCache.get(m);
  }

  private @Nullable DbVisualEditor<?, DbStructureFamilyModelState<?>> removeCachedEditor2(
    @Nullable DbModelRef<?, DbStructureFamilyModelState<?>> m
  ) {
    //noinspection unchecked
    return m == null ? null : (DbVisualEditor<?, DbStructureFamilyModelState<?>>)myCache.remove(m);
  }

  /**
   * Family pages map to the node editor of the same family ref; object pages map to the node
   * editor for their identity. Any other page state is a programming error.
   */
  private @Nullable DbStructureNodeEditor<?, ?> page2structure(@Nullable DbVisualEditor<?, ?> page) {
    if (page == null) return null;
    if (page.getState() instanceof DbStructureFamilyModelState) {
      DbStructureFamilyModelState<?> s = (DbStructureFamilyModelState<?>)page.getState();
      return DbStructureNodeTreeModel.getEditor(getController(), page.getModelRef().castState(s));
    }
    else if (page.getState() instanceof DbObjectModelState) {
      return DbStructureNodeTreeModel.getEditor(getController(), page.getIdentity());
    }
    throw new AssertionError("Not a page editor " + page);
  }

  private @Nullable DbVisualEditor<?, ?> structure2page(@NotNull DbStructureNodeEditor<?, ?> structure) {
    //noinspection unchecked
    return structure2page((DbModelRef<?, ? extends DbStructureNodeState>)structure.getModelRef());
  }

  private @Nullable DbVisualEditor<?, ?> structure2page(@Nullable DbModelRef<?, ? extends DbStructureNodeState> structure) {
    DbModelRef<?, ?> model = structure2pageModel(structure);
    return model == null ? null : myCache.get(model);
  }

  /**
   * A family node is its own page model; an object node's page model is its object ref, so the
   * node and the page share the object model.
   */
  private static @Nullable DbModelRef<?, ?> structure2pageModel(@Nullable DbModelRef<?, ? extends DbStructureNodeState> structure) {
    if (structure == null) return null;
    if (structure.getState() instanceof DbStructureFamilyModelState) {
      DbStructureFamilyModelState<?> s = (DbStructureFamilyModelState<?>)structure.getState();
      DbModelRef<?, ?> model = structure.castState(s);
      return model;
    }
    else if (structure.getState() instanceof DbStructureObjectModelState) {
      DbStructureObjectModelState<?> objState = (DbStructureObjectModelState<?>)structure.getState();
      return objState.getObjectRef();
    }
    throw new AssertionError("Not a structure editor " + structure);
  }

  /**
   * The tab is handled before the tree. Without selectInTree, only the node's parent is expanded
   * so the row shows and the selection stays; with it, a null page clears the tree selection.
   */
  private void selectEditor(@Nullable DbVisualEditor<?, ?> pageEditor,
                            boolean selectInTree,
                            boolean openInBg,
                            boolean requestFocus,
                            boolean closeUnpinned) {
    selectTab(pageEditor, openInBg, requestFocus, closeUnpinned);

    DbStructureNodeEditor<?, ?> node = page2structure(pageEditor);
    if (selectInTree) {
      selectInTree(node);
    }
    else {
      expandInTree(node);
    }
    myTree.repaint();
  }

  /**
   * Cases in order: nothing to show and no tab, done; the page is already selected, only refocus;
   * the page has a tab, select it unless opening in background; otherwise close unpinned tabs
   * (keeping the selected one when opening in background) and insert a new tab at the returned
   * index. A null page with a selected tab still closes unpinned tabs.
   */
  private void selectTab(@Nullable DbVisualEditor<?, ?> pageEditor, boolean openInBg, boolean requestFocus, boolean closeUnpinned) {
    TabInfo sel = myTabs.getSelectedInfo();
    if (pageEditor == null && sel == null) return;
    if (pageEditor != null && sel != null && pageEditor.equals(extractEditor(sel))) {
      if (requestFocus) myTabs.select(sel, true);
      return;
    }
    if (pageEditor != null) {
      TabInfo info = findTab(pageEditor);
      if (info != null) {
        if (!openInBg) myTabs.select(info, requestFocus);
        return;
      }
    }
    int idx = closeUnpinned ? closeUnpinnedTabs(openInBg ? tab -> tab == sel : null) : myTabs.getTabCount() - 1;
    if (pageEditor != null) {
      JComponent component = pageEditor.getComponent();
      GridLayoutManager gl = tryCast(component.getLayout(), GridLayoutManager.class);
      // For a component holding a single child in a one-row grid, that child is detached from the
      // parent layout before it goes into the scroll pane.
      if (gl != null && gl.getRowCount() == 1 && component.getComponentCount() == 1) {
        GridConstraints gc = gl.getConstraintsForComponent(component.getComponent(0));
        gc.setUseParentLayout(false);
      }
      JScrollPane scrollPane = createScrollPaneWithOpaqueScrollbars(component);

      TabInfo info = new TabInfo(scrollPane);
      info.setObject(pageEditor);
      info.setPreferredFocusableComponent(pageEditor.getPreferredFocusComponent());
      // Each new tab gets a pin button on its label.
      info.setTabLabelActions(
        new DefaultActionGroup(new DbStructureEditorActions.PinTabAction()),
        "debuggerTabToolbar"
      );

      myTabs.addTab(info, idx);
      if (!openInBg) myTabs.select(info, requestFocus);

      // The title and icon are set after addTab, since updateTab ignores tabs that are not in the
      // tab pane.
      updateTab(info);
    }
  }

  /**
   * Scroll bars ignore requests to become transparent and stay opaque.
   */
  private static @NotNull JBScrollPane createScrollPaneWithOpaqueScrollbars(@NotNull JComponent component) {
    return new JBScrollPane(component) {
      @Override
      public JScrollBar createVerticalScrollBar() {
        return createScrollBar(Adjustable.VERTICAL);
      }

      @Override
      public @NotNull JScrollBar createHorizontalScrollBar() {
        return createScrollBar(Adjustable.HORIZONTAL);
      }

      private static @NotNull JBScrollBar createScrollBar(int vertical) {
        return new JBScrollBar(vertical) {
          @Override
          public void setOpaque(boolean isOpaque) {
            // scrollbars are always kept opaque
            super.setOpaque(true);
          }
        };
      }
    };
  }

  private void selectInTree(@Nullable DbStructureNodeEditor<?, ?> editor) {
    TreePath path = getStructure().pathOf(editor);
    myTree.setSelectionPath(path);
    if (path != null) TreeUtil.scrollToVisible(myTree, path, false);
  }

  private void expandInTree(@Nullable DbStructureNodeEditor<?, ?> editor) {
    TreePath path = getStructure().pathOf(editor);
    if (path != null) path = path.getParentPath();
    myTree.expandPath(path);
  }

  /**
   * Returns where a new tab should go. Example: tabs P (pinned), A, B (selected), C: A and B are
   * removed, the index is 2+1-2 = 1, so the new tab takes B's place after P. If B is kept for a
   * background open, the index is 2, right after B. Without a selected tab the new tab goes after
   * the remaining tabs.
   */
  private int closeUnpinnedTabs(@Nullable Condition<TabInfo> keepExtra) {
    List<TabInfo> tabs = myTabs.getTabs();
    List<TabInfo> toRemove = new ArrayList<>(tabs.size());
    int idx = -1;
    TabInfo sel = myTabs.getSelectedInfo();
    for (int i = 0; i < tabs.size(); i++) {
      TabInfo tab = tabs.get(i);
      boolean keep = tab.isPinned() || (keepExtra != null && keepExtra.value(tab));
      if (!keep) toRemove.add(tab);
      if (tab == sel) idx = i + 1 - toRemove.size();
    }
    for (TabInfo t : toRemove) {
      closeEditor(t);
    }
    return idx == -1 ? tabs.size() - toRemove.size() : idx;
  }

  /**
   * Multi-identity pages leave the cache and are unregistered with their structure node model;
   * single-identity pages stay cached. Removing the tab then runs the tabRemoved listeners.
   */
  void closeEditor(TabInfo t) {
    DbVisualEditor<?, ?> editor = extractEditor(t);
    ElementIdentity<?> identity = editor == null ? null : editor.getIdentity();
    if (identity instanceof MultiElementIdentity) {
      removeCachedEditor(editor.getModelRef());
      editor.unregister(false);
      DbEditorModel<?, ?> mm = getController().getModelController().getStructureNodeModel(identity);
      if (mm != null) {
        mm.unregister();
      }
    }
    myTabs.removeTab(t);
  }

  private static @Nullable DbVisualEditor<?, ?> extractEditor(@Nullable TabInfo t) {
    return t == null ? null : tryCast(t.getObject(), DbVisualEditor.class);
  }

  private void updateTab(@NotNull TabInfo info) {
    // Skips tabs already removed, for example by an earlier close in the same event.
    if (!myTabs.getTabs().contains(info)) return;

    updateTab(info, extractEditor(info));
  }

  /**
   * Object pages: the builder's icon, a gray prefix if any, and the name trimmed in the middle to
   * 20 characters, colored by the node model's change status. Family pages: the plural kind name,
   * then the owner's name in gray parentheses, with the icon of a new data object of that kind.
   */
  private <E extends BasicElement> void updateTab(@NotNull TabInfo info, @Nullable DbVisualEditor<E, ?> editor) {
    if (editor == null) return;

    if (editor.getState() instanceof DbObjectModelState) {
      ElementIdentity<E> identity = editor.getIdentity();
      E properties = StructureRenderer.getObjectToRender(getController(), identity);
      Icon baseIcon = getController().getBuilder().getIcon(properties);
      info.setIcon(baseIcon);
      info.clearText(false);
      String prefix = getController().getBuilder().getDisplayNamePrefix(identity);
      if (prefix != null) {
        info.append(prefix, SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
      }
      Color color = getFgColor(getController().getModelController().getStructureNodeModel(identity));
      String name = getController().getBuilder().getDisplayName(identity, properties);
      // derive with -1 keeps the style, and a null color keeps the default foreground for
      // unchanged objects.
      info.append(StringUtil.trimMiddle(name, 20), SimpleTextAttributes.REGULAR_ATTRIBUTES.derive(-1, color, null, null));
    }
    if (editor.getState() instanceof DbStructureFamilyModelState) {
      DbStructureFamilyModelState<?> fs = (DbStructureFamilyModelState<?>)editor.getState();
      ElementIdentity<E> identity = editor.getIdentity();
      E properties = StructureRenderer.getObjectToRender(getController(), identity);
      String name = getController().getBuilder().getDisplayName(identity, properties);
      info.setText(fs.getMetaObject().kind.getPluralPresentableName());
      info.append(" (" + StringUtil.trimMiddle(name, 20) + ")", SimpleTextAttributes.GRAY_ATTRIBUTES);
      info.setIcon(getController().getBuilder().getIcon(fs.getMetaObject().newDataObject()));
    }
  }

  @Override
  public @NotNull JComponent getComponent() {
    return myComponent;
  }

  @Override
  public @NotNull FieldSize getFieldSize() {
    // Large field size, never empty, laid out vertically and scrolling as a whole.
    return FieldSize.LARGE;
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public boolean isVertical() {
    return true;
  }

  @Override
  public boolean isScrolling() {
    return true;
  }

  @Override
  protected void applyImpl() {
  }

  @Override
  protected void resetImpl() {
    // Rebuilds the tree roots from the state: roots are mapped to groups where needed, and each
    // root ref gets a node editor from the controller.
    myStructureTreeModel.setRoots(DbStructureModelState.Group.mapWithGroups(
      getState().getRoots(), DbModelRef.class, r -> getController().createStructureNodeEditor(r)));
  }

  /**
   * Null means the default color: no model, or a model whose status is NOT_CHANGED.
   */
  private static @Nullable Color getFgColor(DbEditorModel<?, ? extends DbStructureNodeState> m) {
    Color fg = null;
    if (m != null) {
      FileStatus status = getStatus(m);
      if (status != FileStatus.NOT_CHANGED) {
        fg = status.getColor();
      }
    }
    return fg;
  }

  /**
   * Null for a null path or a path without a node editor.
   */
  static @Nullable DbModelRef<?, ? extends DbStructureNodeState> extractModelRef(@Nullable TreePath path) {
    if (path == null) return null;
    DbStructureNodeEditor<?, ?> editor = DbStructureNodeTreeModel.getEditor(path);
    //noinspection unchecked
    return editor == null ? null : (DbModelRef<?, ? extends DbStructureNodeState>)editor.getModelRef();
  }

  /**
   * Draws node editors and groups; the highlighter decides which nodes are drawn bold, and without
   * a highlighter none are.
   */
  public static class StructureRenderer extends NodeRenderer {
    private final DbEditorController myController;
    private Condition<DbStructureNodeEditor<?, ?>> myHighlighter;

    public StructureRenderer(@NotNull DbEditorController controller) {
      myController = controller;
    }

    @Override
    protected final @Nullable PresentationData getPresentation(Object node) {
      DbStructureNodeEditor<?, ?> editor = tryCast(node, DbStructureNodeEditor.class);
      if (editor != null) {
        return getPresentation(editor);
      }
      DbStructureModelState.Group<?> group = tryCast(node, DbStructureModelState.Group.class);
      if (group != null) {
        return getGroupPresentation(group);
      }
      return null;
    }

    /**
     * Group name with the object-group icon and the number of its children.
     */
    private static @NotNull PresentationData getGroupPresentation(DbStructureModelState.Group<?> group) {
      PresentationData data = new PresentationData(group.name, null, DatabaseIcons.ObjectGroup, null);
      data.addText(data.getPresentableText(), SimpleTextAttributes.REGULAR_ATTRIBUTES);
      DbNodeDescriptor.addSpaceDelimiter(data);
      DbNodeDescriptor.showCount(data, null, group.children.size());
      return data;
    }

    /**
     * Resolves the node's model first. Object nodes are drawn by getPresentationData; family nodes
     * show the plural kind name, a virtual-folder icon for virtual elements, their child count and
     * the status color; any other state shows an error text.
     */
    protected @NotNull PresentationData getPresentation(@NotNull DbStructureNodeEditor<?, ?> editor) {
      //noinspection unchecked
      DbEditorModel<?, ? extends DbStructureNodeState> model = (DbEditorModel<?, ? extends DbStructureNodeState>)editor.getModelRef()
        .resolve(editor.getController().getModelController());
      if (model.getState() instanceof DbStructureObjectModelState) {
        DbStructureObjectModelState<?> state = (DbStructureObjectModelState<?>)model.getState();
        return getPresentationData(editor, model.castState(state));
      }
      else if (model.getState() instanceof DbStructureFamilyModelState) {
        DbStructureFamilyModelState<?> familyState = (DbStructureFamilyModelState<?>)model.getState();
        SimpleTextAttributes mainAttrs = getMainAttributes(editor);
        Color fg = getFgColor(model);
        BasicMetaObject<?> meta = familyState.getMetaObject();
        Icon icon = meta.kindOf(VmElement.class) ? DatabaseIcons.VirtualFolder : DatabaseIcons.ObjectGroup;
        PresentationData data = new PresentationData(meta.kind.getPluralPresentableName(), null, icon, null);
        data.addText(data.getPresentableText(), mainAttrs);
        DbNodeDescriptor.addSpaceDelimiter(data);
        DbNodeDescriptor.showCount(data, null, familyState.getStructureChildren().size());
        data.setForcedTextForeground(fg);
        return data;
      }
      else {
        return new PresentationData("Error", null, null, CodeInsightColors.ERRORS_ATTRIBUTES);
      }
    }

    private @NotNull SimpleTextAttributes getMainAttributes(@NotNull DbStructureNodeEditor<?, ?> editor) {
      SimpleTextAttributes attributes = isHighlighted(editor) ? SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES : SimpleTextAttributes.REGULAR_ATTRIBUTES;
      return attributes;
    }

    /**
     * Optional gray prefix, the name in bold when highlighted, the builder's icon, extra text from
     * the project's database view options, then the location in gray after two spaces; the status
     * color, if any, overrides all text colors.
     */
    private <E extends BasicElement> @NotNull PresentationData
    getPresentationData(@NotNull DbStructureNodeEditor<?, ?> editor,
                        @NotNull DbEditorModel<E, DbStructureObjectModelState<?>> model) {
      SimpleTextAttributes mainAttrs = getMainAttributes(editor);
      Color fg = getFgColor(model);

      E properties = getObjectToRender(myController, model.getIdentity());
      String name = myController.getBuilder().getDisplayName(model.getIdentity(), properties);
      PresentationData data = new PresentationData(name, null, null, null);
      String prefix = myController.getBuilder().getDisplayNamePrefix(model.getIdentity());
      if (prefix != null) {
        data.addText(prefix, SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
      }
      data.addText(name, mainAttrs);
      data.setIcon(myController.getBuilder().getIcon(properties));

      Dbms dbms = editor.getDbms();
      DescriptionService descriptionService = ModelFacade.forDbms(dbms).getDescriptionService();
      DvViewOptions databaseViewOptions = DvViewOptionsFun.getDatabaseViewOptions(myController.getProject());
      DbNodeDescriptor.updatePresentationAdditions(myController.getProject(), data, properties, descriptionService, databaseViewOptions);

      String text = myController.getBuilder().getLocationText(myController, model.getIdentity());
      if (text != null) {
        data.addText("  ", SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
        data.addText(text, SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES);
      }
      data.setForcedTextForeground(fg);
      return data;
    }

    /**
     * The element found in the current owner wins; otherwise the state's own properties are
     * returned, cast without a check.
     */
    public static @NotNull <T extends BasicElement> T getObjectToRender(@NotNull DbEditorModel<T, DbObjectModelState<T>> m) {
      DbEditorModelController controller = m.getController();
      ElementOwner actualOwner = controller.getActualOwner();
      if (actualOwner != null) {
        T obj = actualOwner.find(m.getIdentity());
        if (obj != null) return obj;
      }
      BasicElement properties = m.getState().getProperties();
      return (T)properties;
    }

    public static @NotNull <T extends BasicElement> T getObjectToRender(@NotNull DbEditorController controller, @NotNull ElementIdentity<T> id) {
      return getObjectToRender(controller.getModelController(), id);
    }

    /**
     * Lookup order: the current owner, the object model state, the matcher's original owner, and
     * finally a fresh data object of the identity's kind, so the result is never null.
     */
    private static @NotNull <T extends BasicElement> T getObjectToRender(@NotNull DbEditorModelController controller,
                                                                         @NotNull ElementIdentity<T> id) {
      ElementOwner actualOwner = controller.getActualOwner();
      T res = actualOwner == null ? null : actualOwner.find(id);
      if (res != null) return res;
      T state = getProperties(controller, id);
      if (state != null) return state;
      ElementOwner oOwner = controller.getMatcher().getOriginalOwner();
      state = oOwner == null ? null : oOwner.find(id);
      return state != null ? state : id.getMetaObject().newDataObject();
    }

    /**
     * Null when the identity has no object model state.
     */
    public static @Nullable <T extends BasicElement> T getProperties(@NotNull DbEditorModelController controller,
                                                                     @NotNull ElementIdentity<T> id) {
      DbObjectModelState<T> state = controller.getObjectModelState(id);
      //noinspection unchecked
      return state != null ? state.getProperties() : null;
    }

    private boolean isHighlighted(DbStructureNodeEditor<?, ?> node) {
      return myHighlighter != null && myHighlighter.value(node);
    }

    public void setHighlighter(Condition<DbStructureNodeEditor<?, ?>> highlighter) {
      myHighlighter = highlighter;
    }

  }

  /**
   * Tabs whose minimum and preferred sizes grow to the explicitly set size. Example: computed
   * preferred 400x700 with a set size of 600x500 gives 600x700.
   */
  public static class ProperTabs extends JBEditorTabs {
    public ProperTabs(@Nullable Project project, @NotNull Disposable parentDisposable) {super(project, parentDisposable);}

    @Override
    public @NotNull Dimension getMinimumSize() {
      Dimension ms = super.getMinimumSize();
      if (isPreferredSizeSet()) {
        Dimension msSet = minimumSize();
        return new Dimension(Math.max(ms.width, msSet.width), Math.max(ms.height, msSet.height));
      }
      return ms;
    }

    @Override
    public @NotNull Dimension getPreferredSize() {
      Dimension ps = super.getPreferredSize();
      if (isPreferredSizeSet()) {
        Dimension psSet = preferredSize();
        return new Dimension(Math.max(ps.width, psSet.width), Math.max(ps.height, psSet.height));
      }
      return ps;
    }
  }

  /**
   * Stores the selected page editor in a place; going back or forward reselects it in both the
   * tabs and the tree, and unpinned tabs are closed.
   */
  private class MyNavigator implements Place.Navigator {
    private static final String EDITOR = EDITOR_PREFIX;

    @Override
    public @Nullable ActionCallback navigateTo(@Nullable Place place, boolean requestFocus) {
      DbVisualEditor<?, ?> editor = getModelRef(place);
      if (!isValid(editor)) return ActionCallback.REJECTED;
      selectEditor(editor, true, false, requestFocus, true);
      if (!requestFocus) {
        // Without a focus request, focus still goes to the tree, not forced.
        IdeFocusManager.getInstance(getController().getProject()).requestFocus(myTree, false);
      }
      return ActionCallback.DONE;
    }

    /**
     * Null place, missing path or a value that is not a page editor all give null.
     */
    private static @Nullable DbVisualEditor<?, ?> getModelRef(@Nullable Place place) {
      return tryCast(place == null ? null : place.getPath(EDITOR), DbVisualEditor.class);
    }

    @Override
    public void queryPlace(@NotNull Place place) {
      DbVisualEditor<?, ?> editor = extractEditor(myTabs.getSelectedInfo());
      place.putPath(EDITOR, editor);
    }

    @Override
    public boolean isValid(@NotNull Place place) {
      DbVisualEditor<?, ?> editor = getModelRef(place);
      return isValid(editor);
    }

    /**
     * Rejects a null editor, an object page whose state is dropped, an editor the controller no
     * longer has, and a model the model controller no longer has, so history skips pages that were
     * closed.
     */
    private boolean isValid(DbVisualEditor<?, ?> editor) {
      if (editor == null || editor.getState() instanceof DbObjectModelState && ((DbObjectModelState<?>)editor.getState()).isDropped()) {
        return false;
      }
      if (!getController().isEditorRegistered(editor)) {
        return false;
      }
      DbEditorModelController controller = getController().getModelController();
      if (!controller.isModelRegistered(editor.getModelRef())) {
        return false;
      }
      return true;
    }
  }

  /**
   * Wraps a platform action so the toolbar places it at its right end.
   */
  private static class RightAligned extends AnActionWrapper implements RightAlignedToolbarAction {
    RightAligned(@NotNull AnAction action) {
      super(action);
    }
  }
}
