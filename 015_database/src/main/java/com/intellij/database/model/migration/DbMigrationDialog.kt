/*
 * Shows the differences between an origin and a target database model, previews the migration
 * script built from them and applies that script. Construction builds the properties table, sets
 * the title and OK text, lets init() build the UI, then calls refresh(), which rebuilds the tree
 * model on a pooled thread and afterwards regenerates the script and the tree UI on the EDT. Tree
 * building and script generation each keep their own ProgressIndicator, and starting a new run
 * cancels the one before it. Tab switches and selections go through updateCurrentPreviewPage, and
 * OK either runs the previewed script on a local data source or updates the files of an SQL data
 * source.
 */
package com.intellij.database.model.migration

import com.intellij.database.DatabaseBundle.message
import com.intellij.database.DatabaseBundle.messagePointer
import com.intellij.database.DbScopeProvider
import com.intellij.database.actions.selectFile
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.migration.DbMigrationTreeModel.Side.TARGET
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbUIUtil
import com.intellij.database.view.AbstractDatabaseModifier
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.registry.Registry
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.JBSplitter
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.components.JBTabbedPane
import com.intellij.ui.table.JBTable
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.ui.JBDimension
import java.awt.BorderLayout
import java.awt.Component
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.SwingConstants
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class DbMigrationDialog(val request: DbMigrationRequest) : DialogWrapper(request.project) {
  /**
   * Starts as an EmptyMigrationModel, so dividerMapping and createTask have a model to use until
   * initializeTreeModel replaces it from a background thread.
   */
  var migrationTree: DbMigrationTreeModel = EmptyMigrationModel(request)

  /**
   * Wraps the whole center panel and shows the loading state while refreshTrees runs.
   */
  private val mainLoadingPanel: JBLoadingPanel = JBLoadingPanel(BorderLayout(), disposable, 100)

  /**
   * Read on a background thread by initializeTreeModel and, when toggled, copied into
   * migrationTree.showIdentical.
   */
  private val showIdenticalCheckBox = JCheckBox(message("checkbox.show.identical"), false)

  // lateinit: depends on registry
  internal lateinit var diffPanel: DbMigrationDiffPanelBase

  internal val scriptLoadingPanel: JBLoadingPanel = JBLoadingPanel(BorderLayout(), disposable, 100)

  /**
   * Its editor is placed inside scriptLoadingPanel, and its query is the text that runScript
   * executes, so what the user sees is what runs.
   */
  internal var scriptPreview = createScriptPreview()

  private val ddlDiffPanel = DbDdlDiffPanel(getProject(), this)

  /**
   * Stays in the dialog as a fixed container, so reinitializeButtons can replace the button panel
   * inside it.
   */
  private var southPanelWrapper = JPanel(BorderLayout(0, 0), false)

  /**
   * Tab indices must match the order in which createPreviewPane adds tabs: 0 is the script, 1 the
   * properties diff, 2 the DDL diff.
   */
  private val PREVIEW_PROP_DIFF_INDEX: Int = 1

  private val PREVIEW_DDL_DIFF_INDEX: Int = 2

  // lateinit: created on demand
  private lateinit var previewPane: JBTabbedPane

  internal lateinit var propsDiffTableModel: DbPropsDiffTableModel

  internal lateinit var propsDiffTable: JTable

  /**
   * Held so a later refreshScript can cancel a generation that is still running.
   */
  private var scriptGenerationProgress : ProgressIndicator? = null

  internal var treesInitializationProgress : ProgressIndicator? = null

  /**
   * Written on a pooled thread in refreshScript and read on the EDT in doOKAction, hence volatile.
   */
  @Volatile
  private var generatedWithErrors = false

  /**
   * The properties table must exist before init(), because init() calls createCenterPanel, which
   * puts it in a tab; refresh() must come after init(), because it uses diffPanel, which
   * createCenterPanel assigns.
   */
  init {
    initializeMetaPropertiesDiffTable()
    title = message("dialog.title.migration")
    setOKButtonText(getOKButtonText())
    init()
    refresh()
  }

  override fun getProject(): Project = request.project

  val dividerMapping get() = migrationTree.dividerMapping

  internal fun createScriptPreview() = run {
    // The cast throws if the target data source is not a DasDataSource; the callback closes the
    // dialog with exit code 1.
    SqlPreviewComponent(getProject(), request.getDataSource(TARGET) as DasDataSource, request.targetSearchPath, "", false) {
      close(1)
    }
  }

  /**
   * The alternative models are reset first, then the trees are rebuilt, and only after that
   * succeeds are the script and the tree UI refreshed on the EDT.
   */
  fun refresh() {
    request.reinitializeAltModels()
    refreshTrees().onSuccess {
      DbImplUtilCore.invokeLaterIfNeeded {
        refreshScript()
        diffPanel.refreshTreesUI()
      }
    }
  }

  @RequiresEdt
  fun refreshTrees(): Promise<Unit> {
    mainLoadingPanel.startLoading()
    treesInitializationProgress?.cancel()
    this.treesInitializationProgress = EmptyProgressIndicator()
    val promise = AsyncPromise<Unit>()
    // The background task gets the promise; the loading panel is stopped once the promise is
    // processed, whether it succeeded or failed.
    AppExecutorUtil.getAppExecutorService().execute(DbMigrationDialogRefreshTreesInlinedRunAsyncClosure(promise, this))
    val originModelPromise = promise.onProcessed {
      DbImplUtilCore.invokeLaterIfNeeded {
        mainLoadingPanel.stopLoading()
      }
    }
    return originModelPromise
  }

  @RequiresBackgroundThread
  internal fun initializeTreeModel() {
    // Replaces the shared model that the EDT code later reads, including the current
    // show-identical choice.
    migrationTree = DbMigrationTreeModel(request, showIdenticalCheckBox.isSelected)
  }

  @RequiresEdt
  fun refreshScript() {
    scriptLoadingPanel.startLoading()
    // Cancelling the old indicator keeps an older, slower run from later writing stale text into
    // the preview.
    scriptGenerationProgress?.cancel()
    val scriptGenerationProgress = EmptyProgressIndicator()
    this.scriptGenerationProgress = scriptGenerationProgress
    ApplicationManager.getApplication().executeOnPooledThread {
      ProgressManager.getInstance().runProcess({
        val script = generate()
        with(script.script) {
          // Any fragment with a non-null error sets the flag; for example, three fragments of
          // which one has an error give true.
          generatedWithErrors = fragments.asSequence().filter { it.error != null }.count() > 0
        }
        val text = script.scriptText
        // Skips the UI update when the dialog was closed while the script was being generated.
        if (!isDisposed) {
          DbImplUtilCore.invokeLaterIfNeeded {
            scriptPreview.setQuery(text)
            scriptLoadingPanel.stopLoading()
          }
        }
      }, scriptGenerationProgress)
    }
  }

  @RequiresBackgroundThread
  private fun generate() = ScriptGenerators.makeScript(request.project, migrationTree.createTask())


  /**
   * One renderer is set for the Any class, so it is used for every column type; column reordering
   * is off so columns stay where the renderer expects them.
   */
  private fun initializeMetaPropertiesDiffTable() {
    propsDiffTableModel = DbPropsDiffTableModel()
    propsDiffTable = JBTable(propsDiffTableModel)
    setTableColors(propsDiffTable)
    propsDiffTable.tableHeader.reorderingAllowed = false

    MetaPropertiesCellRenderer(this).let {
      propsDiffTable.setDefaultRenderer(Any::class.java, it)
    }
  }

  override fun createCenterPanel(): JComponent {
    val verticalDiffSplitter = JBSplitter(true)
    verticalDiffSplitter.setFirstComponent(createMainPanel())
    previewPane = createPreviewPane()
    verticalDiffSplitter.setSecondComponent(previewPane)
    mainLoadingPanel.add(verticalDiffSplitter)
    return mainLoadingPanel
  }

  private fun createMainPanel() = run {
    JPanel(BorderLayout()).apply {
      add(createToolbarPanel(), BorderLayout.NORTH)
      add(createDiffPanel(), BorderLayout.CENTER)
    }
  }

  private fun createDiffPanel(): Component {
    // The registry flag selects the view; both branches assign diffPanel, which the rest of the
    // dialog depends on.
    val useTreeTable = Registry.`is`("database.schema.diff.table.view")
    return if (useTreeTable) createDiffPanelTreeTable()
    else createDiffPanelTwoTrees()
  }

  private fun createDiffPanelTwoTrees(): Component {
    return DbMigrationDiffPanel(this).also { diffPanel = it }
  }

  private fun createDiffPanelTreeTable(): Component {
    val panel = DbMigrationTableDiffPanel(this).also { diffPanel = it }
    val diffScrollPane = JBScrollPane(panel)
    // JBDimension scales the 1000 by 480 size for the current UI scale.
    diffScrollPane.preferredSize = JBDimension(1000, 480)
    return diffScrollPane
  }

  private fun createToolbarPanel() = run {
    JPanel(BorderLayout()).apply panel@{
      val toolbar = createToolbar().apply {
        // The panel is the toolbar's target component, so its actions take their data context from
        // this panel.
        targetComponent = this@panel
      }
      add(toolbar.component, BorderLayout.WEST)
      addShowIdenticalCheckBox(this)
    }
  }

  private fun addShowIdenticalCheckBox(panel: JPanel) {
    // Toggling changes only which nodes are shown; the tree-table panel also needs a
    // structure-change notice, and the script is not regenerated.
    showIdenticalCheckBox.addActionListener {
      migrationTree.showIdentical = showIdenticalCheckBox.isSelected
      diffPanel.run {
        (this as? DbMigrationTableDiffPanel)?.treeStructureChanged()
        expandMappingNodes()
        repaintDivider()
      }
    }
    panel.add(showIdenticalCheckBox, BorderLayout.EAST)
  }

  private fun createToolbar(): ActionToolbar {
    val expandAll = object : DumbAwareAction(message("migration.toolbar.action.expand.all.text"), null, AllIcons.Actions.Expandall) {
      override fun actionPerformed(e: AnActionEvent) = diffPanel.expandAll()
    }
    val collapseAll = object : DumbAwareAction(message("migration.toolbar.action.collapse.all.text"), null, AllIcons.Actions.Collapseall) {
      override fun actionPerformed(e: AnActionEvent) = diffPanel.collapseAll()
    }
    val swap = SwapAction(this, message("migration.toolbar.action.swap"), AllIcons.Actions.SwapPanels)
    val actions = listOf(
      expandAll,
      collapseAll,
      Separator.getInstance(),
      swap,
      Separator.getInstance(),
      createOptionsPopup()
    )
    return ActionManager.getInstance().createActionToolbar("database.migration.window", DefaultActionGroup(actions), true)
  }

  /**
   * The group has no children; with isPerformGroup, a click calls actionPerformed, which builds
   * the popup, and setDisableGroupIfEmpty(false) keeps the empty group enabled.
   */
  private fun createOptionsPopup() = object : ActionGroup(messagePointer("action.options.text"), Presentation.NULL_STRING, AllIcons.General.GearPlain), DumbAware {
    init {
      isPopup = true
      templatePresentation.isPerformGroup = true
      templatePresentation.setDisableGroupIfEmpty(false)
    }

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
      return EMPTY_ARRAY
    }

    override fun actionPerformed(e: AnActionEvent) {
      // Fully qualified so that it calls the package-level function and not this member of the
      // same name.
      com.intellij.database.model.migration.createOptionsPopup(
        request,
        migrationTree.createTask(),
        ScriptingOptionsChangeRef(this@DbMigrationDialog),
        IgnoreImplicitChangeRef(this@DbMigrationDialog),
        RefreshRef(this@DbMigrationDialog)
      ).also {
        DbUIUtil.showPopup(it, null, e)
      }
    }
  }

  /**
   * The options are saved before refresh(), so the rebuilt task uses them.
   */
  internal fun onScriptingOptionsChange(options: ScriptingOptions) {
    request.saveScriptingOptions(options)
    refresh()
  }

  internal fun onIgnoreImplicitChange() {
    val promise = AsyncPromise<Unit>()
    // Recomputation runs on a pooled thread; the tree models, the expansion and the script are
    // refreshed on the EDT once the promise is processed.
    AppExecutorUtil.getAppExecutorService().execute(RecomputeDividerTask(promise, this))
    // Tree UI is refreshed on the EDT after the background work is processed, regardless of
    // success; refreshScript is then called on the EDT as well.
    promise.onProcessed {
      DbImplUtilCore.invokeLaterIfNeeded {
        migrationTree.originTreeModel.treeStructureChanged()
        migrationTree.targetTreeModel.treeStructureChanged()
        diffPanel.expandMappingNodes()
        diffPanel.doRepaint()
        refreshScript()
      }
    }
  }

  private fun createPreviewPane(): JBTabbedPane = run {
    JBTabbedPane(SwingConstants.TOP).apply {
      setTabComponentInsets(null)
      scriptLoadingPanel.add(scriptPreview.editor)
      add(message("tab.title.migration.script.preview"), scriptLoadingPanel)
      add(message("tab.title.migration.object.properties.diff"), JBScrollPane(propsDiffTable))
      add(message("tab.title.migration.ddl.diff"), ddlDiffPanel.component)

      // Switching tabs fills the newly shown tab for the node that is selected now.
      addChangeListener {
        updateCurrentPreviewPage(diffPanel.selectedNode)
      }
    }
  }

  /**
   * Only the properties and DDL tabs are filled on demand; index 0, the script tab, is left as it
   * is.
   */
  fun updateCurrentPreviewPage(node: DbMigrationTreeModel.Node?) = run {
    val index = previewPane.selectedIndex
    if (index == PREVIEW_PROP_DIFF_INDEX) {
      updatePropsDiffTable(node)
    }
    else if (index == PREVIEW_DDL_DIFF_INDEX) {
      updateDdlDiff(node)
    }
  }

  private fun updatePropsDiffTable(node: DbMigrationTreeModel.Node?) = run {
    // With no selection the table is emptied; a side that is missing or is not a BasicElement is
    // passed as null.
    if (node == null) propsDiffTableModel.clear()
    else {
      val originElement = node.origin?.base as? BasicElement
      val targetElement = node.target?.base as? BasicElement
      propsDiffTableModel.setElements(originElement, targetElement, node.status)
    }
  }

  private fun updateDdlDiff(node: DbMigrationTreeModel.Node?) = run {
    ddlDiffPanel.updateRequest(node)
  }

  @NlsContexts.Button
  private fun getOKButtonText(): String = run {
    // DDL requests dump the script; all others execute it.
    if (request.isToDdl) message("dialog.button.migration.script.dump")
    else message("dialog.button.migration.script.execute")
  }

  /**
   * Removes the wrapper's first child, the old button panel, and then createSouthPanel adds a new
   * one, so the wrapper has to hold exactly one child.
   */
  internal fun reinitializeButtons() {
    setOKButtonText(getOKButtonText())
    southPanelWrapper.remove(0)
    createSouthPanel()
    southPanelWrapper.revalidate()
  }

  override fun createSouthPanel(): JComponent {
    southPanelWrapper.add(super.createSouthPanel(), BorderLayout.CENTER)
    return southPanelWrapper
  }

  override fun createActions() = run {
    val actions = super.createActions()
    // Requests that are not DDL get an extra "open in console" action, which becomes the default
    // button.
    if (request.isToDdl) actions
    else {
      actions + OpenInConsoleAction(this, message("dialog.button.migration.open.in.console")).apply {
        putValue(DEFAULT_ACTION, true)
      }
    }
  }

  override fun getHelpId() = "Differences_viewer_for_database_objects"

  override fun doOKAction() {
    // If the user declines the warning, the method returns and the dialog stays open.
    if (generatedWithErrors) {
      val result = MessageDialogBuilder
        .yesNo(message("dialog.title.run.script.anyway"), message("dialog.message.generated.script.contains.errors"))
        .asWarning()
        .ask(getProject())
      if (!result) {
        return
      }
    }
    perform()
    super.doOKAction()
  }

  /**
   * Runs the script in a coroutine on a local data source, or updates an SQL data source's files
   * and selects them; for any other data source nothing runs, but OK still closes the dialog.
   */
  private fun perform() {
    val source = request.getDataSource(TARGET).delegate
    if (source is LocalDataSource) {
      service<DbScopeProvider>().launchWithModality {
        runScript(source)
      }
    }
    else if (source is SqlDataSource) {
      val files = updateSqlDataSource(getProject(), source, migrationTree)
      selectFile(getProject(), files)
    }
  }

  private suspend fun runScript(localDataSource: LocalDataSource) {
    // The loader context is filled before the statements are set and run.
    val handler = DatabaseRefactoringHandler(getProject(), localDataSource, request.targetSearchPath)
    handler.fillLoaderContext()
    handler.setStatement(scriptPreview.query).runStatements(false)
  }

  private fun AbstractDatabaseModifier.fillLoaderContext() {
    // Each correspondence is mapped through SourceElementProperty, results that are null are
    // dropped, and the rest are included in the modifier.
    migrationTree
      .computeCorrespondence().asSequence()
      .map(SourceElementProperty)
      .filterNotNull()
      .forEach {
        include(it)
      }
  }
}
