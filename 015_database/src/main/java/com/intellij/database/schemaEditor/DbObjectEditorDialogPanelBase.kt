/*
 * Builds a dialog panel that edits a database object in a visual editor and shows, below it, the
 * SQL that applying the edits would run. A ScriptingTaskBuilder from the subclass turns the edited
 * model into a ScriptingTask. generate applies the UI on the EDT, runs the task on the default
 * dispatcher and writes the result into the preview, and each new run cancels the one before it.
 * perform either runs the preview text against a LocalDataSource, after storing virtual-object
 * changes, or dumps created objects to files for a SqlDataSource. DialogBootstrapperBase prepares
 * what a dialog model is built from.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.expandAndDump
import com.intellij.database.actions.selectFile
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.editor.DialogBootstrapper
import com.intellij.database.editor.doPull
import com.intellij.database.model.DasDataSource
import com.intellij.database.model.ModelExternalData
import com.intellij.database.model.ModelExternalDataUtils
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.model.basic.BasicTableOrView
import com.intellij.database.model.basic.VmElement
import com.intellij.database.model.basic.VmModelContextFactory
import com.intellij.database.model.meta.BasicMetaId
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.model.properties.CompositeText
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelBase
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.state.DbCompoundModelStateBase
import com.intellij.database.schemaEditor.model.state.DbEmptyApplier
import com.intellij.database.schemaEditor.ui.DbStructureEditor
import com.intellij.database.schemaEditor.ui.DbVisualEditor
import com.intellij.database.script.generator.DelegateScriptingOptions
import com.intellij.database.script.generator.ScriptingOptionStatic
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingTask
import com.intellij.database.script.generator.ScriptingTaskBuilder
import com.intellij.database.script.generator.getCodeStyle
import com.intellij.database.script.generator.ui.ScriptOptionsPanel
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.SearchPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.database.view.editors.DatabaseEditorUtil
import com.intellij.database.view.ui.DatabaseScriptDialog
import com.intellij.database.view.ui.SqlPreviewComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.contextModality
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LoadingDecorator
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.ide.progress.withModalProgress
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.sql.database.SqlDataSource
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI

import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent

import kotlin.coroutines.coroutineContext
import kotlin.jvm.JvmField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply createBuilder. The builder is created inside createTopComponent, which the
 * constructor calls while building the splitter, so builder, task and options may only be used
 * after that point.
 */
