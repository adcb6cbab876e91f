/*
 * Shows the project's data sources and forest folders as an asynchronously loaded tree inside a
 * tool window panel, with a filter, toolbar, popup menu, drag and drop and auto-scroll from
 * editors. A DatabaseStructure feeds an AsyncTreeModel, which is wrapped by a filter model that
 * the tree displays, so every refresh goes through myStructure.refreshAll(). Refreshes come from
 * PSI facade, driver and connection events and from the structure service's callbacks, the last
 * ones deferred onto the UI thread. Actions read the selection through uiDataSnapshot, which turns
 * the selected paths into nodes, elements, ranks, related data sources and providers for delete,
 * copy and paste. Property initializers and init blocks run top to bottom, so the model is set on
 * the tree before initComponents and the toolbar are built.
 */
package com.intellij.database.view

import com.intellij.CommonBundle
import com.intellij.database.BasicModelRegistry
import com.intellij.database.DatabaseBundle
import com.intellij.database.DbModelRegistry
import com.intellij.database.actions.DbDeleteProvider
import com.intellij.database.connectivity.dataSource.BasicDataSourceManager
import com.intellij.database.console.JdbcDriverManager
import com.intellij.database.dataSource.exportDataSourcesSettings
import com.intellij.database.dataSource.DataSourceUiUtil
import com.intellij.database.dataSource.DatabaseConnectionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.dbimport.DbElementDnDTarget
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.editor.DatabaseTableFileEditor
import com.intellij.database.explorer.DatabaseExplorerFlags
import com.intellij.database.explorer.actions.DvForestDeleteProvider
import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvForestService
import com.intellij.database.explorer.structure.DvErsatzFamilyNode
import com.intellij.database.explorer.structure.DvMutableViewOptions
import com.intellij.database.explorer.structure.DvTreeContext
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.explorer.structure.getTreeNodeRank
import com.intellij.database.explorer.structure.DvTreeStructureService
import com.intellij.database.explorer.structure.DvViewOptions
import com.intellij.database.explorer.structure.DvViewOptionsListener
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.DasObject
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.model.families.HostFamily
import com.intellij.database.psi.DataSourceManager
import com.intellij.database.psi.DataSourceManagerUi
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbDataSourceImpl
import com.intellij.database.psi.DbElement
import com.intellij.database.psi.DbNamespace
import com.intellij.database.psi.DbNamespaceImpl
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.psi.DbTable
import com.intellij.database.psi.DbTableImpl
import com.intellij.database.util.DatabaseSettingBooleanVal
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbeTierUtilCore
import com.intellij.database.util.RegistryBooleanVal
import com.intellij.database.util.common.BooleanVal
import com.intellij.database.util.sequences.emptyMatSequence
import com.intellij.database.util.sequences.isNotEmpty
import com.intellij.database.view.emptyState.DatabaseViewTreeWithEmptyStateComponent
import com.intellij.icons.AllIcons
import com.intellij.ide.CommonActionsManager
import com.intellij.ide.DataManager
import com.intellij.ide.DeleteProvider
import com.intellij.ide.dnd.DnDAction
import com.intellij.ide.dnd.DnDDragStartBean
import com.intellij.ide.dnd.DnDEvent
import com.intellij.ide.dnd.DnDEventImpl
import com.intellij.ide.dnd.DnDManager
import com.intellij.ide.dnd.DnDNativeTarget
import com.intellij.ide.dnd.DnDSource
import com.intellij.ide.dnd.DnDTarget
import com.intellij.ide.dnd.FileCopyPasteUtil
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.util.treeView.TreeState
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceNotFoundError
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.CaretEvent
import com.intellij.openapi.editor.event.CaretListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.keymap.KeymapUtil
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Conditions
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.ThrowableComputable
import com.intellij.openapi.vcs.VcsDataKeys
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.openapi.wm.ex.ToolWindowEx
import com.intellij.platform.ide.documentation.DOCUMENTATION_TARGETS
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.ui.AutoScrollFromSourceHandler
import com.intellij.ui.GotItTooltip
import com.intellij.ui.PopupHandler
import com.intellij.ui.SpeedSearchComparator
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.awt.RelativeRectangle
import com.intellij.ui.render.RenderingUtil
import com.intellij.ui.tree.AsyncTreeModel
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.EditSourceOnDoubleClickHandler
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.asJBIterable
import com.intellij.util.containers.sequenceOfNotNull
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.util.xmlb.XmlSerializer

import icons.DatabaseIcons

import java.awt.Image
import java.awt.Point
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable
import java.awt.datatransfer.UnsupportedFlavorException
import java.awt.image.BufferedImage
import java.util.EnumSet

import javax.swing.JComponent
import javax.swing.ToolTipManager
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

import org.jdom.Element
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Contract
import org.jetbrains.annotations.TestOnly
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.collectResults
import org.jetbrains.concurrency.resolvedPromise

/**
 * Tool window panel owning the explorer tree; as a Disposable it is the parent of the async model,
 * the message bus connections and the listeners registered with `this`, so all of them are
 * released when the panel is disposed.
 */
