/*
 * Builds the data-import dialog panel: a vertical splitter with the structure editor on top and
 * preview tabs below, wrapped in a panel that can show an error banner. The preview tabs follow
 * the editor's selected element and refresh after each model transaction. Stale tabs are removed
 * first, and missing data and DDL previews are then inserted in ancestor-first order. On
 * confirmation, performOperations waits for the background managers, runs one generated DDL script
 * per local data source root, and then hands a DbImportRunner to the caller's executor. The nested
 * ImportDialogModel and ImportDialogBootstrapper create and share the four import managers.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.dbimport.editor.data.FakeRootData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.model.DasObject
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.schemaEditor.DbEditorDialogBase
import com.intellij.database.schemaEditor.DbEditorDialogModel
import com.intellij.database.model.ElementDelta
import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.database.schemaEditor.DbObjectEditorBuilder
import com.intellij.database.schemaEditor.DbObjectEditorDialogPanelBase
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.MultiElementIdentity
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState
import com.intellij.database.schemaEditor.ui.DbStructureEditor
import com.intellij.database.schemaEditor.ui.skipTo
import com.intellij.database.schemaEditor.runStatementsAsync
import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingAlterTaskBuilder
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.tabs.TabInfo
import com.intellij.ui.tabs.impl.JBEditorTabs
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.JBUI
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap
import javax.swing.JComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DbImportDialogPanel(override val editorDialogUi: DbEditorDialogUi) : DbEditorDialogBase.DbEditorDialogPanel {
  /**
   * Top part holds the structure editor and the bottom part holds myTabs; the 0.6 proportion gives
   * the editor the larger share.
   */
  private val mySplitter: Splitter
  private val myErrorWrapper: DbObjectEditorDialogPanelBase.ErrorWrapperPanel
  /**
   * Each preview tab stores its ElementIdentity in TabInfo.object; both tab-update passes use it
   * as the lookup key.
   */
  private val myTabs: JBEditorTabs

  override val component: JComponent

  init {
    // Registered before any other setup, so change notifications reach this panel from the start.
    editorDialogUi.addOnChanged(DbImportDialogPanelClosure(this))

    val project = editorDialogUi.editorController.project
    myTabs = DbStructureEditor.ProperTabs(project, editorDialogUi)
    myTabs.setEmptyText(DatabaseBundle.message("status.text.select.source.to.see.preview"))
    myTabs.setMinimumSize(JBUI.size(300, 120))
    myTabs.setPreferredSize(JBUI.size(300, 300))

    mySplitter = Splitter(true, 0.6f)
    mySplitter.setDividerPositionStrategy(Splitter.DividerPositionStrategy.DISTRIBUTE)
    mySplitter.setLackOfSpaceStrategy(Splitter.LackOfSpaceStrategy.HONOR_THE_FIRST_MIN_SIZE)
    mySplitter.setHonorComponentsMinimumSize(true)
    mySplitter.setHonorComponentsPreferredSize(false)
    mySplitter.setUseViewportViewSizes(true)
    mySplitter.firstComponent = this.editorDialogUi.editor.component
    mySplitter.secondComponent = myTabs.component

    myErrorWrapper = DbObjectEditorDialogPanelBase.ErrorWrapperPanel()

    addPreviewListeners()

    component = myErrorWrapper.placeAfter(mySplitter)
  }

  override val dialogModel: ImportDialogModel
    get() = editorDialogUi.dialogModel as ImportDialogModel

  private val editor: DbStructureEditor<*>
    get() = editorDialogUi.editor as DbStructureEditor<*>

  private fun addPreviewListeners() {
    // Each editor-tab switch rebuilds the previews for the newly selected element.
    editor.addTabsListener { identity -> updatePreviews(identity) }

    // Runs when a model transaction finishes and defers to the UI thread, where it reads the
    // currently selected editor; the listener is tied to the model controller's lifetime.
    editorDialogUi.editorController.modelController.transactionManager.whenFinished(Runnable {
      ApplicationManager.getApplication().invokeLater {
        val selId = editor.selectedEditor?.identity
        updatePreviews(selId)
      }
    }, editorDialogUi.editorController.modelController)
  }

  /**
   * Removal must happen before insertion, because the insert pass computes positions from the tabs
   * that remain.
   */
  private fun updatePreviews(identity: ElementIdentity<*>?) {
    val desired = collectPreviewIds(identity)
    val prevSelection = myTabs.selectedInfo
    removeUndesiredAndUnorderedPreviews(desired)
    updatePreviews(desired, prevSelection)
  }

  /**
   * Keeps only tabs whose ids appear in desired in non-decreasing desired order. Ids missing from
   * desired map to -1 and are always dropped. Example: desired [A,B,C] and tabs [B,A,X,C] give B
   * kept (1), A dropped (0<1), X dropped (-1), C kept (2). The data and DDL tabs of one id share
   * an index, so both survive.
   */
  private fun removeUndesiredAndUnorderedPreviews(desired: Set<ElementIdentity<*>>) {
    val indices = Object2IntOpenHashMap<ElementIdentity<*>>()
    indices.defaultReturnValue(-1)
    desired.forEachIndexed { i, id -> indices[id] = i }

    var prevIdx = 0
    for (tab in myTabs.visibleInfos.toList()) {
      val idx = indices.getInt(tab.`object`)
      if (idx < prevIdx) {
        myTabs.removeTab(tab)
      }
      else {
        prevIdx = idx
      }
    }
  }

  /**
   * Maps each id to the position of its last visible tab, so insertions land after both of its
   * tabs.
   */
  private fun updatePreviews(desired: Set<ElementIdentity<*>>, prevSelection: TabInfo?) {
    val indices = Object2IntOpenHashMap<ElementIdentity<*>>()
    indices.defaultReturnValue(-1)
    myTabs.visibleInfos.forEachIndexed { i, tab -> indices[tab.`object` as ElementIdentity<*>] = i }

    var offset = 0
    var index = 0

    // Example: tabs [B-data,B-ddl] (B→1) and desired [A,B,C]. A is added at 0 with two tabs, so
    // offset=2 and index=2. B is then found and index=1+2+1=4. C is inserted at 4.
    for (id in desired) {
      val existing = indices.getInt(id)
      if (existing != -1) {
        // existing refers to positions before this pass, so offset adds the tabs already inserted
        // ahead of it.
        index = existing + offset + 1
        continue
      }

      val count = addPreview(id, index)
      offset += count
      index += count
    }

    // If the selected tab was removed, a tab with the same title is selected, so the same preview
    // kind stays in view for the new element.
    if (prevSelection != null && !myTabs.visibleInfos.contains(prevSelection)) {
      val info = myTabs.visibleInfos.firstOrNull { tab -> tab.text == prevSelection.text }

      if (info != null) {
        myTabs.select(info, false)
      }
    }
  }

  /**
   * The data tab goes first and the DDL tab directly after it; the result (0, 1 or 2) is the
   * number of tabs actually inserted.
   */
  private fun addPreview(id: ElementIdentity<*>, index: Int): Int {
    var count = addDataPreview(id, index)
    count += addDdlPreview(id, index + count)

    return count
  }

  private fun addDataPreview(id: ElementIdentity<*>, index: Int): Int {
    // Returns 0 and adds nothing when the manager has no preview component for this id.
    val component = dialogModel.dataPreviewManager.getPreviewComponent(id) ?: return 0
    val tab = TabInfo(component)
    tab.text = DatabaseBundle.message("database.data.import.data.preview.tab.title")
    tab.`object` = id

    myTabs.addTab(tab, index)
    return 1
  }

  private fun addDdlPreview(id: ElementIdentity<*>, index: Int): Int {
    // As with data previews, a null preview adds no tab and returns 0.
    val preview = dialogModel.ddlPreviewManager.getPreview(id) ?: return 0

    val tab = TabInfo(preview.getEditor())
    tab.text = DatabaseBundle.message("database.data.import.ddl.preview.tab.title")
    tab.`object` = id

    myTabs.addTab(tab, index)
    return 1
  }

  /**
   * Expands a multi-selection into single ids. For each id it walks targetOwner.getParent up to
   * the root and reverses the chain, so ancestors come before descendants, and each id is preceded
   * by its extra previews. The LinkedHashSet drops repeats, such as shared ancestors, and keeps
   * the first position.
   */
  private fun collectPreviewIds(identity: ElementIdentity<*>?): Set<ElementIdentity<*>> {
    return MultiElementIdentity.expand(identity)
      .flatten { id -> JBIterable.generate(id) { current -> dialogModel.targetOwner.getParent(current) }.reversed() }
      .flatten { id -> extraPreviews(id).append(id) }
      .addAllTo(LinkedHashSet())
  }

  private fun extraPreviews(id: ElementIdentity<*>): JBIterable<ElementIdentity<*>> {
    // For a mapping element, the table it references via TABLE_REF is previewed too; JBIterable.of
    // yields nothing if the reference resolves to null.
    if (id.metaObject.kind === MappingData.KIND) {
      return JBIterable.of(DbReferenceModelState.resolveReference(editorDialogUi.editorController.modelController, id, MappingData.TABLE_REF))
    }
    return JBIterable.empty()
  }

  /**
   * The editor's state is applied before the DDL previews are regenerated, so they reflect current
   * edits.
   */
  internal suspend fun updateFromEditor() {
    editorDialogUi.apply()
    dialogModel.ddlPreviewManager.updatePreviews()
  }

  /**
   * Returns only once joinManagers reports true, so every return yields true.
   */
  private suspend fun waitManagers(): Boolean {
    // repeats until all background managers report completion
    do {
      if (joinManagers()) return true
    }
    while (true)
  }

  /**
   * Applying first pushes pending editor edits, which may start new background work, before
   * waiting on it.
   */
  private suspend fun joinManagers(): Boolean {
    editorDialogUi.apply()
    return dialogModel.waitBackgroundTasks()
  }

  /**
   * The order is required: background managers must finish before scripts are generated, and
   * scripts must succeed before data is imported. The first false result stops the chain.
   */
  internal suspend fun performOperations(importExecutor: suspend (DbImportRunner) -> Boolean): Boolean {
    if (!waitManagers()) return false

    if (!runScripts()) return false

    return runImport(importExecutor)
  }

  private suspend fun runScripts(): Boolean {
    // Only cached identities of BasicRoot elements are processed, one script per root; the loop
    // stops at the first failing root.
    for (dsRootId in JBIterable.from(dialogModel.targetOwner.cached).filterMap { id ->
      ElementIdentity.tryCast(id, BasicRoot::class.java)
    }) {
      if (!runScript(dsRootId)) return false
    }
    return true
  }

  internal suspend fun runScript(dsRootId: ElementIdentity<BasicRoot>): Boolean {
    val modelController = editorDialogUi.editorController.modelController
    val dataSource: RawDataSource? = DataSourceData.getDataSource(modelController, dialogModel.targetOwner.getParent(dsRootId))
    // A root whose parent has no local data source, or that has no changes to script, counts as
    // success.
    if (dataSource !is LocalDataSource) return true
    val pair = generateScript(dsRootId) ?: return true

    val script = pair.first
    val searchPath = pair.second

    val handler = DbImportDialogPanelRunScriptHandlerClosure(dataSource, searchPath, this, editorDialogUi.editorController.project)
    handler.setStatement(script.scriptText)
    // The async result is nullable, so only an explicit true counts as success.
    return handler.runStatementsAsync(false) == true
  }

  internal fun showErrorNotification(text: String?) {
    // A null text closes any shown banner instead of showing an empty one.
    if (text == null) {
      myErrorWrapper.close()
    }
    else {
      myErrorWrapper.setError(myErrorWrapper.create(EditorNotificationPanel.Status.Error).text(text))
    }
  }

  /**
   * Compares the original model (source) with the edited target model under one root. Returns null
   * when either model is missing or no element under the root changed.
   */
  private fun generateScript(dsRootId: ElementIdentity<BasicRoot>): Pair<ScriptingResult, SearchPath?>? {
    val dialogModel = dialogModel
    val controller = dialogModel.modelController
    val targetOwner = dialogModel.targetOwner
    val tgtRoot = targetOwner.find(dsRootId)
    val srcRoot = targetOwner.original?.find(dsRootId)
    val tgtModel = tgtRoot?.model
    val srcModel = srcRoot?.model
    if (tgtModel == null || srcModel == null) return null

    val correspondence = LinkedHashSet<ElementDelta<*>?>()
    // The filter is non-strict, so the root itself is included among the compared elements.
    DbEditorDialogModel.fillCorrespondence(correspondence, targetOwner.original, targetOwner, controller) { id -> isAncestor(dsRootId, id, false) }

    if (correspondence.isEmpty()) return null

    val spExample = DbEditorDialogModel.findSearchPathExample(targetOwner, controller) { id -> isAncestor(dsRootId, id, false) }

    // The builder runs from the original model to the target model, so the script alters the
    // existing schema into the edited one.
    val builder = ScriptingAlterTaskBuilder(srcModel, tgtModel)
    builder.correspondence.addAll(correspondence)
    val spObject = getSearchPathObject(controller, targetOwner, spExample)
    builder.setCurrentNamespace(spObject)
    val project = dialogModel.modelController.project

    // The search path comes from the same namespace that was set as current, so the script runs
    // against the schema it assumes.
    return Pair<ScriptingResult, SearchPath?>(ScriptGenerators.makeScript(project, builder.build()), ObjectPaths.searchPathOf(spObject))
  }

  private fun getSearchPathObject(controller: DbEditorModelController, owner: ElementOwner, exampleId: ElementIdentity<*>?): BasicNamespace? {
    if (exampleId == null) return null

    val matcher = controller.matcher
    // Climbs from the example element to its enclosing namespace and looks that namespace up in
    // the original model; a missing step returns null.
    val identity = skipTo<BasicNamespace>(matcher, exampleId, BasicNamespace::class.java) ?: return null
    val namespace = owner.original?.find<BasicNamespace>(identity) ?: return null
    val spCandidate: DasObject = namespace
    val dataSource = DataSourceData.getDataSource(controller, exampleId) as? LocalDataSource
    // Falls back to the controller's DBMS when the element has no local data source.
    val dbms: Dbms = dataSource?.dbms ?: controller.getDbms(exampleId)
    val dialect = DbImplUtilCore.getDatabaseDialect(dbms)
    val searchPathObject = DbImplUtilCore.getSearchPathObjectForSwitch(dataSource, dialect, spCandidate)
    return searchPathObject as? BasicNamespace
  }

  // strict: the element itself is not counted as its own ancestor
  private fun isAncestor(ancestor: ElementIdentity<*>?, id: ElementIdentity<*>?, strict: Boolean): Boolean {
    // With a null input, non-strict mode is true only when both are null; strict mode always
    // returns false.
    if (id == null || ancestor == null) return !strict && id === ancestor

    // Example: for root R and its table T, isAncestor(R, T, false) walks T→R and returns true, and
    // isAncestor(R, R, false) is true at once. In strict mode the walk starts at R's parent and
    // never meets R.
    var tmp: ElementIdentity<*>? = if (strict) dialogModel.targetOwner.getParent(id) else id
    while (tmp != null && tmp !== ancestor) {
      tmp = dialogModel.targetOwner.getParent(tmp)
    }

    return tmp === ancestor
  }

  private suspend fun runImport(importExecutor: suspend (DbImportRunner) -> Boolean): Boolean {
    try {
      val dialogModel = this.dialogModel

      val importRunner = DbImportRunner.create(dialogModel.modelController.project,
                                               dialogModel.targetOwner,
                                               dialogModel.identity,
                                               dialogModel.cachedDataManager)

      // The executor decides how the import is run; its Boolean result is returned unchanged.
      return importExecutor.invoke(importRunner)
    }
    catch (e: CancellationException) {
      // A cancellation without a message is rethrown silently, so plain user cancellation shows no
      // banner.
      if (!e.message.isNullOrEmpty()) {
        showErrorNotification(e.message)
      }
      throw e
    }
    catch (th: Throwable) {
      LOG.warn(th)
      // A failure with a null message closes the banner instead of showing one; the error is then
      // rethrown as a cancellation with the original as its cause.
      showErrorNotification(th.message)
      throw CancellationException("Import failed", th)
    }
  }

  class ImportDialogModel(bootstrapper: ImportDialogBootstrapper) : DbEditorDialogModel(bootstrapper) {
    /**
     * These are read from the bootstrapper during construction, so its lateinit managers must
     * already be set.
     */
    val dataPreviewManager: DbImportDataPreviewManager = bootstrapper.myDataPreviewManager
    val ddlPreviewManager: DbImportDdlPreviewManager = bootstrapper.myDdlPreviewManager
    private val autoTableManager: DbImportAutoTableManager = bootstrapper.myAutoTableManager
    val cachedDataManager: DbImportCachedDataManager = bootstrapper.myCachedDataManager

    private suspend fun joinManagers(): Boolean {
      // Data previews are joined first; a false result from any manager stops the later joins.
      if (!dataPreviewManager.join()) return false
      return autoTableManager.join() && ddlPreviewManager.join()
    }

    override suspend fun waitBackgroundTasks(): Boolean {
      // The base class's background tasks must succeed before the import managers are awaited.
      if (!super.waitBackgroundTasks()) return false
      return joinManagers()
    }
  }

  open class ImportDialogBootstrapper(project: Project, val invocation: DbImportDialog.InvocationType) : DbObjectEditorDialogPanelBase.DialogBootstrapperBase(project) {
    /**
     * Assigned only in prepareTargetIdentity. ImportDialogModel reads them in its constructor, so
     * that method must run first, or lateinit access throws.
     */
    lateinit var myDataPreviewManager: DbImportDataPreviewManager
    lateinit var myDdlPreviewManager: DbImportDdlPreviewManager
    lateinit var myAutoTableManager: DbImportAutoTableManager
    lateinit var myCachedDataManager: DbImportCachedDataManager

    override fun createEditorBuilder(): DbObjectEditorBuilder = DbImportEditorBuilder()
    override fun createDialogModelImpl(): DbEditorDialogModel = ImportDialogModel(this)

    override fun prepareTargetIdentity(controller: DbEditorModelController, targetOwner: ElementOwner): ElementIdentity<*> {
      myDataPreviewManager = DbImportDataPreviewManager(controller)
      myDdlPreviewManager = DbImportDdlPreviewManager(controller)
      myAutoTableManager = DbImportAutoTableManager(controller)
      myCachedDataManager = DbImportCachedDataManager(controller)

      // The dialog's target is a new FakeRootData object identified in the original owner;
      // original must be non-null here.
      return targetOwner.original!!.identify(FakeRootData.META.newDataObject())
    }

    /**
     * Mapping elements take precedence over source elements. At most five editors are opened, and
     * the first call differs from the rest in the third and fourth flags. Example: seven mappings
     * open the first five mappings, while no mappings and three sources open the three sources.
     */
    override suspend fun initUi(dialogUi: DbEditorDialogUi) {
      val dialogModel = dialogUi.dialogModel

      val ids = JBIterable.from(dialogModel.targetOwner.cached)
      arrayOf(
        ids.filter { id -> id.metaObject.kind === MappingData.KIND },
        ids.filter { id -> DbImportDataPreviewManager.isSourceKind(id.metaObject.kind) }
      )
        .asSequence()
        .map { it.toList() }
        .filter { it.isNotEmpty() }
        .firstOrNull()
        ?.asSequence()?.take(5)?.forEachIndexed { index, id ->
          dialogUi.edit(id, true, index == 0, index != 0, false, false)
        }
    }

    override fun createEditorModelImpl(controller: DbEditorModelController, targetId: ElementIdentity<*>): DbEditorModel<*, *>? {
      val model = controller.builder.createStructureModel(controller, targetId)

      // The structure node model for the target is created alongside the structure model; only the
      // structure model is returned.
      controller.createStructureNodeModel(targetId)
      return model
    }
  }

  companion object {
    private val LOG = Logger.getInstance(DbImportDialogPanel::class.java)

    suspend fun create(coroutineScope: CoroutineScope, bootstrapper: ImportDialogBootstrapper, disposable: Disposable): DbImportDialogPanel? {
      // Dialog construction runs on the default background dispatcher rather than the caller's
      // thread.
      return withContext(Dispatchers.Default) { createDialog(bootstrapper, coroutineScope, disposable) }
    }
  }
}