abstract class DbObjectEditorDialogPanelBase(
  override val editorDialogUi: DbEditorDialogUi,
  dataSource: RawDataSource,
  path: SearchPath?,
  private val myClose: Runnable,
  dimensionServiceKey: String?,
  private val myTitle: String,
) : DbEditorDialogBase.DbEditorDialogPanel {
  val myProject: Project
  protected val myDataSource: RawDataSource
  val searchPath: SearchPath?
  private val myPreviewPanel: SqlPreviewComponent
  private val myOptionsPanel: ScriptOptionsPanel
  private val myLoadingPanel: JBLoadingPanel
  final override val component: JComponent

  @JvmField
  protected var myBuilder: ScriptingTaskBuilder? = null
  private val myWrapperPanel: ErrorWrapperPanel
  /**
   * Holds the generation job in flight, or null; generate swaps it and waitUiActivity joins it.
   */
  private val myCurrentGenerateTask = AtomicReference<Job?>()

  init {
    editorDialogUi.addOnChanged(DbObjectEditorDialogPanelBaseClosure(this))
    editorDialogUi.addOnChanged(DbObjectEditorDialogPanelBaseClearErrorOnReturnReference(this))
    // Lets the dialog UI read the builder's current scripting options whenever it asks.
    editorDialogUi.supplier = { options }
    myProject = editorDialogUi.editorController.getProject()
    myDataSource = dataSource
    searchPath = path
    myPreviewPanel = DbObjectEditorDialogPanelBasePreviewComponent(this, myProject, myDataSource, searchPath, myClose)
    myPreviewPanel.editor.minimumSize = JBUI.size(120, 120)
    myLoadingPanel = JBLoadingPanel(BorderLayout()) { panel ->
      LoadingDecorator(panel, editorDialogUi,
        100,
        true)
    }
    myLoadingPanel.add(myPreviewPanel.editor as Component, BorderLayout.CENTER)
    // Every change in the options panel goes through applyOptions, which adds the code style and
    // regenerates the preview.
    myOptionsPanel = ScriptOptionsPanel { this.applyOptions() }
    // createTopComponent runs here as an argument, which sets myBuilder before the task is read
    // below.
    val splitter = DatabaseEditorUtil.createHideableSplitter(DatabaseBundle.message("separator.preview"), createTopComponent(), myLoadingPanel,
                                                             dimensionServiceKey ?: javaClass.name,
                                                             0.5f)
    splitter.setTrailWidget(myPreviewPanel.createToolbar())
    // When the identity's meta object is a VmElement kind and the editor is not a
    // DbStructureEditor, only the editor is shown, without the preview splitter;
    // createTopComponent then runs a second time and creates a fresh builder.
    val component = if (dialogModel.identity.getMetaObject().kindOf<VmElement?>(VmElement::class.java) && editorDialogUi.editor !is DbStructureEditor<*>)
      createTopComponent(); else splitter
    myWrapperPanel = ErrorWrapperPanel()
    // The error strip sits below whichever component was chosen.
    this.component = myWrapperPanel.placeAfter(component)
    val initialTask = task
    // The options UI starts from the options of the first built task.
    myOptionsPanel.adjustOptionsUI(initialTask, initialTask.getOptions())

    val controller = dialogModel.modelController
    // Queues the first preview generation on the EDT under the controller's modality.
    controller.coroutineScope.launch(Dispatchers.EDT + controller.modalityState.asContextElement()) {
      generate()
    }
  }

  /**
   * A null text removes any shown warning; any other text replaces it with a single warning panel.
   */
  internal fun showError(text: String?) {
    if (text == null) {
      myWrapperPanel.close()
    }
    else {
      myWrapperPanel.setError(myWrapperPanel.create(EditorNotificationPanel.Status.Warning).text(text))
    }
  }

  /**
   * Switches to the EDT because it touches Swing components, and does nothing when no warning is
   * shown.
   */
  internal suspend fun clearError() {
    withContext(Dispatchers.EDT) {
      if (myWrapperPanel.hasError()) {
        showError(null)
      }
    }
  }

  /**
   * Removes the warning only when the dialog UI reports no modifications, so an error stays
   * visible while edits are pending.
   */
  internal suspend fun clearErrorOnReturnToCleanState() {
    if (!editorDialogUi.isModified) {
      clearError()
    }
  }

  /**
   * Looks up the model element for the dialog's identity in the target owner, creating it if
   * absent; the cast fails if that element is not a BasicModElement.
   */
  protected val targetElement: BasicModElement
    get() = dialogModel.targetOwner.findOrCreate(dialogModel.identity) as BasicModElement

  /**
   * Pushes the UI state into the model; subclasses may extend it, and applyAndGetTask calls it
   * before every build.
   */
  protected open suspend fun apply() {
    editorDialogUi.apply()
  }

  private val objectEditor: DbVisualEditor<*, *>
    get() = editorDialogUi.editor

  val targetOwner: ElementOwner
    get() = dialogModel.targetOwner

  /**
   * A null options argument throws here. The builder takes the new options at once, while applyAll
   * is queued on the EDT under the controller's modality.
   */
  private fun setSettings(options: ScriptingOptions?) {
    builder.setOptions(options!!)
    val controller = dialogModel.modelController
    controller.coroutineScope.launch(Dispatchers.EDT + controller.modalityState.asContextElement()) {
      editorDialogUi.applyAll()
    }
  }

  private val options: ScriptingOptions
    get() = builder.getOptions()

  /**
   * Suspends until the generation in flight finishes or is cancelled, and returns at once when
   * none is running.
   */
  suspend fun waitUiActivity() {
    myCurrentGenerateTask.get()?.join()
  }

  /**
   * Must run in a dialog modality, which assertDialogModality checks. The job starts lazily, so it
   * is stored before it can run; the previous job is cancelled and this one joined. The finally
   * block clears the slot only if no newer job replaced it: if run A and then run B start, B's
   * getAndSet cancels A, and A's compareAndSet fails because the slot holds B.
   */
  suspend fun generate() {
    val modalityState = DbEditorModality.assertDialogModality(coroutineContext.contextModality())
    val controller = dialogModel.modelController
    val task = controller.coroutineScope.launch(Dispatchers.EDT + modalityState.asContextElement(), start = CoroutineStart.LAZY) {
      val task = applyAndGetTask()
      // ScriptTaskRunner runs as the block on the default dispatcher, keeping script generation
      // off the EDT, and its result is shown back on the EDT.
      val script = withContext(Dispatchers.Default, ScriptTaskRunner(this@DbObjectEditorDialogPanelBase, task))
      updateText(script)
    }
    // a newer generation supersedes the previous one
    val prev = myCurrentGenerateTask.getAndSet(task)
    try {
      prev?.cancel()
      task.join()
    }
    finally {
      myCurrentGenerateTask.compareAndSet(task, null)
    }
  }

  private fun fillContext(handler: DatabaseRefactoringHandler) {
    dialogModel.fillContext(handler)
  }

  /**
   * Creates the builder before anything else and queues a preview generation. Editors that scroll
   * by themselves are returned as they are; others are wrapped in a borderless scroll pane.
   */
  private fun createTopComponent(): JComponent {
    myBuilder = createBuilder()
    val controller = dialogModel.modelController
    controller.coroutineScope.launch(Dispatchers.EDT + controller.modalityState.asContextElement()) {
      generate()
    }
    val visualEditor = objectEditor
    val editor = visualEditor.getComponent()
    if (visualEditor.isScrolling) return editor
    return ScrollPaneFactory.createScrollPane(editor, true)
  }

  protected abstract fun createBuilder(): ScriptingTaskBuilder?

  fun createPreviewActions(): List<AnAction> {
    return listOf(DatabaseScriptDialog.createSettingsPopupAction(
      { task },
      { op: ScriptingOptions? -> settingsChanged(appendCodeStyle(op)) }))
  }

  /**
   * Applying first makes the built task reflect the latest UI edits, whereas task alone builds
   * from the model as it stands.
   */
  private suspend fun applyAndGetTask(): ScriptingTask {
    apply()
    return builder.build()
  }

  protected val task: ScriptingTask
    get() = builder.build()

  /**
   * Throws until createBuilder has run, and also if it returned null.
   */
  protected val builder: ScriptingTaskBuilder
    get() = myBuilder!!

  /**
   * Stores the options, queues applyAll, then queues a new generation that cancels any older one
   * still running.
   */
  protected fun settingsChanged(options: ScriptingOptions?) {
    setSettings(options)
    val controller = dialogModel.modelController
    controller.coroutineScope.launch(Dispatchers.EDT + controller.modalityState.asContextElement()) {
      generate()
    }
  }

  private fun applyOptions() {
    val op = myOptionsPanel.gatherOptions()
    settingsChanged(appendCodeStyle(op))
  }

  /**
   * Wraps the gathered options and sets the data source's code style on the wrapper; op must not
   * be null and the data source must be a DasDataSource.
   */
  private fun appendCodeStyle(op: ScriptingOptions?): ScriptingOptions {
    val style: CodeStyleSettings = getCodeStyle(myDataSource as DasDataSource)
    val res = DelegateScriptingOptions(op!!)
    res.set(ScriptingOptionStatic.CODE_STYLE, style)
    return res
  }

  val statement: String
    get() = myPreviewPanel.query

  /**
   * With instantClose the work runs under background progress and the dialog stays open; otherwise
   * it runs under modal progress, and myClose fires only after performInDatabase returns without
   * throwing.
   */
  private suspend fun performInDatabaseAndClose(lds: LocalDataSource, instantClose: Boolean) {
    val controller = dialogModel.modelController
    val project = controller.project
    if (instantClose) {
      withBackgroundProgress(project, myTitle) {
        performInDatabase(lds)
      }
    }
    else {
      withModalProgress(project, myTitle) {
        performInDatabase(lds)
        myClose.run()
      }
    }
  }

  /**
   * Applies edits, builds the creation task, dumps its elements into files for the SQL data source
   * and selects those files; ds must not be null.
   */
  private suspend fun updateSqlDataSource(ds: SqlDataSource?) {
    withContext(Dispatchers.EDT) {
      val task = applyAndGetTask()
      val creation = DatabaseScriptDialog.prepareCreationTask(task)
      val files = expandAndDump(myProject, ds!!, creation.model, null, creation.elements, false)
      selectFile(myProject, files)
    }
  }

  /**
   * Runs the text currently in the preview, not a freshly built script, so the preview must be up
   * to date. An empty preview runs nothing, and the handler gets the dialog's context before any
   * statement runs.
   */
  private suspend fun runScript(lds: LocalDataSource, nonModalSync: Boolean) {
    val text = statement
    if (text.isEmpty()) return
    clearError()
    val handler = createRefactoringHandler(lds).setStatement(text)
    fillContext(handler)
    handler.runStatementsAsync(nonModalSync)
  }

  protected fun updateText(script: ScriptingResult) {
    updateText(script.getScript())
  }

  protected fun updateText(script: CompositeText?) {
    myPreviewPanel.setQuery(script!!)
  }

  /**
   * Always false, so perform takes the modal path and closes the dialog itself.
   */
  private fun isInstantClose(): Boolean {
    return false
  }

  /**
   * Returns false before any work starts when no external data path is obtained for virtual-object
   * changes. For local and SQL sources the work runs in a launched coroutine and the result is
   * instantClose, which is false; any other data source returns true and nothing is performed.
   */
  fun perform(): Boolean {
    val lds = myDataSource as? LocalDataSource
    if (lds != null && !updateVirtualObjects(lds)) return false
    val controller = dialogModel.modelController
    val instantClose = isInstantClose()
    val scope = if (instantClose)
      controller.coroutineScope
    else controller.coroutineScope
    val modalityState = controller.modalityState
    return when (myDataSource) {
      is LocalDataSource -> {
        scope.launch(Dispatchers.EDT + modalityState.asContextElement()) {
          performInDatabaseAndClose(myDataSource, instantClose)
        }
        instantClose
      }
      is SqlDataSource -> {
        scope.launch(Dispatchers.EDT + modalityState.asContextElement()) {
          updateSqlDataSource(myDataSource)
          if (!instantClose) {
            myClose.run()
          }
        }
        instantClose
      }
      else -> {
        true
      }
    }
  }

  private suspend fun performInDatabase(dataSource: LocalDataSource) {
    runScript(dataSource, true)
  }

  private fun createRefactoringHandler(localDataSource: LocalDataSource): DatabaseRefactoringHandler {
    return DbObjectRefactoringHandler(localDataSource, this, myProject, searchPath)
  }

  open suspend fun postIntrospectionHook() {
  }

  private fun updateVirtualObjects(localDataSource: LocalDataSource): Boolean {
    val controller = dialogModel.modelController
    val project = controller.project
    val toRemove: MutableList<Pair<ObjectPath, VmElement?>> = ArrayList()
    val toAdd: MutableList<Pair<ObjectPath, VmElement?>> = ArrayList()
    // Fills toRemove and toAdd with virtual-object changes for this data source; nothing is
    // written if both stay empty.
    dialogModel.collectChangesInVm(localDataSource, toRemove, toAdd)
    if (!toAdd.isEmpty() || !toRemove.isEmpty()) {
      val path = ModelExternalDataUtils.getOrChooseExternalDataPath(project, localDataSource)
      if (path == null) return false
      // Removals are applied before additions, and pairs without an element are skipped.
      ModelExternalData.modify(path) { data: ModelExternalData.Data ->
        for (removePair in toRemove) {
          remove(data, removePair.second ?: continue, removePair.first)
        }
        for (addPair in toAdd) {
          add(data, addPair.second ?: continue, addPair.first)
        }
      }
      // The data source is updated in the project storage after its external data changed.
      val dataSourceStorage = DataSourceStorage.getProjectStorage(project)
      dataSourceStorage.updateDataSource(localDataSource)
    }
    return true
  }

  /**
   * Holds at most one notification panel because setError clears it before adding, so a component
   * count above zero means a warning is shown.
   */
  class ErrorWrapperPanel : JPanel(BorderLayout()) {
    fun hasError(): Boolean {
      return componentCount > 0
    }

    fun close() {
      setError(null)
    }

    fun setError(panel: EditorNotificationPanel?) {
      removeAll()
      if (panel != null) {
        // The panel's close action clears the strip.
        panel.setCloseAction({ close() })
        add(panel, BorderLayout.CENTER)
      }
      revalidate()
      repaint()
    }

    /**
     * Returns a new panel with the component in the center and this strip docked under it.
     */
    fun placeAfter(component: JComponent): JComponent {
      val wrapper = JPanel(BorderLayout())
      wrapper.add(component, BorderLayout.CENTER)
      wrapper.add(this, BorderLayout.SOUTH)
      return wrapper
    }

    fun create(status: EditorNotificationPanel.Status): EditorNotificationPanel {
      return ExpandableErrorPanel(status)
    }

    /**
     * Adds a more link that is shown only when the text label is cut off.
     */
    private class ExpandableErrorPanel(status: EditorNotificationPanel.Status) : EditorNotificationPanel(status) {
      private val myMoreLabel: HyperlinkLabel

      init {
        myMoreLabel = HyperlinkLabel(DatabaseBundle.message("link.label.more"))
        myMoreLabel.addHyperlinkListener { e: HyperlinkEvent ->
          if (e.eventType == HyperlinkEvent.EventType.ACTIVATED) {
            more()
          }
        }
        myLinksPanel.add(myMoreLabel)
        myTextLabel.addComponentListener(object : ComponentAdapter() {
          override fun componentResized(e: ComponentEvent) {
            updateMoreVisibility()
          }
        })
        myTextLabel.addPropertyChangeListener { updateMoreVisibility() }
      }

      /**
       * The link shows when the label's preferred size exceeds its real size in either dimension:
       * a preferred width of 500 against an actual 300 shows it, while equal widths and heights
       * hide it. It is rechecked on every resize and property change of the label.
       */
      private fun updateMoreVisibility() {
        val ps = myTextLabel.preferredSize
        val sz = myTextLabel.size
        val needMore = ps.width > sz.width || ps.height > sz.height
        myMoreLabel.isVisible = needMore
      }

      /**
       * Shows the full text in an info dialog, with the link's text as the title.
       */
      private fun more() {
        Messages.showInfoMessage(this, myTextLabel.getText(), myMoreLabel.getText())
      }
    }
  }

  /**
   * The lateinit fields are set only by prepare, so the getters below throw before prepare has
   * run.
   */
  abstract class DialogBootstrapperBase protected constructor(val project: Project) : DialogBootstrapper {
    lateinit var targetOwner: ElementOwner
    lateinit var identity: ElementIdentity<*>
    lateinit var editRoot: ElementIdentity<*>
    lateinit var editorModel: DbEditorModel<*, *>
    lateinit var myMatcher: ElementMatcher
    lateinit var modelController: DbEditorModelController
    lateinit var synchronizer: DbObjectEditorModelSynchronizer
    val disposable: Disposable = Disposer.newDisposable()

    override fun getElementIdentity(): ElementIdentity<*> {
      return identity
    }

    override fun getTargetElementOwner(): ElementOwner {
      return targetOwner
    }

    override fun getElementMatcher(): ElementMatcher {
      return myMatcher
    }

    override fun getController(): DbEditorModelController {
      return modelController
    }

    override fun getModel(): DbEditorModel<*, *> {
      return editorModel
    }

    /**
     * Order matters here. The matcher needs the controller, the owner comes from the matcher, and
     * the controller must know both before the transaction computes the target identity by
     * changing the actual model directly. The edit root and editor model depend on that identity,
     * and the synchronizer is disposed together with the controller.
     */
    suspend fun prepare(coroutineScope: CoroutineScope, modalityState: ModalityState) {
      val editorBuilder = createEditorBuilder()
      modelController = editorBuilder.createModelController(project, coroutineScope, modalityState, disposable)
      myMatcher = editorBuilder.createMatcher(true, modelController)
      targetOwner = myMatcher.createOwner()
      modelController.setElementMatcher(myMatcher)
      modelController.setActualOwner(targetOwner)
      identity = modelController.transactionManager.inTransaction<ElementIdentity<*>>(
        DatabaseBundle.message("progress.title.prepare.dialog"), this
      ) { tran ->
        DbDirectModelModifier.modifyActualModelDirectly(
          tran, modelController
        ) { owner: ElementOwner -> prepareTargetIdentity(modelController, owner) }
      }
      editRoot = getEditRoot(myMatcher, identity)
      editorModel = createEditorModel(modelController, editRoot)
      synchronizer = DbObjectEditorModelSynchronizer(targetOwner, modelController)
      Disposer.register(modelController, synchronizer)
    }

    open suspend fun initUi(dialogUi: DbEditorDialogUi) {}

    /**
     * Prepares first, so createDialogModelImpl can rely on every lateinit field.
     */
    suspend fun createDialogModel(coroutineScope: CoroutineScope, modalityState: ModalityState): DbEditorDialogModel {
      prepare(coroutineScope, modalityState)
      return createDialogModelImpl()
    }

    protected open fun createDialogModelImpl(): DbEditorDialogModel {
      return DbEditorDialogModel(this)
    }

    protected fun <T : BasicElement> addMatch(owner: ElementOwner, id: ElementIdentity<T>, e: T) {
      owner.addMatch(id, e)
    }

    abstract fun prepareTargetIdentity(controller: DbEditorModelController,
                                       targetOwner: ElementOwner): ElementIdentity<*>

    fun ElementOwner.pull(node: BasicObjectNode<*>): ElementIdentity<*> {
      return doPull(this, node)
    }

    /**
     * When the element's meta parent is a table or view kind and the matcher knows its parent,
     * editing starts at that parent; otherwise it starts at the element. An identity whose parent
     * meta is a table yields the table's identity, unless getParent returns null.
     */
    fun getEditRoot(matcher: ElementMatcher, id: ElementIdentity<*>): ElementIdentity<*> {
      val parent = id.getMetaObject().getParent()
      if (parent != null && parent.kindOf<BasicTableOrView?>(BasicTableOrView::class.java)) {
        val parentId = matcher.getParent(id)
        if (parentId != null) {
          return parentId
        }
      }
      return id
    }

    /**
     * A null from the subclass falls back to an empty model, and either way the model is
     * registered before it is returned.
     */
    fun createEditorModel(controller: DbEditorModelController, targetId: ElementIdentity<*>): DbEditorModel<*, *> {
      var model = createEditorModelImpl(controller, targetId)
      if (model == null) {
        model = createEmptyModel(controller, targetId)
      }
      model.register()
      return model
    }

    protected abstract fun createEditorModelImpl(controller: DbEditorModelController,
                                                 targetId: ElementIdentity<*>): DbEditorModel<*, *>?

    open fun createEditorBuilder(): DbObjectEditorBuilder {
      return DbObjectEditorBuilder()
    }

    companion object {
      /**
       * Builds a model with no state parts and an applier that does nothing, used when the
       * subclass provides no editor model.
       */
      private fun <T : BasicElement> createEmptyModel(modelController: DbEditorModelController,
                                                      identity: ElementIdentity<T>): DbEditorModel<T, *> {
        val state = DbCompoundModelStateBase(emptyList())
        val emptyApplier = DbEmptyApplier<T, DbCompoundModelStateBase>(BasicMetaId.create("dummy"))
        return DbEditorModelBase(modelController, identity, null, state, emptyApplier, null)
      }
    }
  }

  companion object {
    /**
     * A meta object without a virtual-objects extractor makes this a no-op.
     */
    private fun <E : BasicElement> remove(data: ModelExternalData.Data, e: E, p: ObjectPath?) {
      val meta = BasicMetaUtils.getMetaObject(e)
      val extractor = VmModelContextFactory.createVirtualObjectsExtractor(meta)
      extractor?.remove(data, e, p)
    }

    /**
     * Same as remove, but the path must not be null.
     */
    private fun <E : BasicElement> add(data: ModelExternalData.Data, e: E, p: ObjectPath?) {
      val meta = BasicMetaUtils.getMetaObject(e)
      val extractor = VmModelContextFactory.createVirtualObjectsExtractor(meta)
      extractor?.add(data, e, p!!)
    }
  }
}

/**
 * Suspending wrapper that returns whatever runStatements returns.
 */
suspend fun DatabaseRefactoringHandler.runStatementsAsync(nonModalSync: Boolean): Boolean? {
  return runStatements(nonModalSync)
}
