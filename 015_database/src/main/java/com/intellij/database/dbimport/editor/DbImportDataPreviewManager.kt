/*
 * Keeps live data previews for the source elements of an import editor model and feeds the columns
 * read from them back into that model. Model events queue a source's identity into a throttled
 * set; an EDT processor then calls updatePreview, which creates one PreviewData per identity (CSV
 * file, database table, database query or scripted file). Each PreviewData builds a DataGrid over
 * a hook-up and loads one page. When loading completes, previewUpdated runs a model transaction
 * that rewrites the detected columns and then refreshes the Swing panel handed out for that
 * identity. CSV sources without a format are also queued into a second throttled set, processed
 * off the EDT, for format detection. Each pending callback or job is recorded in myTrackedActivity
 * so that join() can wait until all of them finish.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.DatabaseBundle
import com.intellij.database.Dbms
import com.intellij.database.csv.CsvFormatResolverCore
import com.intellij.database.csv.ui.preview.TableCsvFormatPreview
import com.intellij.database.data.types.BaseDomainRegistry
import com.intellij.database.data.types.domain.Domain
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.connection.DGDepartment
import com.intellij.database.datagrid.CachedGridDataHookUp
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridListModel
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.DataRequest
import com.intellij.database.datagrid.DbGridDataHookUpUtil
import com.intellij.database.datagrid.GridDataHookUpManager
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.dbimport.ImportUtil
import com.intellij.database.dbimport.csv.CsvPreviewModel
import com.intellij.database.dbimport.csv.CsvSource
import com.intellij.database.dbimport.editor.data.CsvSourceData
import com.intellij.database.dbimport.editor.data.DataSourceData
import com.intellij.database.dbimport.editor.data.DbQuerySourceData
import com.intellij.database.dbimport.editor.data.DbTableSourceData
import com.intellij.database.dbimport.editor.data.DetectedColumnsData
import com.intellij.database.dbimport.editor.data.MappingData
import com.intellij.database.dbimport.editor.data.ScriptedSourceData
import com.intellij.database.dbimport.editor.editor.DbCsvFormatEditor
import com.intellij.database.dbimport.editor.editor.DbCsvFormatEditor.DynamicCsvFormat
import com.intellij.database.dbimport.editor.editor.DbPathEditor
import com.intellij.database.dbimport.editor.editor.HoverColoredRenderer
import com.intellij.database.dbimport.editor.editor.HoverColoredRenderer.SimpleColoredTextEx
import com.intellij.database.loaders.DataLoader
import com.intellij.database.model.DasObject
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicLikeTable
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.WrapperElement
import com.intellij.database.model.basic.WrapperElementFactory
import com.intellij.database.model.meta.BasicMetaReferenceId
import com.intellij.database.model.meta.BasicMetaUtils
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.run.ui.DataGridRequestPlace
import com.intellij.database.schemaEditor.DbEditorDialogUi
import com.intellij.database.schemaEditor.DbEditorModelSynchronizer
import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity
import com.intellij.database.schemaEditor.ElementOwner
import com.intellij.database.schemaEditor.model.DbEditorModel
import com.intellij.database.schemaEditor.model.DbEditorModelController
import com.intellij.database.schemaEditor.model.DbEditorModelListener
import com.intellij.database.schemaEditor.model.applier.DbNameModelApplier
import com.intellij.database.script.generator.dml.allColumns
import com.intellij.database.script.generator.dml.dmlGenerator
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.SearchPath
import com.intellij.database.util.Version
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.grid.scripting.impl.ScriptedGridDataHookUp
import com.intellij.grid.scripting.impl.setupFirstRowIsHeaderHandler
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ActionCallback
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.JBIterable
import com.intellij.util.text.nullize
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Component
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.function.Supplier
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.SwingConstants
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * The constructor stores this instance in the controller's data holder under KEY, which is where
 * getInstance looks it up, and hooks into the controller's model events and coroutine scope.
 */
class DbImportDataPreviewManager(internal val myController: DbEditorModelController) {
  /**
   * Outer panels handed to callers, kept with weak values: an entry can disappear once no caller
   * holds its panel, and updatePreviewComponent then creates a fresh JPanel. Because the outer
   * panel stays the same while its content is swapped, callers can keep a reference to it.
   */
  private val myPreviewComponents: MutableMap<ElementIdentity<*>, JComponent> = ContainerUtil.createWeakValueMap()
  /**
   * One PreviewData per source identity. computeIfAbsent records no entry when createPreviewData
   * returns null, so an identity of an unmatched kind is tried again on every lookup.
   */
  private val myPreviews: MutableMap<ElementIdentity<*>, PreviewData<*>?> = HashMap()

  /**
   * Source identities waiting for a preview refresh; the processor hands them to
   * processScheduledUpdates through a fetcher.
   */
  private val myScheduledUpdates = ThrottleSet<ElementIdentity<*>>()
  private val myScheduledUpdatesProcessor = ThrottleSetProcessor<ElementIdentity<*>>(
    myScheduledUpdates,
    ::processScheduledUpdates)

  /**
   * CSV source identities waiting for format detection; entries are added only by
   * scheduleFormatDetection.
   */
  private val myScheduledDetections = ThrottleSet<ElementIdentity<*>>()
  private val myScheduledDetectionsProcessor = ThrottleSetProcessor<ElementIdentity<*>>(
    myScheduledDetections,
    ::processScheduledDetections)
  /**
   * Suspending waiters, one for each unfinished callback or job passed through track(). Each
   * waiter removes itself from a completion handler, which may run on another thread, so the set
   * is synchronized; joinPreviews drains it.
   */
  private val myTrackedActivity = Collections.synchronizedSet<suspend () -> Unit>(HashSet())