open class DatabaseViewPanel(
  val project: Project,
  options: DvMutableViewOptions,
) : SimpleToolWindowPanel(true, true), Disposable {
  /**
   * Resolved on first use; a missing service throws serviceNotFoundError instead of yielding null,
   * and the same pattern holds for the other lazy services below.
   */
  private val myStructureService: DvTreeStructureService by lazy {
    project.getService(DvTreeStructureService::class.java) ?: throw serviceNotFoundError(project, DvTreeStructureService::class.java)
  }

  private val myWrappingService: DatabaseNodeWrappingService by lazy {
    project.getService(DatabaseNodeWrappingService::class.java) ?: throw serviceNotFoundError(project, DatabaseNodeWrappingService::class.java)
  }

  /**
   * Application-level registry, used here only to map a raw data source to its tree node for the
   * schema got-it tip.
   */
  private val myModelRegistry: BasicModelRegistry by lazy { BasicModelRegistry.instance() }

  private val myDbModelRegistry: DbModelRegistry by lazy {
    project.getService(DbModelRegistry::class.java) ?: throw serviceNotFoundError(project, DbModelRegistry::class.java)
  }

  private val myDocService: DatabaseDocumentationService by lazy {
    project.getService(DatabaseDocumentationService::class.java) ?: throw serviceNotFoundError(project, DatabaseDocumentationService::class.java)
  }

  /**
   * The context receives invokeRefresh, so it can request a deferred structure refresh on the UI
   * thread.
   */
  private val myContext = DatabaseTreeContext(project, ::invokeRefresh)

  private val myViewOptions = options

  /**
   * Built here but not active until initComponents calls install().
   */
  private val myAutoScrollHandler = MyAutoScrollFromSourceHandler(project, this)

  /**
   * Resolves the structure service eagerly at construction, while myStructureService stays lazy.
   */
  private val myStructure = DatabaseStructure(project.service<DvTreeStructureService>())

  /**
   * Reads myContext and myViewOptions, which must stay declared above it because Kotlin runs
   * property initializers in declaration order.
   */
  @JvmField
  internal val myTree: DatabaseViewTreeComponent = DatabaseViewTreeComponent(myContext, myViewOptions)

  /**
   * The panel is passed as the parent Disposable, so the async model is disposed together with it.
   */
  @ApiStatus.Internal
  val asyncModel: AsyncTreeModel = AsyncTreeModel(myStructure, this)
  /**
   * Sits between the tree and the async model, so the tree shows only nodes the filter's matcher
   * accepts.
   */
  private val myFilterTreeModel: TreeFilterModel = AsyncTreeFilterModel(asyncModel, myTree)

  /**
   * Runs before the declarations below, so every later piece sees the tree already attached to the
   * filter model.
   */
  init {
    myTree.setModel(myFilterTreeModel)
  }

  /**
   * The same object also serves as the cut and paste provider in uiDataSnapshot.
   */
  val copyPasteProvider = DatabaseCopyPasteProvider(myContext, myTree)

  /**
   * Assigned in the next init block; initComponents and createToolbar read it, so that assignment
   * has to come before initComponents().
   */
  private val myTreeWithEmptyStateComponent: DatabaseViewTreeWithEmptyStateComponent

  @ApiStatus.Internal
  internal lateinit var myToolbar: ActionToolbar

  init {
    myTree.setCopyPasteProvider(copyPasteProvider)
    // The pane is created without a view and then given the tree's own viewport, which is wrapped
    // by the empty-state component.
    val scrollPane = ScrollPaneFactory.createScrollPane(null)
    scrollPane.viewport = myTree.viewport
    myTreeWithEmptyStateComponent = DatabaseViewTreeWithEmptyStateComponent(scrollPane)
    initComponents()
    // Any DB PSI change rebuilds the empty text, the empty-state flag and the structure; the
    // connection is tied to the panel's lifetime.
    project.messageBus.connect(this).subscribe(DbPsiFacade.TOPIC, DbPsiFacade.Listener { refreshView() })
    JdbcDriverManager.getDriverManager(project).addModificationTrackerListener({ refreshView() }, this)
    enableDnD()
    // Structure changes are refreshed through invokeLater, whereas changes to node looks only
    // repaint the tree.
    myStructureService.setOnStructureChanged { invokeRefresh() }
    myStructureService.setOnNodesLookChanged { invokeRepaint() }
    // Connection events are application-wide, so every open panel refreshes; both listener
    // arguments are ignored.
    ApplicationManager.getApplication().messageBus.connect(this)
      .subscribe(DatabaseConnectionManager.TOPIC, DatabaseConnectionManager.Listener { _, _ -> refreshView() })
  }

  /**
   * Returns the empty-state wrapper, not the tree itself.
   */
  val treeComponent: JComponent
    get() = myTreeWithEmptyStateComponent

  @get:TestOnly
  val underlyingDatabaseViewTree: DatabaseViewTreeComponent
    get() = myTree

  /**
   * Adds the gear menu and the title-bar actions; the console and refresh entries show only while
   * the panel's own toolbar is hidden, so they never duplicate toolbar buttons.
   */
  fun setupToolWindow(toolWindow: ToolWindowEx) {
    setupGearMenu(toolWindow)
    val consoleTitleAction: AnAction = object : DumbAwareAction() {
      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
      }

      override fun update(e: AnActionEvent) {
        e.presentation.setVisible(!isToolbarVisible)
      }

      override fun actionPerformed(e: AnActionEvent) {
        // Each selected path is reduced to its data source node and repeated nodes are dropped, so
        // selecting three tables of one data source opens one console.
        for (node in myTree.selectionPaths.asJBIterable()
          .map { findDsnInPath(it) }.filterNotNull().filter(Conditions.notNull()).unique()) {
          DatabaseEditorHelper.openConsoleFile(project, node.dataSource)
        }
      }
    }
    consoleTitleAction.getTemplatePresentation().setText(DatabaseBundle.message("action.OpenConsole.text"))
    consoleTitleAction.getTemplatePresentation().setIcon(DatabaseIcons.ConsoleRun)
    val refreshTitleAction: AnAction = object : DumbAwareAction() {
      // Looked up once when the title action is created; the init block copies the registered
      // action's text and shortcuts onto this wrapper.
      val baseAction: AnAction = ActionManager.getInstance().getAction("DatabaseView.Refresh")

      init {
        ActionUtil.copyFrom(this, "DatabaseView.Refresh")
        getTemplatePresentation().setIcon(AllIcons.Actions.Refresh)
      }

      override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
      }

      override fun update(e: AnActionEvent) {
        e.presentation.setEnabledAndVisible(!isToolbarVisible)
      }

      override fun actionPerformed(e: AnActionEvent) {
        // Dispatches the registered refresh action with a data context taken from the panel
        // instead of the title bar, so it sees this tree's selection as published by
        // uiDataSnapshot.
        baseAction.actionPerformed(AnActionEvent(
          e.inputEvent,
          DataManager.getInstance().getDataContext(this@DatabaseViewPanel),
          e.place,
          e.presentation,
          e.actionManager,
          e.modifiers
        ))
      }
    }
    val scrollFromEditorAction = ActionManager.getInstance().getAction("DatabaseView.ScrollFromEditor")
    val manager = CommonActionsManager.getInstance()
    // The list order is the order in which the title actions appear.
    toolWindow.setTitleActions(listOf(
      refreshTitleAction, consoleTitleAction, scrollFromEditorAction,
      manager.createExpandAllHeaderAction(myTree),
      manager.createCollapseAllHeaderAction(myTree)
    ))
  }

  private fun setupGearMenu(toolWindow: ToolWindowEx) {
    // When the group is not registered or is not an ActionGroup, null is handed to the tool
    // window.
    val moreOptions = ActionManager.getInstance().getAction("DatabaseView.MoreOptions") as? ActionGroup
    toolWindow.setAdditionalGearActions(moreOptions)
  }

  private fun initComponents() {
    // Discontiguous selection lets unrelated nodes be selected together, which the drag, delete
    // and console actions rely on.
    myTree.getSelectionModel().selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
    myTree.setShowsRootHandles(true)
    EditSourceOnDoubleClickHandler.install(myTree)
    ToolTipManager.sharedInstance().registerComponent(myTree)
    TreeUtil.installActions(myTree)
    // The filter searches each node's presentable text; a node without one is searched as an empty
    // string.
    val ss = TreeFilterSearch.installOn(myTree, myFilterTreeModel) {
      getTreePathPresentationText(it).orEmpty()
    }.apply {
      filterIsEnabledCheck = ourFilterIsEnabledCheck
      filterIsStickyCheck = ourFilterIsStickyCheck
      stickyStateHolder = myViewOptions.filterStickyStateVar
      nothingFoundTextProvider = DatabaseBundle.messagePointer("tree.filer.nothingFound")
    }
    // The matcher reuses the speed search comparator, so filtering and speed-search matching agree
    // on what counts as a hit.
    myFilterTreeModel.matcher = DatabaseViewPanelInitComponentsClosure(ss.comparator, this)
    // With the root hidden, its children form the top level of the tree.
    myTree.setRootVisible(false)
    PopupHandler.installPopupMenu(myTree, "DatabaseViewPopupMenu", "DatabaseViewPopup")
    setContent(myTreeWithEmptyStateComponent)
    // The toolbar is created after setContent; its target component is the empty-state wrapper, so
    // its actions read data from that wrapper.
    myToolbar = createToolbar()
    setToolbar(myToolbar.component)
    // Registers the caret, data grid and view option listeners of the auto-scroll handler.
    myAutoScrollHandler.install()
    // The first refresh fills the empty text and the empty-state flag before any event arrives.
    refreshView()
    // Each shift action is optional; when it is not registered, its shortcut is skipped.
    ActionManager.getInstance().getAction("DatabaseView.ForestNodeShiftUpAction")?.registerCustomShortcutSet(myTree, this)
    ActionManager.getInstance().getAction("DatabaseView.ForestNodeShiftDownAction")?.registerCustomShortcutSet(myTree, this)
    ActionManager.getInstance().getAction("DatabaseView.ForestNodeShiftLeftAction")?.registerCustomShortcutSet(myTree, this)
    ActionManager.getInstance().getAction("DatabaseView.ForestNodeShiftRightAction")?.registerCustomShortcutSet(myTree, this)
  }

  /**
   * With no data sources, the empty tree shows a promotion line plus a link that runs the
   * NewElement action and, when bound, its first keyboard shortcut; otherwise it shows the loading
   * text, as nodes are still arriving.
   */
  protected open fun updateEmptyText(emptyText: StatusText) {
    if (DbPsiFacade.getInstance(project).dataSources.isEmpty()) {
      val action = ActionManager.getInstance().getAction("NewElement")
      emptyText.clear()
      emptyText.appendLine(DatabaseBundle.message("DatabaseView.create.data.source.promotion.0"))
      emptyText.appendLine(DatabaseBundle.message("DatabaseView.create.data.source.promotion.1"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
        // The context carries the point below the empty text, so the action's popup opens under
        // the link rather than at the mouse position.
        val context = SimpleDataContext.getSimpleContext(
          PlatformDataKeys.CONTEXT_MENU_POINT,
          emptyText.pointBelow,
          DataManager.getInstance().getDataContext(myTree))
        val event = AnActionEvent.createFromDataContext("DatabaseViewPopup", null, context)
        ActionUtil.performAction(action, event)
      }
      val shortcut = KeymapUtil.getFirstKeyboardShortcutText(action)
      if (shortcut.isNotEmpty()) {
        emptyText.appendText(" ($shortcut)", SimpleTextAttributes.GRAYED_ATTRIBUTES, null)
      }
    }
    else {
      emptyText.setText(CommonBundle.getLoadingTreeNodeText())
    }
  }

  /**
   * Runs synchronously and in this order: empty text, then the empty-state switch, then a full
   * structure refresh.
   */
  fun refreshView() {
    updateEmptyText(myTree.getEmptyText())
    myTreeWithEmptyStateComponent.updateView(treeIsEmpty())
    myStructure.refreshAll()
  }

  /**
   * True only when there are neither data sources nor forest entries; a single empty folder
   * already makes the tree non-empty.
   */
  private fun treeIsEmpty(): Boolean {
    val dbPsiFacade = DbPsiFacade.getInstance(project)
    val forestService = project.getService(DvForestService::class.java)
    return dbPsiFacade.dataSources.isEmpty() && forestService.forest.isEmpty()
  }

  /**
   * Deferred, so callers on other threads or in the middle of an event never refresh the structure
   * directly.
   */
  private fun invokeRefresh() {
    ApplicationManager.getApplication().invokeLater { myStructure.refreshAll() }
  }

  private fun invokeRepaint() {
    ApplicationManager.getApplication().invokeLater { myTree.repaint() }
  }

  /**
   * Keeps only last path components that are BasicNode; no selection yields an empty sequence.
   */
  val selectedNodes: Sequence<BasicNode>
    get() = myTree.getSelectionPaths()?.let {
      it
        .asSequence()
        .map { path -> path.lastPathComponent }
        .filterIsInstance<BasicNode>()
    } ?: emptyMatSequence()

  /**
   * Families are expanded into their child elements, so one selected family of three tables yields
   * three elements.
   */
  val selectedElements: Sequence<BasicElement>
    get() {
      val nodes = selectedNodes
      return if (!nodes.isNotEmpty()) {
        emptySequence()
      }
      else {
        refineAndExpandNodesAsElements(nodes)
      }
    }

  private fun refineAndExpandNodesAsElements(nodes: Sequence<BasicNode>): Sequence<BasicElement> {
    return nodes.flatMap { refineNodeAsElements(it) }
  }

  /**
   * Elements map to themselves, families and ersatz families recurse into their children, a data
   * source node maps to its model root when it has one, and every other node maps to nothing.
   */
  private fun refineNodeAsElements(node: BasicNode): Sequence<BasicElement> = when (node) {
    is BasicElement -> sequenceOf(node)
    is Family<*>, is DvErsatzFamilyNode -> refineAndExpandNodesAsElements(myStructureService.childrenOf(node))
    is DataSourceNode -> sequenceOfNotNull(node.modelRoot)
    else -> emptySequence()
  }

  /**
   * For each selected path, the first DataSourceNode found from the root side, with duplicates
   * removed; it is recomputed on each read.
   */
  private val relatedDataSourceNodes: JBIterable<DataSourceNode>
    get() = myTree.selectionPaths.asJBIterable()
      .filterMap { getPathDSN(it) }.unique()


  /**
   * With requestFocus, the tool window is activated first and the selection runs in the activation
   * callback.
   */
  fun selectNode(node: BasicNode, requestFocus: Boolean) {
    if (requestFocus) {
      val res = AsyncPromise<Any?>()
      val continuation = Runnable { selectNode(node).processed(res) }
      getDatabaseToolWindow(project).activate(continuation)
    }
    else {
      selectNode(node)
    }
  }

  /**
   * A null node yields an already resolved promise and touches no selection.
   */
  fun selectNode(node: BasicNode?): Promise<*> {
    return if (node != null) selectNodes(setOf(node)) else resolvedPromise<Any?>()
  }

  /**
   * Passes an empty collection through selectNodes.
   */
  fun deselectElements() {
    selectNodes(emptySet())
  }

  /**
   * Walks only visible rows, so expanded nodes under a collapsed parent are not collected; rows
   * whose node is not a BasicNode are skipped.
   */
  fun collectExpandedNodes(): List<BasicNode> {
    val expanded = ArrayList<BasicNode>()
    val rowCount = myTree.rowCount
    for (i in 0 until rowCount) {
      if (myTree.isExpanded(i)) {
        val node = myTree.getPathForRow(i).lastPathComponent as? BasicNode
        if (node != null) {
          expanded.add(node)
        }
      }
    }
    return expanded
  }

  /**
   * Each node's tree path is resolved by the async model; once all are collected, the resolved
   * paths are expanded, and nothing happens when the list is null.
   */
  fun expandNodes(nodes: Collection<BasicNode>): Promise<List<TreePath>> {
    val treeModel = asyncModel
    //noinspection SSBasedInspection,UnstableApiUsage
    return collectResults(nodes.asJBIterable().map { treeModel.getTreePath(it) }.toList(), true)
      .onProcessed { list ->
        if (list != null) {
          TreeUtil.expandPaths(myTree, list)
        }
      }
  }

  /**
   * Same path resolution as expandNodes, but the paths are selected and the result is mapped to a
   * Void promise.
   */
  fun selectNodes(nodes: Collection<BasicNode>): Promise<Void?> {
    val treeModel = asyncModel
    //noinspection SSBasedInspection,UnstableApiUsage
    return collectResults(nodes.asJBIterable().map { treeModel.getTreePath(it) }.toList(), true)
      .onProcessed { list ->
        if (list != null) {
          TreeUtil.selectPaths(myTree, list)
        }
      }.then { null }
  }

  /**
   * Forces selection even when the current selection already lies inside the editor's element.
   */
  fun selectElementFromEditor(editor: FileEditor) {
    myAutoScrollHandler.selectElementFromEditorInner(editor, true)
  }

  /**
   * Each path is resolved and collapsed on its own; no promise is returned, so callers cannot wait
   * for completion.
   */
  fun collapseNodes(nodes: Collection<BasicNode>) {
    val treeModel = asyncModel
    for (node in nodes) {
      treeModel.getTreePath(node).onProcessed { treePath -> myTree.collapsePath(treePath) }
    }
  }

  /**
   * BasicNode values pass through unchanged, PSI elements go through the wrapping service, and
   * anything else gives null.
   */
  @Contract("null->null")
  fun unwrap(o: Any?): BasicNode? {
    return if (o is BasicNode) o else if (o is PsiElement) myWrappingService.unwrap(o) else null
  }

  fun unwrap(objects: Collection<*>): List<BasicNode> {
    return unwrap(objects.asJBIterable())
  }

  /**
   * Objects that do not unwrap are dropped rather than kept as nulls.
   */
  fun unwrap(objects: JBIterable<*>): List<BasicNode> {
    return objects.filterMap { unwrap(it) }.toList()
  }

  /**
   * In a headless environment no DnD source or target is registered.
   */
  private fun enableDnD() {
    if (!ApplicationManager.getApplication().isHeadlessEnvironment) {
      DnDManager.getInstance().registerTarget(MyDnDTarget(), myTree)
      DnDManager.getInstance().registerSource(MyDnDSource(), myTree)
    }
  }

  /**
   * The toolbar group must exist and be an ActionGroup, since the cast throws otherwise.
   */
  private fun createToolbar(): ActionToolbar {
    val actionManager = ActionManagerEx.getInstanceEx()
    val group = actionManager.getAction("DatabaseViewToolbar") as ActionGroup
    val toolbar = actionManager.createActionToolbar("DatabaseViewToolbar", group, true, false)
    toolbar.targetComponent = myTreeWithEmptyStateComponent
    return toolbar
  }

  /**
   * Drag source that carries the selected tree objects, preferring their DB PSI elements.
   */
  private inner class MyDnDSource : DnDSource {
    override fun canStartDragging(action: DnDAction, dragOrigin: Point): Boolean {
      val paths = myTree.getSelectionPaths()
      return paths != null && !paths.isEmpty()
    }

    /**
     * Each selected path becomes the DB element for its data source and DasObject when one
     * resolves, otherwise the path's last component; duplicates are removed, and an empty
     * selection gives a bean with no object.
     */
    override fun startDragging(action: DnDAction, dragOrigin: Point): DnDDragStartBean {
      val paths = myTree.getSelectionPaths()
      if (paths == null || paths.isEmpty()) {
        return DnDDragStartBean(null as Any?, dragOrigin)
      }
      val objects = paths.asSequence()
        .map { path ->
          val node = findDsnInPath(path)
          val dataSource = node?.let { myDbModelRegistry.findDbDataSource(it) }
          val dasObject = TreeUtil.findObjectInPath(path, DasObject::class.java)
          val element = (DbImplUtilCore.findElement(dataSource, dasObject))
          element ?: path.lastPathComponent
        }
        .distinct()
        .toList()
        .toTypedArray()
      return DnDDragStartBean(if (objects.isNotEmpty()) MyTransferable(objects) else null as Any?, dragOrigin)
    }

    override fun createDraggedImage(action: DnDAction, dragOrigin: Point, bean: DnDDragStartBean): Pair<Image?, Point?>? {
      // The bean comes from startDragging, so its attached object is expected to be a
      // MyTransferable.
      val attachedObjects: Array<Any> = (bean.attachedObject as MyTransferable).objects
      if (attachedObjects.isEmpty()) {
        return traceAndNull("Cannot drag: no attached objects")
      }
      val attachedObject = attachedObjects[0]
      val cellRenderer: DatabaseViewTreeComponent.CellRenderer = (myTree.getCellRenderer() as? DatabaseViewTreeComponent.CellRenderer)
                                                                   ?: return traceAndNull("Cannot drag: no cell renderer")
      // The copy presentation of the first object is computed inside a read action.
      val presentation = ReadAction.compute<ItemPresentation?, RuntimeException>(
        ThrowableComputable { cellRenderer.getCopyPresentationInner(attachedObject) })
      if (presentation == null) {
        return traceAndNull("Cannot drag: no presentation")
      }
      val c = SimpleColoredComponent()
      c.setForeground(RenderingUtil.getForeground(myTree))
      c.setBackground(RenderingUtil.getBackground(myTree))
      c.setIcon(presentation.getIcon(false))
      if (presentation is PresentationData) {
        for (fragment in presentation.coloredText) {
          c.append(fragment.text, fragment.attributes)
        }
      }
      // Extra objects are summarized in the image; dragging three objects adds " +2" after the
      // first one's text.
      if (attachedObjects.size > 1) {
        c.append(" +" + (attachedObjects.size - 1), SimpleTextAttributes.ERROR_ATTRIBUTES)
      }
      val size = c.getPreferredSize()
      c.setSize(size)
      // The component is sized to its preferred size and painted into an ARGB image, whose hotspot
      // is its top-left corner.
      val image = UIUtil.createImage(c, size.width, size.height, BufferedImage.TYPE_INT_ARGB)
      c.setOpaque(false)
      val g = image.createGraphics()
      c.paint(g)
      g.dispose()
      return Pair.create(image, Point(0, 0))
    }
  }

  /**
   * Native target, so files dragged in from the system can also be dropped on the tree.
   */
  private inner class MyDnDTarget : DnDNativeTarget {
    /**
     * The helper is told about each update, each leave and each unhandled event.
     */
    private val myHelper = DbElementDnDTarget.ExpandHelper(myTree, this@DatabaseViewPanel)

    override fun cleanUpOnLeave() {
      super.cleanUpOnLeave()
      myHelper.leave()
    }

    override fun update(aEvent: DnDEvent): Boolean {
      myHelper.update(aEvent)

      // When dragged files can make a data source, the target lookup is strict and uses only the
      // row exactly under the point.
      val point = aEvent.getPointOn(myTree)
      val hasDdlFiles = hasDdlDataSourceFiles(aEvent)
      val target = findDndTargetAt(point, hasDdlFiles)

      // A drop is possible when a target accepts the event or when DDL files are present; dragging
      // a file a manager can use over empty space gives no target but still allows the drop,
      // without a highlight.
      val targetOk = target != null && aEvent.delegateUpdateTo(target)
      val ok = targetOk || hasDdlFiles
      aEvent.setDropPossible(ok)
      if (ok) {
        val rectangle =
          if (targetOk) myTree.getPathBounds(myTree.getClosestPathForLocation(point.x, point.y))?.let { RelativeRectangle(myTree, it) }
          else null
        if (rectangle != null) {
            aEvent.setHighlighting(rectangle, 1)
          }
      }
      else {
        myHelper.notHandled(aEvent)
      }
      return ok
    }

    override fun drop(aEvent: DnDEvent) {
      // Recomputes the same target as update, because the point may have moved since the last
      // update.
      val hasDdlFiles = hasDdlDataSourceFiles(aEvent)
      val target = findDndTargetAt(aEvent.getPointOn(myTree), hasDdlFiles)
      if (target != null && aEvent.delegateUpdateTo(target)) {
        aEvent.delegateDropTo(target)
      }
      else if (target !is DbElementDnDTarget.DataSourceDnDTarget) {
        // Reached when no target accepts the event and the point is not over a data source target;
        // the dragged files are handed to data source creation.
        DataSourceUiUtil.createDataSourceFromFiles(project, FileCopyPasteUtil.getVirtualFileListFromAttachedObject(aEvent
                                                                                                                     .getAttachedObject()))
      }
    }

    // True when some manager can create a data source from the dragged files
    private fun hasDdlDataSourceFiles(aEvent: DnDEvent): Boolean {
      // A manager counts only if it is a BasicDataSourceManager that accepts the whole file list.
      val files = FileCopyPasteUtil.getVirtualFileListFromAttachedObject(aEvent.getAttachedObject())
      for (manager in DataSourceManager.getManagers(project)) {
        if (manager is BasicDataSourceManager && manager.canCreateDataSourceByFiles(files)) {
          return true
        }
      }
      // On macOS an empty file list also returns true.
      return SystemInfo.isMac && files.isEmpty()
    }
  }

  /**
   * Transferable carrying the dragged objects as text or as the platform's DnD flavor.
   */
  private class MyTransferable(val objects: Array<Any>) : Transferable {
    override fun getTransferDataFlavors(): Array<DataFlavor> {
      return arrayOf(DataFlavor.stringFlavor, DnDEventImpl.ourDataFlavor)
    }

    override fun isDataFlavorSupported(flavor: DataFlavor): Boolean {
      return true
    }

    @Throws(UnsupportedFlavorException::class)
    override fun getTransferData(flavor: DataFlavor): Any {
      // The text flavor joins the names of named PSI elements with newlines, so tables "a" and "b"
      // give "a\nb", followed by the exported settings of any local data sources among the
      // objects.
      if (DataFlavor.stringFlavor == flavor) {
        val sb = StringBuilder()
        val dataSources = ArrayList<LocalDataSource>()
        for (obj in objects) {
          if (obj is PsiNamedElement) {
            if (sb.isNotEmpty()) {
              sb.append("\n")
            }
            sb.append(obj.name)
          }
          if (obj is DataSourceNode) {
            (obj.dataSource as? LocalDataSource)?.let { dataSources.add(it) }
          }
        }
        if (dataSources.isNotEmpty()) {
          sb.append(exportDataSourcesSettings(dataSources))
        }
        return sb.toString()
      }
      // The DnD flavor returns the array itself; any other flavor throws
      // UnsupportedFlavorException.
      if (DnDEventImpl.ourDataFlavor == flavor) {
        return objects
      }
      throw UnsupportedFlavorException(flavor)
    }
  }

  fun requestFocusOnTree() {
    myTree.requestFocus()
  }

  /**
   * Text of a path's last component, or null when the path is null.
   */
  private fun getTreePathPresentationText(o: TreePath?): String? {
    val node = o?.lastPathComponent
    return getNodePresentationText(node)
  }

  /**
   * Reads the cell presentation inside a read action; objects that are not BasicNode have no text.
   */
  internal fun getNodePresentationText(node: Any?): String? {
    return when (node) {
      is BasicNode -> ReadAction.compute<ItemPresentation?, RuntimeException> { myTree.getCellPresentation(node) }?.presentableText
      else -> null
    }
  }

  /**
   * Needs a raw data source, taken directly or from a DbDataSource's delegate; it stops when none
   * is found or the tip may not be shown, and otherwise resolves the data source node's path
   * before handing the resolved node to the shower.
   */
  fun showSchemaManagerGotIt(ds: DasDataSource?) {
    if (ds == null) return
    val rds = ds as? RawDataSource ?: (ds as? DbDataSource)?.delegateDataSource ?: return
    val tip = GotItTooltip("database.schema.control.got.it", DatabaseBundle.message("click.here.to.display.other.schemas.got.it"), this)
    if (!tip.canShow()) return
    val model = asyncModel
    val dsn = myModelRegistry.getDataSourceNode(rds)
    val showTip = DatabaseViewPanelSchemaManagerGotItShower(this, tip)
    model.getTreePath(dsn)
      .thenAsync { model.resolve(it) }
      .then { showTip(it) }
  }

  /**
   * Without focus or forced display, this is plain selection; otherwise the tool window is
   * activated or shown, and the returned promise completes after the selection inside the
   * callback.
   */
  fun selectNodes(nodes: Collection<BasicNode>, requestFocus: Boolean, forceShowToolWindow: Boolean): Promise<Void?> {
    val w = getDatabaseToolWindow(project)
    if (!requestFocus && !forceShowToolWindow) return selectNodes(nodes)
    val res = AsyncPromise<Void?>()
    val continuation = Runnable { selectNodes(nodes).processed(res) }
    if (requestFocus) w.activate(continuation)
    else w.show(continuation)
    return res
  }

  /**
   * Writes the tree's expansion and selection state into an element named TreeState.
   */
  fun getState(): Element {
    val element = Element("TreeState")
    TreeState.createOn(myTree).writeExternal(element)
    return element
  }

  /**
   * View options are deserialized from the same element before the tree state is applied against
   * the structure's root.
   */
  fun loadState(state: Element) {
    XmlSerializer.deserializeInto(myViewOptions, state)
    val treeState = TreeState.createFrom(state)
    treeState.applyTo(myTree, myStructure.root)
  }

  /**
   * Publishes the data that actions read from this panel; after a disposed project, only the base
   * panel's data is added.
   */
  override fun uiDataSnapshot(sink: DataSink) {
    super.uiDataSnapshot(sink)
    if (project.isDisposed) return

    // The selection is read once into lists, so the lazy providers below see this snapshot rather
    // than a later selection.
    val paths = myTree.getSelectionPaths()
    val lpc = paths?.map { it.getLastPathComponent() } ?: listOf()
    val nodes = lpc.filterIsInstance<BasicNode>()
    val selectedNodes: List<BasicNode> = this.selectedNodes.toList()
    val selectedElements: List<BasicElement> = this.selectedElements.toList()
    val nodeRanks = this.nodeRanks
    val singleNode = nodes.singleOrNull()

    sink[CommonDataKeys.PROJECT] = project
    sink[DatabaseView.DATABASE_TREE_IS_ORIGIN] = true
    sink.set(DatabaseView.DATABASE_VIEW_KEY, DatabaseView.getDatabaseView(project))
    sink[DatabaseView.DATABASE_NODES] = selectedNodes.toTypedArray()
    sink[DatabaseView.DATABASE_ELEMENTS] = selectedElements.toTypedArray()
    sink[DatabaseView.DATABASE_NODE_RANKS] = nodeRanks
    sink[DatabaseView.DATABASE_RELATED_SINGLE_DATA_SOURCE] = relatedDataSourceNodes.single()
    sink[DatabaseView.DATABASE_RELATED_DATA_SOURCES] = relatedDataSource
    sink[PlatformCoreDataKeys.HELP_ID] = "reference.tools.datasource"
    // Quick documentation is offered only for exactly one selected node.
    sink[DOCUMENTATION_TARGETS] = selectedNodes.singleOrNull()?.let { myDocService.prepareQuickDoc(it) }?.let { listOf(it) }

    val dropProvider = getDropElementProvider(nodeRanks)
    sink[DatabaseView.DROP_ELEMENT_PROVIDER] = dropProvider
    // The host's Delete removes and drops through the same provider; dropping database objects stays
    // a paid feature there, as in Drop.
    sink[PlatformDataKeys.DELETE_ELEMENT_PROVIDER] = dropProvider.takeUnless {
      // On the free tier a selected table has rank TL_ELEMENT, so Delete gets no provider while
      // DROP_ELEMENT_PROVIDER keeps the same provider.
      DbeTierUtilCore.isFreeTier() && nodeRanks.any { it == DvTreeNodeRank.TL_NAMESPACE || it == DvTreeNodeRank.TL_FAMILY || it == DvTreeNodeRank.TL_ELEMENT }
    }

    sink[PlatformDataKeys.COPY_PROVIDER] = copyPasteProvider
    sink[PlatformDataKeys.CUT_PROVIDER] = copyPasteProvider
    sink[PlatformDataKeys.PASTE_PROVIDER] = copyPasteProvider

    // Lets actions reach the auto-scroll handler, for example to toggle it.
    sink[AUTO_SCROLL_HANDLER] = myAutoScrollHandler

    // Lazy keys are computed only when an action asks, from the `nodes` list captured above.
    sink.lazy(VcsDataKeys.VIRTUAL_FILES) {
      DbNodeDescriptor.getVirtualFiles(project) { nodes }
    }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE) {
      DbNodeDescriptor.getVirtualFiles(project) { nodes }?.firstOrNull()
    }
    sink.lazy(CommonDataKeys.VIRTUAL_FILE_ARRAY) {
      DbNodeDescriptor.getVirtualFiles(project) { nodes }?.toTypedArray()
    }

    sink.lazy(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY) {
      DbNodeDescriptor.getPsiElementsForFilesLayer(project) { nodes }?.toTypedArray()
    }

    sink.lazy(CommonDataKeys.NAVIGATABLE) {
      singleNode?.let { DbNodeDescriptor.getNavigatable(project, it) }
    }
    sink.lazy(CommonDataKeys.PSI_ELEMENT) {
      singleNode?.let { DbNodeDescriptor.getPsiElement(project, it) }
    }
    // Distinct PSI elements of the selected nodes, or null when none resolve.
    sink.lazy(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY) {
      nodes.asSequence()
        .mapNotNull { DbNodeDescriptor.getPsiElement(project, it) }
        .distinct()
        .toList()
        .toTypedArray().takeIf { it.isNotEmpty() }
    }
    // Distinct navigatables of the selected nodes, or null when none resolve.
    sink.lazy(CommonDataKeys.NAVIGATABLE_ARRAY) {
      nodes.asSequence()
        .mapNotNull { DbNodeDescriptor.getNavigatable(project, it) }
        .distinct()
        .toList()
        .toTypedArray().takeIf { it.isNotEmpty() }
    }
  }

  /**
   * Checks run in priority order: folders win, then unknown ranks block, then external files, then
   * a lone root when the flag allows folders with data sources, then any DB rank; for example,
   * {TL_FOLDER, TL_ELEMENT} gives the forest provider and {TL_UNKNOWN, TL_ELEMENT} gives null.
   */
  private fun getDropElementProvider(ranks: EnumSet<DvTreeNodeRank>): DeleteProvider? {
    if (ranks.isEmpty()) {
      return null
    }
    if (ranks.contains(DvTreeNodeRank.TL_FOLDER)) {
      return DvForestDeleteProvider(project)
    }
    if (ranks.contains(DvTreeNodeRank.TL_UNKNOWN)) {
      return null
    }
    if (ranks.contains(DvTreeNodeRank.TL_EXTERNAL)) {
      return DbDeleteProvider.QueryFilesTreeDeleteProvider()
    }
    if (DatabaseExplorerFlags.allowDropFolderWithDataSources() && ranks.size == 1 && ranks.contains(DvTreeNodeRank.TL_ROOT)) {
      return DvForestDeleteProvider(project)
    }
    if (ranks.contains(DvTreeNodeRank.TL_ROOT)
        || ranks.contains(DvTreeNodeRank.TL_FAMILY)
        || ranks.contains(DvTreeNodeRank.TL_NAMESPACE)
        || ranks.contains(DvTreeNodeRank.TL_ELEMENT)) {
      return DbDeleteProvider.DbTreeDeleteProvider()
    }
    return null
  }

  /**
   * Distinct ranks of the selected nodes; several tables add TL_ELEMENT only once.
   */
  private val nodeRanks: EnumSet<DvTreeNodeRank>
    get() {
      val ranks = EnumSet.noneOf(DvTreeNodeRank::class.java)
      selectedNodes.forEach { ranks.add(getTreeNodeRank(it)) }
      return ranks
    }

  /**
   * Returns the shared empty array when no data source is related, instead of allocating a new
   * one.
   */
  private val relatedDataSource: Array<DataSourceNode>
    get() {
      val dataSourceNodes = relatedDataSourceNodes
      if (dataSourceNodes.isEmpty()) {
        return EMPTY_DSN_ARRAY
      }
      return dataSourceNodes.toArray(EMPTY_DSN_ARRAY)
    }

  /**
   * Strict mode uses only the row under the point, otherwise the closest row; BasicNode rows use
   * getDnDTarget1, and other rows go through their data source and DasObject to a DB element.
   */
  private fun findDndTargetAt(point: Point, strict: Boolean): DnDTarget? {
    val path = (if (strict) myTree.getPathForLocation(point.x, point.y)
    else myTree.getClosestPathForLocation(point.x, point.y)) ?: return null
    val smth = path.lastPathComponent ?: return null
    if (smth is BasicNode) {
      return getDnDTarget1(smth, myStructureService.context)
    }
    val node = findDsnInPath(path) ?: return null
    val dataSource = myDbModelRegistry.findDbDataSource(node)
                       ?: return null
    val dasObject = TreeUtil.findObjectInPath(path, DasObject::class.java)
    val element = if (dasObject == null) smth else DbImplUtilCore.findElement(dataSource, dasObject)!!
    return getDnDTarget2(element)
  }

  /**
   * Folders, data sources, elements and host families each get their own target; every other node
   * gets none.
   */
  private fun getDnDTarget1(node: BasicNode, context: DvTreeContext): DnDTarget? {
    if (node is DvFolder) {
      return DvFolderDropTarget(project, node, myTree, myStructureService.abstractTree)
    }
    if (node is DataSourceNode) {
      val dataSource = myDbModelRegistry.findDbDataSource(node) ?: return null
      // The data source manager's UI may supply its own target; otherwise the generic data source
      // target is used.
      var target: DnDTarget? = getDataSourceManagerUi(dataSource).createDnDTarget(dataSource.delegate)
      if (target == null) {
        target = DbElementDnDTarget.DataSourceDnDTarget(dataSource)
      }
      return target
    }
    if (node is BasicElement) {
      val r = context.project.getService(DbModelRegistry::class.java)
      val element = r.findDbElement(node)
      return getDnDTarget2(element)
    }
    // A host family accepts drops only when its host resolves to a DbNamespaceImpl, and the target
    // is built for the family's child kind.
    if (node is HostFamily<*>) {
      val host = node.host
      val dbHost = context.project.getService(DbModelRegistry::class.java)?.let { r -> r.findDbElement(host) }
      if (dbHost is DbNamespaceImpl) {
        return DbElementDnDTarget.FamilyGroupDnDTarget(dbHost, node.childrenKind)
      }
      return null
    }
    return null
  }

  /**
   * Removes the child components; the subscriptions and listeners registered with the panel are
   * released through its Disposable parent.
   */
  override fun dispose() {
    this.removeAll()
  }

  /**
   * Keeps the tree selection in step with the active editor or data grid; its on/off state lives
   * in the view options, not in the base handler.
   */
  class MyAutoScrollFromSourceHandler(
    project: Project,
    val myView: DatabaseViewPanel,
  ) : AutoScrollFromSourceHandler(project, myView, myView) {
    /**
     * Last value seen by updateEnabledState, so work runs only on an off-to-on or on-to-off
     * transition.
     */
    private var enabled = false

    var isAutoScrollEnabledSynthetic: Boolean
      get() = isAutoScrollEnabled()
      set(value) {
        setAutoScrollEnabled(value)
      }

    /**
     * All listeners use the view as parent disposable, so they end with the panel.
     */
    override fun install() {
      super.install()
      EditorFactory.getInstance().eventMulticaster.addCaretListener(object : CaretListener {
        override fun caretPositionChanged(event: CaretEvent) {
          selectInView(event.editor)
        }
      }, myView)
      myProject.messageBus.connect(myView).subscribe(DataGridListener.TOPIC, object : DataGridListener {
        override fun onSelectionChanged(dataGrid: DataGrid) {
          selectInView(dataGrid)
        }
      })
      myProject.messageBus.connect(myView).subscribe(DatabaseViewOptions.TOPIC, DvViewOptionsListener { change ->
        if (change.sourceOption == null || change.sourceOption === DvViewOptions.autoScrollingFromSourcesOption) {
          updateEnabledState()
        }
      })
      updateEnabledState()
    }

    // Selects the current editor's element once auto-scrolling gets switched on
    private fun updateEnabledState() {
      val willEnable = isAutoScrollEnabled()
      if (enabled == willEnable) return
      enabled = willEnable
      if (enabled) {
        // Only the first selected editor is used when auto-scrolling is switched on.
        val editors = FileEditorManager.getInstance(myProject).selectedEditors
        if (editors.isNotEmpty()) {
          selectElementFromEditor(editors[0])
        }
      }
    }

    /**
     * Acts only while the view is showing and auto-scrolling is on, and only when the caret moved
     * in the file of the currently selected editor.
     */
    private fun selectInView(editor: Editor) {
      if (myView.isShowing && isAutoScrollEnabled()) {
        val selectedEditor = FileEditorManager.getInstance(myProject).selectedEditor
        val file1 = selectedEditor?.file ?: return
        val file2 = FileDocumentManager.getInstance().getFile(editor.document)
        if (file1 != file2) return
        selectForEditorInAlarm(selectedEditor)
      }
    }

    /**
     * Cancels any pending request before scheduling a new one, so a burst of caret moves leads to
     * a single selection after alarmDelay.
     */
    private fun selectForEditorInAlarm(selectedEditor: FileEditor?) {
      myAlarm.cancelAllRequests()
      myAlarm.addRequest({ selectElementFromEditor(selectedEditor!!) }, alarmDelay, modalityState)
    }

    /**
     * Acts only when the grid belongs to the selected editor, which must be a table editor.
     */
    private fun selectInView(grid: DataGrid) {
      if (myView.isShowing && isAutoScrollEnabled()) {
        val selectedEditor = FileEditorManager.getInstance(myProject).selectedEditor as? DatabaseTableFileEditor
        if (grid != selectedEditor?.dataGrid) return
        selectForEditorInAlarm(selectedEditor)
      }
    }

    public override fun isAutoScrollEnabled(): Boolean {
      return myView.myViewOptions.autoScrollingFromSources
    }

    /**
     * Writes the option and fires a change for the auto-scroll option, so listeners of the view
     * options are notified.
     */
    public override fun setAutoScrollEnabled(enabled: Boolean) {
      myView.myViewOptions.autoScrollingFromSources = enabled
      myView.myViewOptions.fireChanged(DvViewOptions.autoScrollingFromSourcesOption)
    }

    override fun selectElementFromEditor(editor: FileEditor) {
      selectElementFromEditorInner(editor, false)
    }

    /**
     * Takes the DB element from the editor's data context and the first selected PSI element from
     * the view; unless forced, nothing changes when the selection already lies inside or equals
     * the element, for example a column of the table being edited.
     */
    fun selectElementFromEditorInner(editor: FileEditor, force: Boolean) {
      val dataContext = DataManager.getInstance().getDataContext(editor.component)
      val element = dataContext.selectedDbElementFromEditor
      val selection = getSelectedPsiElements(DataManager.getInstance().getDataContext(myView)).first()
      if (element != null && (force || selection == null || !PsiTreeUtil.isAncestor(element, selection, false))) {
        val node = myView.unwrap(element)
        myView.selectNode(node)
      }
    }
  }

  companion object {
    @JvmStatic
    val AUTO_SCROLL_HANDLER: DataKey<MyAutoScrollFromSourceHandler> = DataKey.create<MyAutoScrollFromSourceHandler>("AUTO_SCROLL_HANDLER")

    /**
     * Filter availability comes from a registry key, and stickiness from a database setting.
     */
    private val ourFilterIsEnabledCheck: BooleanVal = RegistryBooleanVal("database.view.filter.enabled")
    private val ourFilterIsStickyCheck: BooleanVal = DatabaseSettingBooleanVal { it.treeFilterIsSticky }

    /**
     * Scans the path from the root, so the first DataSourceNode found is the one closest to the
     * root.
     */
    private fun getPathDSN(path: TreePath): DataSourceNode? {
      for (node in path.path) {
        if (node is DataSourceNode) return node
      }
      return null
    }

    internal fun findDsnInPath(path: TreePath): DataSourceNode? {
      return TreeUtil.findObjectInPath(path, DataSourceNode::class.java)
    }

    @TestOnly
    fun createDnDTarget(element: DbElement?): DnDTarget? {
      return getDnDTarget2(element)
    }

    /**
     * Data sources get their manager's target or the generic one, namespace and table
     * implementations get their own targets, and anything else gets null.
     */
    private fun getDnDTarget2(element: Any?): DnDTarget? {
      val o = element
      val target: DnDTarget?
      target = if (o is DbDataSource) {
        getDataSourceManagerUi(o).createDnDTarget(o.delegate)
                 ?: DbElementDnDTarget.DataSourceDnDTarget(o)
      }
      else if (o is DbNamespaceImpl) {
        return DbElementDnDTarget.NamespaceDnDTarget(element as DbNamespace)
      }
      else if (o is DbTableImpl) {
        return DbElementDnDTarget.DbTableDnDTarget(element as DbTable)
      }
      else {
        null
      }
      return target
    }

    /**
     * Assumes the implementation class and a manager that is a DataSourceManagerUi; the casts
     * throw ClassCastException otherwise.
     */
    private fun getDataSourceManagerUi(element: DbDataSource): DataSourceManagerUi<RawDataSource> {
      val dbManager = (element as DbDataSourceImpl).dbManager
      return dbManager as DataSourceManagerUi<RawDataSource>
    }

    /**
     * Shared empty arrays that spare allocations on empty results.
     */
    val EMPTY_NODES_ARRAY: Array<BasicNode> = emptyArray()
    private val EMPTY_ELEMENTS_ARRAY: Array<BasicElement> = emptyArray()
    private val EMPTY_DSN_ARRAY: Array<DataSourceNode> = emptyArray()

    /**
     * Throws when no tool window with the id "Database" is registered.
     */
    fun getDatabaseToolWindow(project: Project): ToolWindow {
      return ToolWindowManager.getInstance(project).getToolWindow("Database")!!
    }

    private val ourLogger = Logger.getInstance(DatabaseViewPanel::class.java)

    /**
     * Logs at trace level and returns null typed for the caller, so a failed step can be returned
     * in one line.
     */
    @Contract("_ -> null")
    private fun <Z> traceAndNull(message: String?): Z? {
      ourLogger.trace(message)
      return null
    }

    /**
     * The point sits on the row's bottom edge, half a row height left of its right edge; bounds
     * x=10, y=100, width=200, height=20 give (200, 120).
     */
    internal fun getSchemaControlLocation(path: TreePath?, tree: Tree): Point? {
      val b = tree.getPathBounds(path) ?: return null
      return Point((b.maxX - b.height / 2).toInt(), b.maxY.toInt())
    }
  }
}

/** The explorer's filter: a node passes when the speed search's comparator matches the input in the text the tree shows for it. */
internal class DatabaseViewPanelInitComponentsClosure(private val comparator: SpeedSearchComparator,
                                                      private val panel: DatabaseViewPanel) : TreeFilterModel.Matcher {
  /**
   * Nodes without presentable text, including any that are not BasicNode, never pass; a non-null
   * fragment list counts as a match.
   */
  override fun matches(node: Any, input: String): Boolean =
    panel.getNodePresentationText(node)?.let { comparator.matchingFragments(input, it) != null } ?: false
}