  init {

    myController.dataHolder.putUserData(KEY, this)

    // Every kind of model event (created, modified, removed, applied) leads to the same refresh.
    // schedulePreviewUpdate drops identities that are not source kinds, so events on mapping or
    // other elements cost nothing here.
    myController.eventDispatcher.addListener(object : DbEditorModelListener {
      override fun created(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun modified(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun removed(model: DbEditorModel<*, *>) {
        process(model)
      }

      override fun applied(model: DbEditorModel<*, *>) {
        process(model)
      }

      private fun process(model: DbEditorModel<*, *>) {
        val identity = model.identity
        schedulePreviewUpdate(identity)
      }
    })

    // Detection runs on Dispatchers.Default because performDetection requires a background thread
    // and reads the file. The modality context element lets the work run while the modal editor is
    // showing.
    myController.coroutineScope.launch(
      Dispatchers.Default + myController.modalityState.asContextElement() + CoroutineName("DbImportDataPreviewManager.ScheduledDetections"),
    ) { myScheduledDetectionsProcessor.startProcessing() }

    // Updates run on the EDT because updatePreview requires it and builds Swing components.
    myController.coroutineScope.launch(
      Dispatchers.EDT + myController.modalityState.asContextElement() + CoroutineName("DbImportDataPreviewManager.ScheduledUpdates"),
    ) { myScheduledUpdatesProcessor.startProcessing() }
  }

  /**
   * Moves to the EDT and lets the runner pull queued identities from the fetcher on behalf of this
   * manager.
   */
  internal suspend fun processScheduledUpdates(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher): Unit = withContext(Dispatchers.EDT) {
    DbImportDataPreviewManagerScheduledUpdatesRunner(fetcher, this@DbImportDataPreviewManager)(this)
  }

  /**
   * Same as above for detections, but on Dispatchers.Default.
   */
  internal suspend fun processScheduledDetections(fetcher: ThrottleSetProcessor<ElementIdentity<*>>.ThrottleSetFetcher): Unit = withContext(Dispatchers.Default) {
    DbImportDataPreviewManagerScheduledDetectionsRunner(fetcher, this@DbImportDataPreviewManager)(this)
  }

  private fun schedulePreviewUpdate(identity: ElementIdentity<*>) {
    val kind = identity.metaObject.kind
    if (!isSourceKind(kind)) return
    myScheduledUpdates.add(identity)
  }

  /**
   * Waits in a fixed order: updates first, because they can create previews that start loading and
   * queue detections; then detections; then any tracked loading or transaction work. Returns false
   * at the first processor join that reports false, without waiting on the rest; otherwise it
   * returns the result of joinPreviews.
   */
  suspend fun join(): Boolean {
    if (!myScheduledUpdatesProcessor.join()) return false
    if (!myScheduledDetectionsProcessor.join()) return false
    return joinPreviews()
  }

  /**
   * A callback that is already done is returned untracked. Otherwise a waiter that resumes once
   * the callback is processed (done or rejected) is registered, and it is removed at that same
   * point. The receiver is returned so calls can be chained.
   */
  private fun ActionCallback.track(): ActionCallback = apply {
    if (isDone) return this

    val waiter: suspend () -> Unit = {
      suspendCancellableCoroutine<Unit> { continuation ->
        this@track.doWhenProcessed { continuation.resume(Unit) }
      }
    }
    myTrackedActivity.add(waiter)
    doWhenProcessed {
      myTrackedActivity.remove(waiter)
    }
  }

  /**
   * Same as the ActionCallback variant, for coroutine jobs: the waiter joins the job and removes
   * itself in invokeOnCompletion.
   */
  private fun Job.track(): Job = apply {
    if (isCompleted) return this

    val waiter: suspend () -> Unit = { this@track.join() }
    myTrackedActivity.add(waiter)
    invokeOnCompletion {
      myTrackedActivity.remove(waiter)
    }
  }

  /**
   * Looks up the element in the current owner and unwraps it to CsvSourceData; non-CSV or missing
   * elements reach the overload as null. The lambda returns null because accessActualOwner expects
   * a result.
   */
  @RequiresBackgroundThread
  internal fun performDetection(id: ElementIdentity<*>) {
    myController.accessActualOwner {
      performDetection(myController, id, WrapperElementFactory.getDelegate(it?.find(id), CsvSourceData::class.java))
      null
    }
  }

  /**
   * Does nothing when the element is not a CSV source or already has a format; detection only
   * fills in a missing format.
   */
  private fun performDetection(controller: DbEditorModelController, id: ElementIdentity<*>, csvData: CsvSourceData?) {
    if (csvData == null || csvData.format != null) return
    val data = getOrCreateData(id)

    if (data is CsvPreviewData) {
      data.detectFormat(controller)
    }
  }

  /**
   * The cast is sound because createPreviewData picks the PreviewData class from the identity's
   * meta object, so the element type matches the identity.
   */
  private fun <E : BasicElement> getOrCreateData(id: ElementIdentity<E>): PreviewData<E>? {
    @Suppress("UNCHECKED_CAST")
    return myPreviews.computeIfAbsent(id) {
      createPreviewData(it)
    } as PreviewData<E>?
  }

  /**
   * Tries each source meta in turn and returns on the first cast that succeeds; an identity
   * matching none of them yields null and gets no preview.
   */
  private fun createPreviewData(id: ElementIdentity<*>): PreviewData<*>? {
    ElementIdentity.tryCast(id, CsvSourceData.META)?.let { return CsvPreviewData(it) }
    ElementIdentity.tryCast(id, DbTableSourceData.META)?.let { return DbTablePreviewData(it) }
    ElementIdentity.tryCast(id, ScriptedSourceData.META)?.let { return ScriptedPreviewData(it) }
    ElementIdentity.tryCast(id, DbQuerySourceData.META)?.let { return DbQueryPreviewData(it) }
    return null
  }

  /**
   * A source that no longer exists in the owner has its preview disposed and its entry dropped.
   * The outer panel keeps showing the old content until updatePreviewComponent runs again.
   */
  @RequiresEdt
  internal fun <E : BasicElement> updatePreview(id: ElementIdentity<E>) {
    if (!isSourceKind(id.metaObject.kind)) return
    myController.accessActualOwner { owner: ElementOwner? ->
      val element = owner?.find(id)

      if (element == null) {
        myPreviews.remove(id)?.disposePreview()
      }
      else {
        getOrCreateData(id)?.updatePreview(myController, owner, element)
      }
      null
    }
  }

  /**
   * Starts the model transaction in a SupervisorJob that is a child of the controller scope's job,
   * so a failing update does not cancel the controller scope. The job is tracked so that join()
   * waits for it.
   */
  private fun previewUpdated(id: ElementIdentity<*>) {
    myController.coroutineScope.launch(
      myController.modalityState.asContextElement() +
      Dispatchers.EDT +
      SupervisorJob(myController.coroutineScope.coroutineContext[Job])) {
        myController.transactionManager.inTransaction(DatabaseBundle.message("progress.title.updating.structure.from.preview"), Pair.create(this, id)) {
          previewUpdatedInTran(it, id)
        }
    }.track()
  }

  @RequiresEdt
  suspend fun previewUpdatedInTran(transaction: DbModelTransactionManager.DbModelTransaction, id: ElementIdentity<*>) {
    val data: PreviewData<*>? = myPreviews[id]
    if (data != null) {
      val metaKind = id.metaObject.kind
      if (isDetectedColumnsData(metaKind)) {
        val columns = extractColumns(data.getGrid(), data.dbms, data.dbmsVersion, data.isTypeByContent)
        val detectedFRIH = (data as? ScriptedPreviewData)?.takeIf { it.firstRowIsHeader == null }?.let {
          detectFirstRowIsHeader(data.getGrid())
        }

        withContext(Dispatchers.Default) {
          updateDetectedColumns(transaction, id, detectedFRIH, columns, data)
        }
      }
    }
    ApplicationManager.getApplication().invokeLater({
                                                      updatePreviewComponent(id)
                                                    })
  }

  /**
   * Returns true as soon as any single column's values look as if they begin with a header, false
   * when none do, and null without a grid. Each column's values are the rows' cell values turned
   * into strings, with null for empty cells.
   */
  private fun detectFirstRowIsHeader(grid: DataGrid?): Boolean? {
    if (grid == null) return null
    val data = grid.getDataModel(DataAccessType.DATABASE_DATA)
    for (c in data.columns) {
      val columnValues =
        JBIterable.from(data.rows).map { row: GridRow -> row.getValue(c.columnNumber)?.toString() }
      if (CsvFormatResolverCore.firstValueSeemsToBeHeader(columnValues)) {
        return true
      }
    }
    return false
  }

  /**
   * Returns the stable outer panel with its content brought up to date, or null for identities
   * that are not sources.
   */
  fun getPreviewComponent(identity: ElementIdentity<*>): JComponent? {
    return updatePreviewComponent(identity)
  }

  private fun updatePreviewComponent(identity: ElementIdentity<*>): JComponent? {
    if (!isSourceKind(identity.metaObject.kind)) return null
    val preview = myPreviews[identity]
    return updatePreviewComponent(identity, preview?.getPreviewComponent())
  }

  /**
   * The panel counts as invalid unless it has exactly one child. A JLabel child is treated as "no
   * content": when desired is null and the placeholder is already showing, current and desired are
   * both null and nothing is rebuilt. When the grid view appears or changes, the child is replaced
   * and the panel is revalidated and repainted.
   */
  private fun updatePreviewComponent(identity: ElementIdentity<*>, desired: JComponent?): JComponent {
    val component = myPreviewComponents.computeIfAbsent(identity) {
      JPanel(BorderLayout())
    }

    val invalid = component.componentCount != 1
    var current: Component? = if (invalid) null else component.getComponent(0)
    if (current is JLabel) current = null

    if (current != desired || invalid) {
      component.removeAll()

      val c: Component = desired ?: JBLabel(DatabaseBundle.message("label.incomplete.definition")).apply {
        horizontalAlignment = SwingConstants.CENTER
      }
      component.add(c, BorderLayout.CENTER)
      component.revalidate()
      component.repaint()
    }

    return component
  }

  /**
   * Only CSV previews have a text model; every other kind, or a missing preview, gives null.
   */
  fun getPreviewModel(id: ElementIdentity<*>): CsvPreviewModel? {
    return (myPreviews[id] as? CsvPreviewData)?.myPreviewModel
  }

  private fun scheduleFormatDetection(identity: ElementIdentity<*>) {
    if (identity.metaObject.kind !== CsvSourceData.KIND) return
    myScheduledDetections.add(identity)
  }

  /**
   * Calls the package-level formatDetected by its full name, because an unqualified call would
   * resolve to this member and call itself. It runs off the EDT and is tracked for join().
   */
  private fun formatDetected(controller: DbEditorModelController, id: ElementIdentity<*>, format: DynamicCsvFormat) {
    controller.coroutineScope.launch(controller.modalityState.asContextElement() + Dispatchers.Default) {
      com.intellij.database.dbimport.editor.formatDetected(controller, id, format)
    }.track()
  }

  // Returns false if some tracked activity was still running and had to be awaited
  private suspend fun joinPreviews(): Boolean = withContext(CoroutineName("joinPreviews")) {
    if (myTrackedActivity.isEmpty()) return@withContext true
    while (myTrackedActivity.isNotEmpty()) {
      myTrackedActivity.firstOrNull()?.invoke()
    }
    false
  }

  /**
   * Preview for a file read through a DataLoader chosen by the source's loader name; column types
   * always come from content.
   */
  private inner class ScriptedPreviewData(identity: ElementIdentity<WrapperElement<ScriptedSourceData>>) :
    PreviewDataBase<ScriptedSourceData>(identity) {
    var myLoader: DataLoader<*>? = null
    var myInputFile: VirtualFile? = null

    /**
     * Makes extractColumns ignore grid domains and infer each type from the loaded rows.
     */
    override val isTypeByContent: Boolean
      get() = true

    private var myPreview: DataGrid? = null

    override fun clearFields() {
      super.clearFields()
      myPreview = null
    }

    /**
     * Read through a lambda by the hook-up, so the hook-up always sees the latest cloned data
     * rather than a value captured at creation.
     */
    val firstRowIsHeader: Boolean?
      get() = myData?.firstRowIsHeader

    override fun updateInfoComponent() {
    }

    /**
     * The preview is rebuilt only when the path, the loader name or the first-row-is-header flag
     * changes; other edits just replace myData. Any failure looking up the loader leaves it null,
     * and recreatePreview then disposes the preview.
     */
    override fun updatePreviewImpl(
      controller: DbEditorModelController,
      owner: ElementOwner,
      prev: ScriptedSourceData?,
      element: WrapperElement<ScriptedSourceData>,
    ) {
      val data = element.delegate
      myData = data.clone()

      if (prev == null || prev.path != data.path || prev.loader != data.loader ||
          prev.firstRowIsHeader != data.firstRowIsHeader
      ) {
        // The file and loader are resolved before the rebuild because recreatePreview reads them
        // from the fields.
        myInputFile = DbPathEditor.findFile(data.path)
        val loader = try {
          data.loader.nullize()?.let { DataLoaderManager.getInstance().getDataLoader(it) }
        }
        catch (e: Throwable) {
          null
        }

        myLoader = loader
        recreatePreview()
      }
    }

    /**
     * Without both a loader and an input file, the old preview is disposed and the update is
     * announced so columns and the panel follow.
     */
    private fun recreatePreview() {
      val loader = myLoader
      val inputFile = myInputFile
      if (loader == null || inputFile == null) {
        disposeAndUpdate()
        return
      }

      // setPreviewDisposable disposes the previous preview first. The new disposable is parented
      // to the controller, and the hook-up and grid are parented to it, so one dispose frees the
      // whole chain.
      val previewDisposable = Disposer.newDisposable()
      setPreviewDisposable(previewDisposable)
      Disposer.register(myController, previewDisposable)

      val hookUp = GridDataHookUpManager.getInstance(myController.project).registerHookUp(
        ScriptedGridDataHookUp(
          myController.project, { loader },
          inputFile, { firstRowIsHeader }),
        previewDisposable)

      val grid = DataGridUtil.createPreviewDataGrid(myController.project, hookUp)
      setupFirstRowIsHeaderHandler(hookUp, grid)
      Disposer.register(previewDisposable, grid)
      this.myPreview = grid

      // The page size is set before the first load so that at most PAGE_SIZE rows are fetched.
      hookUp.pageModel.pageSize = PAGE_SIZE

      val source = GridRequestSource(DataGridRequestPlace(grid))
      AsyncTask.captureModality(AsyncTask.frame(DatabaseBundle.message("progress.title.loading.preview"))).sync {
        hookUp.getLoader().loadFirstPage(source)
      }
      // previewUpdated runs only when loading succeeds; track still lets join() wait for a
      // rejected load.
      source.getActionCallback().doWhenDone { previewUpdated(myIdentity) }.track()
    }

    override fun getGridComponent(): JComponent? {
      return myPreview?.panel?.component
    }

    override fun getGrid(): DataGrid? {
      return myPreview
    }
  }

  /**
   * Preview of all columns of a referenced table; any change to the source data rebuilds it.
   */
  private inner class DbTablePreviewData(identity: ElementIdentity<WrapperElement<DbTableSourceData>>) :
    DbPreviewData<DbTableSourceData>(identity) {
    private var myTable: BasicLikeTable? = null

    override fun updatePreviewImpl(
      controller: DbEditorModelController,
      owner: ElementOwner,
      prev: DbTableSourceData?,
      element: WrapperElement<DbTableSourceData>,
    ) {
      val data = element.delegate
      myData = data.clone()

      resolveDataSource(owner, element, DbTableSourceData.DATA_SOURCE_REF)
      myTable = resolveReference(owner, element, DbTableSourceData.TABLE_REF)

      recreatePreview()
    }

    /**
     * A cached model for this identity takes priority over querying. Otherwise a SELECT of every
     * column is generated for the table in the data source's dialect and version, and run
     * read-only.
     */
    private fun recreatePreview() {
      if (myDataSource == null || myTable == null) {
        disposeAndUpdate()
        return
      }
      myController.accessActualOwner { owner ->
        val cachedData = DbImportCachedDataManager.getInstance(myController).getCachedData(owner, myIdentity)
        if (cachedData != null) {
          createCachedPreview(cachedData)
          return@accessActualOwner null
        }
        val select = allColumns(myTable!!)
          .version(myDataSource!!.version)
          .build(DbImplUtilCore.createBuilderForUIExec(myDataSource!!.getDbms(), myTable))
        val query = dmlGenerator(myDataSource!!.dbms).generate(select).statement
        createQueryPreview(null, query, myTable)
        return@accessActualOwner null
      }
    }

    /**
     * Shows "<kind>: <name>", where the kind comes from the table reference and defaults to TABLE
     * when the meta or the reference has none.
     */
    override fun updateInfoComponent() {
      val meta = myIdentity.metaObject
      val refMeta = meta.getReference(DbTableSourceData.TABLE_REF)
      val kind = if (refMeta != null) {
        val tableRef = myData?.tableRef
        tableRef?.getKind(refMeta.referenceDesc) ?: ObjectKind.TABLE
      }
      else {
        ObjectKind.TABLE
      }
      val renderer = infoComponent
      val ex = SimpleColoredTextEx()
      ex.append(kind.getPresentableName() + ": " + myData?.getName(), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES)
      renderer.setText(ex)
    }
  }

  /**
   * Preview of a free-form query run in an optional namespace of a data source.
   */
  private inner class DbQueryPreviewData(identity: ElementIdentity<WrapperElement<DbQuerySourceData>>) : DbPreviewData<DbQuerySourceData>(identity) {
    private var myNamespace: BasicNamespace? = null
    private var myQuery: String? = null

    override fun updatePreviewImpl(controller: DbEditorModelController, owner: ElementOwner, prev: DbQuerySourceData?, element: WrapperElement<DbQuerySourceData>) {
      val data = element.delegate
      myData = data.clone()

      // Skips re-resolving and reloading when the data source, namespace, query text and useCached
      // flag are all unchanged.
      if (prev != null && data.dataSourceRef == prev.dataSourceRef && data.namespaceRef == prev.namespaceRef &&
          data.query == prev.query && data.useCached == prev.useCached) {
        return
      }

      resolveDataSource(owner, element, DbQuerySourceData.DATA_SOURCE_REF)
      myNamespace = resolveReference(owner, element, DbQuerySourceData.TARGET_REF)
      myQuery = data.query

      recreatePreview(controller, owner)
    }

    override fun updateInfoComponent() {
      val renderer = infoComponent
      val ex = SimpleColoredTextEx()
      // Long queries are shortened to at most 30 characters, keeping the last 10 after the
      // ellipsis.
      ex.append(DatabaseBundle.message("DbQuerySource.info", myQuery?.let { StringUtil.shortenTextWithEllipsis(it, 30, 10) }), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES)
      renderer.setText(ex)
    }

    /**
     * Without a resolved data source or query text, the preview is disposed. Otherwise the cached
     * model is used if there is one, and if not the query runs with the namespace's search path.
     */
    private fun recreatePreview(controller: DbEditorModelController, owner: ElementOwner) {
      val dataSource = myDataSource
      val query = myQuery
      if (dataSource == null || query == null) {
        disposeAndUpdate()
        return
      }
      val cachedData = DbImportCachedDataManager.getInstance(controller).getCachedData(owner, myIdentity)
      if (cachedData != null) {
        createCachedPreview(cachedData)
        return
      }
      createQueryPreview(ObjectPaths.searchPathOf(myNamespace), query, null)
    }
  }

  /**
   * Shared code for previews backed by a database data source. dbms and version come from that
   * source, or from the base defaults when it is unresolved.
   */
  private abstract inner class DbPreviewData<D>(identity: ElementIdentity<WrapperElement<D>>) : PreviewDataBase<D>(identity) {
    protected var myDataSource: LocalDataSource? = null
    protected var myPreview: DataGrid? = null
    private var myPreviewPanel: JComponent? = null

    override val dbms: Dbms
      get() = myDataSource?.dbms ?: super.dbms

    override val dbmsVersion: Version
      get() = myDataSource?.version ?: super.dbmsVersion

    override fun getGridComponent(): JComponent? {
      return myPreview?.panel?.component
    }

    override fun clearFields() {
      super.clearFields()
      myPreview = null
    }

    override fun getGrid(): DataGrid? {
      return myPreview
    }

    /**
     * Sets up the same ownership chain as the other previews. The schema switch request is sent
     * before the grid exists and before loading starts, so the query runs in the requested
     * namespace.
     */
    protected fun createQueryPreview(searchPath: SearchPath?, query: String, table: DasObject?) {
      val previewDisposable = Disposer.newDisposable()
      setPreviewDisposable(previewDisposable)
      Disposer.register(myController, previewDisposable)

      val hookUp = DbGridDataHookUpUtil.createReadOnlyDatabaseHookUp(myController.project, myDataSource!!, previewDisposable, query, table,
                                                                     DGDepartment.DATA_IMPORT)
      if (searchPath != null) {
        hookUp.getMessageBus().getDataProducer().processRequest(
          DataRequest.newSchemaSwitchRequest(hookUp, searchPath, false))
      }
      val grid = DataGridUtil.createPreviewDataGrid(myController.project, hookUp)
      Disposer.register(previewDisposable, grid)
      this.myPreview = grid

      hookUp.pageModel.pageSize = PAGE_SIZE

      val source = GridRequestSource(DataGridRequestPlace(grid))

      AsyncTask.captureModality(AsyncTask.frame(DatabaseBundle.message("progress.title.loading.preview"))).sync { hookUp.loader.loadFirstPage(source) }
      source.actionCallback.doWhenDone { previewUpdated(myIdentity) }.track()
    }

    /**
     * A cached model needs no loading, so previewUpdated is called straight away rather than from
     * a load callback.
     */
    protected fun createCachedPreview(model: DataGridListModel) {
      val previewDisposable = Disposer.newDisposable()
      setPreviewDisposable(previewDisposable)
      Disposer.register(myController, previewDisposable)

      val hookUp = CachedGridDataHookUp(myController.project, model)
      val grid = DataGridUtil.createPreviewDataGrid(myController.project, hookUp)
      Disposer.register(previewDisposable, grid)
      this.myPreview = grid

      previewUpdated(myIdentity)
    }

    /**
     * myDataSource becomes null when the reference cannot be resolved, which makes recreatePreview
     * dispose the preview.
     */
    protected fun resolveDataSource(owner: ElementOwner, element: BasicElement, refId: BasicMetaReferenceId<WrapperElement<DataSourceData>>) {
      val dbDs = findDataSource(myController.project, owner, element, refId)
      myDataSource = DbImplUtilCore.getMaybeLocalDataSource(dbDs)
    }

    /**
     * With no owner, no resolution is attempted and null is returned.
     */
    protected fun <T : BasicElement> resolveReference(owner: ElementOwner?, element: BasicElement, refId: BasicMetaReferenceId<T>): T? {
      return if (owner == null) null else BasicMetaUtils.resolve(element, refId, owner.resolveAssistant)
    }
  }

  /**
   * Owns at most one live preview disposable at a time; subclasses keep their grids and components
   * under it.
   */
  internal abstract inner class PreviewData<E : BasicElement>(protected val myIdentity: ElementIdentity<E>) {
    protected var myPreviewDisposable: Disposable? = null

    open val dbms: Dbms
      get() = Dbms.UNKNOWN

    open val dbmsVersion: Version
      get() = Version.INFINITY

    open val isTypeByContent: Boolean
      get() = false

    /**
     * The old preview is disposed first, so two live previews never exist for one source.
     */
    fun setPreviewDisposable(previewDisposable: Disposable) {
      disposePreview()
      myPreviewDisposable = previewDisposable
    }

    /**
     * Returns whether anything was disposed. Fields are cleared afterwards so the getters stop
     * returning disposed objects.
     */
    fun disposePreview(): Boolean {
      val previewDisposable = myPreviewDisposable ?: return false
      Disposer.dispose(previewDisposable)
      clearFields()
      return true
    }

    /**
     * Announces an update only when a preview really went away, so a source that never had one
     * does not start a transaction.
     */
    protected fun disposeAndUpdate() {
      val disposed = disposePreview()
      if (disposed) {
        previewUpdated(myIdentity)
      }
    }

    protected open fun clearFields() {
      myPreviewDisposable = null
    }

    abstract fun updatePreview(controller: DbEditorModelController, owner: ElementOwner, element: E)

    abstract fun getPreviewComponent(): JComponent?

    abstract fun getGrid(): DataGrid?
  }

  /**
   * Keeps a clone of the last seen delegate in myData; it is passed as prev so subclasses can
   * compare and rebuild only what changed.
   */
  internal abstract inner class PreviewDataBase<D>(identity: ElementIdentity<WrapperElement<D>>) :
    PreviewData<WrapperElement<D>>(identity) {
    protected var myData: D? = null
    protected var myPreviewComponent: JComponent? = null

    protected val infoComponent: HoverColoredRenderer

    /**
     * Clicking the info text opens this source in the editor dialog found through the component's
     * data context.
     */
    init {
      val information = HoverColoredRenderer()
      information.component.addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent) {
          val ui = DataManager.getInstance().getDataContext(information.component).getData(DbEditorDialogUi.KEY)
          ui?.edit(myIdentity, true, true, false, true, true)
        }
      })
      this.infoComponent = information
    }

    /**
     * Returns early when the delegate equals the stored copy. updatePreviewImpl receives the old
     * myData as prev before it overwrites myData with a new clone.
     */
    override fun updatePreview(controller: DbEditorModelController, owner: ElementOwner, element: WrapperElement<D>) {
      if (element.delegate == myData) return

      updatePreviewImpl(controller, owner, myData, element)

      updateInfoComponent()
    }

    /**
     * Dropping the cached wrapper makes the next getPreviewComponent build a new one around the
     * new grid.
     */
    override fun clearFields() {
      myPreviewComponent = null
    }

    /**
     * Builds the toolbar-plus-grid wrapper lazily, once per live preview. The disposal hook
     * detaches the grid from the wrapper when the preview is disposed.
     */
    final override fun getPreviewComponent(): JComponent? {
      if (myPreviewComponent == null && myPreviewDisposable != null) {
        val gc = getGridComponent()
        if (gc != null) {
          val res = JPanel(BorderLayout())
          res.add(createToolbarComponent(gc), BorderLayout.NORTH)

          res.add(gc, BorderLayout.CENTER)
          Disposer.register(myPreviewDisposable!!, Disposable { res.remove(gc) })
          myPreviewComponent = res
        }
      }
      return myPreviewComponent
    }

    private fun createToolbarComponent(target: JComponent): JComponent {
      val panel = JPanel(BorderLayout())
      val tb: JComponent = ActionUtil.createToolbarComponent(target, "toolbar", getToolbarActions(), true)
      panel.add(tb, BorderLayout.WEST)
      panel.add(infoComponent.component, BorderLayout.CENTER)
      panel.border = JBUI.Borders.customLineBottom(JBUI.CurrentTheme.CustomFrameDecorations.separatorForeground())
      return panel
    }

    /**
     * The reload action is added only if it is registered. The edit action opens this source
     * through the dialog UI found in the event's data.
     */
    private fun getToolbarActions(): DefaultActionGroup {
      val res = DefaultActionGroup()
      val am = ActionManager.getInstance()
      val action = am.getAction("Console.TableResult.Reload")
      if (action != null) {
        res.add(action)
      }
      res.add(DumbAwareAction.create(
        DatabaseBundle.message("action.modify.source.text"),
        AllIcons.Actions.Edit
      ) { e: AnActionEvent ->
        val data = e.getData(DbEditorDialogUi.KEY)
        if (data != null) {
          data.edit(myIdentity, true, true, false, true, true)
        }
      })
      return res
    }

    abstract fun updateInfoComponent()

    protected abstract fun updatePreviewImpl(
      controller: DbEditorModelController,
      owner: ElementOwner,
      prev: D?,
      element: WrapperElement<D>,
    )

    protected abstract fun getGridComponent(): JComponent?
  }

  /**
   * Preview of a CSV file parsed with the source's format; column types always come from content.
   */
  internal inner class CsvPreviewData(identity: ElementIdentity<WrapperElement<CsvSourceData>>) :
    PreviewDataBase<CsvSourceData>(identity) {
    var myFile: VirtualFile? = null
    var myPreviewModel: CsvPreviewModel? = null

    override val isTypeByContent: Boolean
      get() = true

    private var myPreview: TableCsvFormatPreview? = null

    override fun clearFields() {
      super.clearFields()
      myPreview = null
    }

    override fun updateInfoComponent() {
      val renderer = infoComponent
      val ex = SimpleColoredTextEx()
      ex.append(DatabaseBundle.message("CsvSource.info", myFile?.name, myData?.format?.name), SimpleTextAttributes.GRAY_SMALL_ATTRIBUTES)
      renderer.setText(ex)
    }

    override fun updatePreviewImpl(
      controller: DbEditorModelController,
      owner: ElementOwner,
      prev: CsvSourceData?,
      element: WrapperElement<CsvSourceData>,
    ) {
      val data = element.delegate
      myData = data.clone()

      // Path changed: re-read the file and rebuild. Charset changed: re-decode the existing model
      // and rebuild. Otherwise only a format change matters: with a live preview and a valid
      // format it is applied in place, otherwise the preview is rebuilt. For example, changing
      // only the separator on a loaded preview calls setFormat instead of re-reading.
      if (prev == null || prev.path != data.path) {
        myFile = DbPathEditor.findFile(data.path)
        myPreviewModel = createPreviewModel(data, myFile)
        recreatePreview()
      }
      else if (prev.charset != data.charset) {
        // The model is null when the file could not be found or read; recreatePreview handles that.
        myPreviewModel?.let {
          it.charset = data.charset
          it.acceptCharset()
        }
        recreatePreview()
      }
      else {
        val format = DynamicCsvFormat.from(data)
        if (DynamicCsvFormat.from(prev) != format) {
          if (myPreview != null && format != null) {
            myPreview!!.setFormat(format.effectiveFormat).doWhenDone { previewUpdated(myIdentity) }.track()
          }
          else {
            recreatePreview()
          }
        }
      }
      // Detection is queued whenever the format is still missing and the file was found, even when
      // nothing was rebuilt.
      if (data.format == null && myFile != null) scheduleFormatDetection(myIdentity)
    }

    /**
     * A rebuild needs both a text model and a complete format; without either, the preview is
     * disposed and the update announced.
     */
    private fun recreatePreview() {
      val format = DynamicCsvFormat.from(myData)
      if (myPreviewModel == null || format == null) {
        disposeAndUpdate()
        return
      }

      val previewDisposable = Disposer.newDisposable()
      setPreviewDisposable(previewDisposable)
      Disposer.register(myController, previewDisposable)

      myPreview = TableCsvFormatPreview(myController.project, format.effectiveFormat, myPreviewModel!!.text, previewDisposable,
                                        null)
      myPreview!!.loadPreview().doWhenDone { previewUpdated(myIdentity) }.track()
    }

    /**
     * Checks again that the format is still missing, since it may have been set after detection
     * was queued. Nothing is reported when detection finds no format.
     */
    public fun detectFormat(controller: DbEditorModelController) {
      val file = myFile ?: return
      if (myData!!.format != null) return

      val format = DbCsvFormatEditor.detectFormat(controller.project, file)
      if (format != null) {
        formatDetected(controller, myIdentity, format)
      }
    }

    override fun getGridComponent(): JComponent? {
      return myPreview?.component
    }

    override fun getGrid(): DataGrid? {
      return myPreview?.grid
    }
  }

  companion object {
    private val KEY = Key.create<DbImportDataPreviewManager>("DbImportDataPreviewManager")

    /** The rows a preview loads: its one page. */
    private const val PAGE_SIZE = 100

    /** The preview of the beginning of the CSV file, in the source's charset; null without a file or when it can't be read. */
    private fun createPreviewModel(data: CsvSourceData, file: VirtualFile?): CsvPreviewModel? =
      file?.let { CsvPreviewModel.create(it, data.charset, CsvSource.getPreviewCharacterCount()) }

    /**
     * Uses the back model controller, so every controller that maps to it shares the one instance
     * stored there.
     */
    @JvmStatic
    fun getInstance(controller: DbEditorModelController): DbImportDataPreviewManager? {
      var controller = controller

      controller = DbEditorModelSynchronizer.getBackModelController(controller)
      return controller.dataHolder.getUserData(KEY)
    }

    /**
     * Source kinds are the four kinds that createPreviewData can wrap; identities of any other
     * kind are ignored by scheduling and panels.
     */
    fun isSourceKind(kind: ObjectKind): Boolean {
      return kind === CsvSourceData.KIND || kind === DbTableSourceData.KIND || kind === DbQuerySourceData.KIND ||
             kind === ScriptedSourceData.KIND
    }

    fun isTargetKind(kind: ObjectKind): Boolean {
      return kind === MappingData.KIND
    }

    /**
     * t2 is requested only after t1 completes, and it is always requested, whatever t1's result;
     * the final value is r1 && r2.
     */
    @JvmStatic
    fun and(t1: AsyncTask<Boolean>, t2: Supplier<AsyncTask<Boolean>>): AsyncTask<Boolean> {
      return t1.applyAsync(null) { r1 ->
        t2.get().apply(null) { r2 ->
          r1 && r2
        }
      }
    }

    /**
     * Table sources are excluded: their columns are not rewritten from the preview.
     */
    private fun isDetectedColumnsData(kind: ObjectKind): Boolean {
      return kind === DbQuerySourceData.KIND || kind === CsvSourceData.KIND || kind === ScriptedSourceData.KIND
    }

    /**
     * Result order follows cols. First pass: each new column takes the first unused original with
     * the same source name, keeping its id and rename but taking the new type. Example: originals
     * x(id a) and y(id b), new columns [y, z, x] → positions 0 and 2 reuse b and a. Second pass:
     * each column left unmatched, here z, gets a name unique among matched names and an id unique
     * among those names and all original ids, so ids of dropped columns are not reused; rename
     * stays null when the generated name equals the source name.
     */
    fun updateColumns(
      origColumns: List<DetectedColumnsData.Column>,
      cols: List<SimpleColumn>,
    ): MutableList<DetectedColumnsData.Column> {
      val used = HashSet<DetectedColumnsData.Column>()
      val res = ArrayList<DetectedColumnsData.Column>(cols.size)
      for (i in cols.indices) {
        res.add(DetectedColumnsData.Column.EMPTY)
      }

      val origByName = origColumns.groupBy { it.srcName }

      cols.forEachIndexed { index, c ->
        origByName[c.name]?.firstOrNull { it !in used }?.let {
          used.add(it)
          res[index] = DetectedColumnsData.Column(it.id, it.srcName, it.rename, c.type)
        }
      }

      val occupiedNames = used.mapTo(HashSet()) { it.name }
      val occupiedIds = origColumns.mapTo(HashSet()) { it.id }

      cols.forEachIndexed { index, c ->
        if (res[index] == DetectedColumnsData.Column.EMPTY) {
          val name = DbNameModelApplier.generateUniqueName(c.name, occupiedNames)
          val id = DetectedColumnsData.ColId(DbNameModelApplier.generateUniqueName(c.name, occupiedNames + occupiedIds.map { it.value }))
          occupiedNames.add(name)
          occupiedIds.add(id)
          res[index] = DetectedColumnsData.Column(id, c.name, if (name != c.name) name else null, c.type)
        }
      }
      return res
    }

    /**
     * With byContent set, types are always inferred from the rows. Otherwise the grid column's
     * domain name is used, falling back to content inference when no domain matches.
     */
    private fun extractColumns(grid: DataGrid?, dbms: Dbms, dbmsVersion: Version, byContent: Boolean): MutableList<SimpleColumn> {
      val columns: MutableList<SimpleColumn> = ArrayList()
      if (grid != null) {
        val model = grid.getDataModel(DataAccessType.DATABASE_DATA)
        for (column in model.columns) {
          val name = column.name
          val domain: Domain? = BaseDomainRegistry.getDomain(dbms, dbmsVersion, column, false)
          var type: String? = if (byContent) null else if (domain != null) domain.name() else null
          if (type == null) {
            type = ImportUtil.getPreferredTypeBasedOnContent(column, model.rows, dbms, null)
          }
          columns.add(SimpleColumn(name!!, type))
        }
      }
      return columns
    }

    data class SimpleColumn(val name: String, val type: String)

    /**
     * Resolves the element in the controller's current owner and defers to the overload; a missing
     * owner or element gives null.
     */
    fun findDataSource(controller: DbEditorModelController, id: ElementIdentity<*>, refId: BasicMetaReferenceId<WrapperElement<DataSourceData>>): DbDataSource? {
      val owner = controller.actualOwner
      val project = controller.project

      val element: BasicElement? = owner?.find(id)
      return findDataSource(project, owner, element, refId)
    }

    /**
     * Follows the data source reference from the element and looks the data source up by its id;
     * an unresolved reference gives null.
     */
    fun findDataSource(project: Project, owner: ElementOwner?, element: BasicElement?, refId: BasicMetaReferenceId<WrapperElement<DataSourceData>>): DbDataSource? {
      var ds: WrapperElement<DataSourceData>? = null

      if (owner != null && element != null) {
        ds = BasicMetaUtils.resolve(element, refId, owner.resolveAssistant)
      }

      return ds?.let {
        DbPsiFacade.getInstance(project).findDataSource(it.delegate.dataSourceId)
      }
    }
  }
}
