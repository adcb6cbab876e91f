/*
 * Works out whether the refresh and forget actions of the database tree or editor apply to the
 * current selection, and runs them. The check functions turn the selected node ranks or the editor
 * object into an ActionStatus. The perform functions turn the selection into data source, model
 * and element sets, then pick a path by data source kind: a LocalDataSource gets introspection
 * tasks run through RunIntrospection, and a SqlDataSource gets
 * DataSourceSyncManager.tryPerformAsync. The forget functions either clear schema contents inside
 * a model modification or stop synchronization and clear the whole model, then may start a general
 * refresh. Many entry points return an AsyncTask or null, and null means nothing was started.
 */
@file:JvmName("RefreshActionsLogic")

package com.intellij.database.actions

import com.intellij.database.BasicModelRegistry
import com.intellij.database.DatabaseBundle
import com.intellij.database.SynchronizeHandler
import com.intellij.database.actions.diagnostic.DiagnosticRefresh
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceSchemaMapping
import com.intellij.database.dataSource.DataSourceStorage
import com.intellij.database.dataSource.DataSourceSyncManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SyncQueue
import com.intellij.database.explorer.structure.DvHostNode
import com.intellij.database.explorer.structure.DvTreeNodeRank
import com.intellij.database.introspection.DBIntrospectorFeatures
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.introspection.RunIntrospection
import com.intellij.database.model.DasModel
import com.intellij.database.model.DasObject
import com.intellij.database.model.MetaModel
import com.intellij.database.model.ModelModifier
import com.intellij.database.model.RawDataSource
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModDatabase
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicModRoot
import com.intellij.database.model.basic.BasicModSchema
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.basic.BasicRoot
import com.intellij.database.model.families.HostFamily
import com.intellij.database.psi.DbElement
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.ObjectPaths
import com.intellij.database.util.TreePattern
import com.intellij.database.util.TreePatternUtils
import com.intellij.database.view.DataSourceNode
import com.intellij.database.view.DatabaseNodeWrappingService
import com.intellij.database.view.DatabaseView
import com.intellij.database.view.editorObject
import com.intellij.database.view.fromDatabaseTree
import com.intellij.database.view.project
import com.intellij.database.view.selectedDataSources
import com.intellij.database.view.selectedElements
import com.intellij.database.view.selectedNodes
import com.intellij.database.view.selectedTreeNodeRanks
import com.intellij.database.view.selectionRelatedDataSources
import com.intellij.database.view.selectionRelatedSingleDataSource
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.sql.database.SqlDataSource
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.asJBIterable
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

/**
 * Shared by every function here; logFailed writes its warnings through this logger too.
 */
private val logger = Logger.getInstance("com.intellij.database.actions.Refresh")

/**
 * Chooses HIDDEN, DISABLED or ENABLED for a refresh action, using tree ranks when the tree has a
 * selection and otherwise the editor object.
 */
@ApiStatus.Internal
fun refreshCheck(ctx: DataContext,
                 requireSingleDataSource: Boolean = false,
                 requiresConnect: Boolean = true): ActionStatus {
  val ranks = ctx.selectedTreeNodeRanks
  if (ranks.isNotEmpty()) {
    // A top-level folder alone hides the action, and mixed with other ranks it disables it, e.g.
    // [TL_FOLDER] gives HIDDEN and [TL_FOLDER, TL_ROOT] gives DISABLED.
    if (ranks.contains(DvTreeNodeRank.TL_FOLDER)) {
      return if (ranks.size == 1) ActionStatus.HIDDEN else ActionStatus.DISABLED
    }
    val dsns = ctx.selectionRelatedDataSources
    if (dsns.isEmpty()) {
      return ActionStatus.HIDDEN
    }
    if (requireSingleDataSource && dsns.size > 1) {
      return ActionStatus.DISABLED
    }
    val project = ctx.project ?: return ActionStatus.DISABLED
    // One failing data source disables the action for the whole selection; connectability is
    // skipped when requiresConnect is false.
    val allOk = dsns.all {
      it.isIntrospectable
      && !DataSourceFun.isLoading(it.dataSource, project)
      && (!requiresConnect || it.canBeConnectedRightNow(project))
    }
    return if (allOk) ActionStatus.ENABLED else ActionStatus.DISABLED
  }
  else if (!ctx.fromDatabaseTree()) {
    val editorObject = ctx.editorObject
    val model = editorObject?.model
    return if (model != null) ActionStatus.ENABLED else ActionStatus.HIDDEN
  }
  // Reached when the action comes from the tree but nothing in it is selected.
  return ActionStatus.HIDDEN
}

/**
 * Allowed only when TL_ROOT is the sole rank entry; it then defers to refreshCheck without
 * requiring a connection, so an unreachable data source can still have its model forgotten.
 */
@ApiStatus.Internal
fun checkForgetModelIsPossible(ctx: DataContext): ActionStatus {
  val ranks = ctx.selectedTreeNodeRanks
  val pos = ranks.contains(DvTreeNodeRank.TL_ROOT)
  val neg = ranks.size > 1
  val status = when {
    pos && !neg -> refreshCheck(ctx, requiresConnect = false)
    pos -> ActionStatus.DISABLED
    else -> ActionStatus.HIDDEN
  }
  return status
}


/**
 * SqlDataSource always counts as connectable, LocalDataSource asks DbImplUtilCore.canConnectTo,
 * and any other kind never does.
 */
private fun DataSourceNode.canBeConnectedRightNow(project: Project): Boolean {
  return when (val ds = dataSource) {
    is SqlDataSource -> true
    is LocalDataSource -> DbImplUtilCore.canConnectTo(ds, project)
    else -> false
  }
}

/**
 * Runs the plain refresh for a tree selection or, outside the tree, for the editor object.
 */
@ApiStatus.Internal
fun regularRefreshPerform(project: Project, ctx: DataContext) {
  val ranks = ctx.selectedTreeNodeRanks
  if (ranks.isNotEmpty()) {
    val dsns = ctx.selectionRelatedDataSources
    if (dsns.isEmpty()) {
      return
    }
    // If any top-level root is selected, every related data source gets a general refresh and the
    // other selected nodes are ignored.
    if (ranks.contains(DvTreeNodeRank.TL_ROOT)) {
      for (dsn in dsns) {
        val dataSource = dsn.dataSource
        runDataSourceGeneralRefresh(project, dataSource)
      }
    }
    else {
      val selectedNodes = ctx.selectedNodes
      // Nodes that adjustNodeToElement maps to null are dropped here.
      val iterable = selectedNodes.filterMap (::adjustNodeToElement)
      // Elements without a model are dropped, and the rest are grouped so each model is refreshed
      // once with its own data source.
      val selection = iterable.filter { it.model != null }.groupBy { it.model!! }
      val registry = BasicModelRegistry.instance()
      for ((model, elements) in selection) {
        val dataSource: RawDataSource? = registry.getDataSource(model)
        if (dataSource == null) continue
        // Selected namespaces are added to a local data source's introspection scope before the
        // refresh, so the refresh runs with them inside the scope.
        if (ranks.contains(DvTreeNodeRank.TL_NAMESPACE) && dataSource is LocalDataSource) {
          extendIntrospectionScopeIfNeeded(dataSource, elements.filterIsInstance<BasicNamespace>())
        }
        runRegularRefresh(project, dataSource, model, elements)
      }
    }
  }
  else if (!ctx.fromDatabaseTree()) {
    val editorObject = ctx.editorObject
    if (editorObject != null) {
      val model = editorObject.model
      if (model != null) {
        // Without a schema the object goes through runRegularRefresh, and error() throws
        // IllegalStateException if the model has no data source; with a schema a single-element
        // task is built by refreshThisObject.
        if (editorObject.schema == null) {
          val registry = BasicModelRegistry.instance()
          val dataSource = registry.getDataSource(model) ?: error("Cannot refresh object $editorObject: no data source")
          runRegularRefresh(project, dataSource, model, setOf(editorObject))
        } else {
          refreshThisObject(project, model, editorObject)
        }
      }
    }
    else {
      logger.warn("Cannot run refresh because unknown what to refresh.")
    }
  }
  else {
    logger.warn("Cannot run refresh because unknown what to refresh and what is the source of the action.")
  }
}

/**
 * Maps a tree node to the model element that stands for it: host families and host nodes give
 * their host, and a data source node gives its model root.
 */
private fun adjustNodeToElement(node: BasicNode): BasicElement? {
  return when (node) {
    is BasicElement -> node
    is HostFamily<*> -> node.host
    is DvHostNode -> node.host
    is DataSourceNode -> node.modelRoot as BasicElement
    else -> null
  }
}

/**
 * Same as refreshCheck but disabled when the selection spans more than one data source.
 */
fun diagnosticRefreshCheck(ctx: DataContext): ActionStatus {
  return refreshCheck(ctx, requireSingleDataSource = true)
}

/**
 * Collects one data source, its model and the elements to refresh, then runs the regular refresh
 * inside a diagnostic operation.
 */
fun diagnosticRefreshPerform(project: Project, ctx: DataContext, @Nls progressTemplateText: String?) {
  var dataSource: RawDataSource? = null
  var model: BasicModel? = null
  var elementsToRefresh: Collection<BasicElement> = emptySet()
  val fromTree = ctx.fromDatabaseTree()
  if (fromTree) {
    val selectionRelatedSingleDataSource = ctx.selectionRelatedSingleDataSource
    if (selectionRelatedSingleDataSource == null) {
      logger.warn("Diagnostic Refresh: no single related data source")
      return
    }
    val dsn = selectionRelatedSingleDataSource
    dataSource = dsn.dataSource
    model = dsn.model
    // Only selected elements of that data source's model are kept, compared by identity.
    elementsToRefresh = ctx.selectedElements.filter { it.model === model }.toList()
  }
  else {
    val editorObject = ctx.editorObject
    // When the editor object or its model is null, dataSource stays null and the check below logs
    // and returns.
    model = editorObject?.model
    if (editorObject != null && model != null) {
      val modelRegistry = BasicModelRegistry.instance()
      val ds = modelRegistry.getDataSource(model)
      if (ds == null) {
        logger.warn("Diagnostic Refresh: cannot get the data source of the editor object")
        return
      }
      dataSource = ds
      elementsToRefresh = listOf(editorObject)
    }
  }
  if (dataSource == null) {
    logger.warn("Diagnostic Refresh: cannot find a data source")
    return
  }
  if (model == null) {
    logger.warn("Diagnostic Refresh: cannot obtain a model (when the data source is: $dataSource)")
    return
  }
  val uniqueId = dataSource.uniqueId
  // The diagnostic operation is keyed by the data source's uniqueId.
  DiagnosticRefresh.performDiagnosticRefreshOperation(project, uniqueId, progressTemplateText) {
    runRegularRefresh(project, dataSource, model, elementsToRefresh)
  }
}

// Adds to the introspection scope those namespaces that it doesn't cover yet.
fun extendIntrospectionScopeIfNeeded(dataSource: LocalDataSource, namespaces: Collection<BasicNamespace>) {
  // Leaves the data source untouched when there are no namespaces.
  if (namespaces.isEmpty()) return

  val oldScope = dataSource.getIntrospectionScope()
  val entriesToAdd = namespaces
    .asJBIterable()
    .filter { ns -> !oldScope.contains(ns) }
    .map { ns -> TreePatternUtils.create(ObjectPaths.of(ns as DasObject)) }
  // If the old scope already matches every namespace, nothing is written back, e.g. scope covering
  // A with namespaces [A, B] adds only B's pattern.
  if (entriesToAdd.isEmpty()) return

  // The old scope goes first, followed by one path pattern per uncovered namespace, and all are
  // merged into a single union pattern.
  val newScopePatterns = JBIterable.of(oldScope).append(entriesToAdd).toArray(arrayOf<TreePattern>())
  val pattern = TreePatternUtils.union(*newScopePatterns)
  dataSource.introspectionScope = pattern
}

/**
 * Delegates the match to DataSourceSchemaMapping.matches with the namespace as a DasObject.
 */
fun TreePattern.contains(namespace: BasicNamespace): Boolean {
  return DataSourceSchemaMapping.matches(this, namespace as DasObject)
}

/**
 * Takes the model from the data source itself and delegates to the four-argument overload.
 */
fun runRegularRefresh(project: Project, dataSource: RawDataSource, elementsToRefresh: Collection<BasicElement>): AsyncTask<SyncQueue.SyncResult>? {
  val model = dataSource.model
  return runRegularRefresh(project, dataSource, model, elementsToRefresh)
}

fun runRegularRefresh(project: Project,
                      dataSource: RawDataSource,
                      model: DasModel,
                      elementsToRefresh: Collection<BasicElement>): AsyncTask<SyncQueue.SyncResult>? {
  // Local data source with a BasicModel refreshes the given elements, and a local one with an
  // empty metamodel runs an initial general introspection; any other model class logs a warning
  // and returns null. A SqlDataSource ignores the elements and gets a sync attempt, and other
  // kinds return null without a log.
  return when {
    dataSource is LocalDataSource -> when {
      model is BasicModel -> runRegularRefreshForLocalDataSourceWithModel(project, dataSource, model, elementsToRefresh.asSequence())
      model.metaModel == MetaModel.EMPTY -> runInitialForLocalDataSourceWithEmptyModel(project, dataSource)
      else -> logFailed("Unknown how to refresh a LocalDataSource with a model of class ${model.javaClass.name}")
    }
    dataSource is SqlDataSource -> DataSourceSyncManager.getInstance().tryPerformAsync(dataSource, true, true)
    else -> null
  }
}

/**
 * Refreshes the whole data source; the local branch runs a general introspection task without
 * notifying SynchronizeHandler extensions.
 */
fun runDataSourceGeneralRefresh(project: Project, dataSource: RawDataSource): AsyncTask<SyncQueue.SyncResult>? = when {
  dataSource is LocalDataSource -> runGeneralForLocalDataSource(project, dataSource)
  dataSource is SqlDataSource -> DataSourceSyncManager.getInstance().tryPerformAsync(dataSource, true, true)
  else -> null
}

/**
 * Calls beforeSynchronize on each registered SynchronizeHandler; an exception from one is logged
 * and the loop goes on with the next.
 */
private fun performPluginsExtensionOperations(project: Project, dataSource: LocalDataSource) {
  for (extension in SynchronizeHandler.EP_NAME.getExtensions()) {
    try {
      extension.beforeSynchronize(project, dataSource)
    }
    catch (e: Exception) {
      // Indents continuation lines of the message, e.g. "a\r\nb" becomes "a\n\tb".
      val exceptionMessage = e.message?.replace("\\r?\\n".toRegex(), "\n\t")
      val message = "Extension error while refreshing data source: ${dataSource}\nException class: ${e.javaClass}\nMessage: ${exceptionMessage}"
      logger.error(message, e)
    }
  }
}

/**
 * Builds a general introspection task for the data source's uniqueId and runs it asynchronously.
 */
private fun runInitialForLocalDataSourceWithEmptyModel(project: Project, dataSource: LocalDataSource): AsyncTask<SyncQueue.SyncResult>? {
  val uniqueId = dataSource.uniqueId
  val task = IntrospectionTasks.prepareGeneralTask(uniqueId)
  return RunIntrospection.runAsyncIntrospection(project, dataSource, task)
}

/**
 * Same steps as the empty-model initial introspection: a general task for the uniqueId, run
 * asynchronously.
 */
private fun runGeneralForLocalDataSource(project: Project, dataSource: LocalDataSource): AsyncTask<SyncQueue.SyncResult>? {
  val uniqueId = dataSource.uniqueId
  val task = IntrospectionTasks.prepareGeneralTask(uniqueId)
  return RunIntrospection.runAsyncIntrospection(project, dataSource, task)
}

private fun runRegularRefreshForLocalDataSourceWithModel(
  project: Project,
  dataSource: LocalDataSource,
  model: BasicModel,
  elementsToRefresh: Sequence<BasicElement>
): AsyncTask<SyncQueue.SyncResult>? {
  // If the root is among the elements, the whole model is refreshed and the other elements get no
  // separate tasks, e.g. [root, table] gives one general task.
  val root = model.root
  if (elementsToRefresh.contains(root)) {
    return refreshWholeModelAutomatically(project, dataSource, model)
  }
  else {
    return refreshGivenElementsAutomatically(project, dataSource, elementsToRefresh)
  }
}

/**
 * Refreshes the given elements of a local data source's model, and throws when the data source has
 * no BasicModel.
 */
fun refreshToComplete(
  project: Project,
  dataSource: LocalDataSource,
  elementsToRefresh: Collection<BasicElement>
): AsyncTask<SyncQueue.SyncResult> {
  val model: BasicModel = DataSourceFun.getBasicModel(dataSource) ?: error("Cannot refresh to complete: the given data source has no model")
  // Any element whose model is not equal to the data source's model fails the require, e.g. two
  // foreign elements out of five give "2 of total 5".
  val alienElements = elementsToRefresh.count { it.model != model }
  require(alienElements <= 0) { "Cannot refresh to complete: $alienElements of total ${elementsToRefresh.size} don't belong to the given model" }
  return refreshGivenElementsAutomatically(project, dataSource, elementsToRefresh.asSequence())
}

/**
 * Notifies extensions first, then runs a general introspection task for the data source.
 */
private fun refreshWholeModelAutomatically(project: Project, dataSource: LocalDataSource, model: BasicModel): AsyncTask<SyncQueue.SyncResult>? {
  performPluginsExtensionOperations(project, dataSource)
  val uniqueId = dataSource.uniqueId
  val task = IntrospectionTasks.prepareGeneralTask(uniqueId)
  return RunIntrospection.runAsyncIntrospection(project, dataSource, task)
}

/**
 * The element tasks are prepared before the extensions are notified, and run after that.
 */
private fun refreshGivenElementsAutomatically(project: Project, dataSource: LocalDataSource, elementsToRefresh: Sequence<BasicElement>): AsyncTask<SyncQueue.SyncResult> {
  val uniqueId = dataSource.uniqueId
  val tasks = IntrospectionTasks.prepareManyElementsRefreshTasks(uniqueId, elementsToRefresh)
  performPluginsExtensionOperations(project, dataSource)
  return RunIntrospection.runAsyncIntrospection(project, dataSource, tasks)
}

/**
 * Refreshes one element with a single-element task; non-local data sources log a warning and give
 * null, and no extensions are notified.
 */
private fun refreshThisObject(project: Project, model: BasicModel, objectToRefresh: BasicElement): AsyncTask<SyncQueue.SyncResult>? {
  val basicModelRegistry = BasicModelRegistry.instance()
  val dataSource = basicModelRegistry.getDataSource(model)
                   ?: return logFailed("Cannot refresh this object: no data source for model $model")
  val ds = dataSource as? LocalDataSource
           ?: return logFailed("Cannot refresh this object: the data source class is ${dataSource.javaClass.simpleName}")

  val uniqueId = dataSource.uniqueId
  // An element kind with no matching task throws IllegalArgumentException instead of returning
  // null.
  val introspectionTask = IntrospectionTasks.prepareOneElementRefreshTask(uniqueId, objectToRefresh)
                          ?: throw IllegalArgumentException("Unknown how to refresh this element: $objectToRefresh " +
                                                            "(of class ${objectToRefresh.javaClass.name})")
  return RunIntrospection.runAsyncIntrospection(project, ds, introspectionTask)
}

/**
 * Elements without a model are dropped, the rest are grouped by model, and the task returned for
 * each model is discarded.
 */
@ApiStatus.Experimental
fun refreshSpecificFragments(project: Project, elementsToRefresh: Iterable<BasicElement>) {
  val elementsGroupedByModel: Map<BasicModel, List<BasicElement>> = elementsToRefresh.asSequence()
    .filter { it.model != null }
    .groupBy { it.model!! }
  for ((model, elements) in elementsGroupedByModel) {
    refreshSpecificFragments(project, model, elements)
  }
}

/**
 * Refreshes only the given elements, after checking that the local data source supports fragment
 * introspection; the warning records the dbms and whether the JDBC introspector is used.
 */
@ApiStatus.Experimental
fun refreshSpecificFragments(project: Project,
                             model: BasicModel,
                             elementsToRefresh: Collection<BasicElement>): AsyncTask<SyncQueue.SyncResult>? {
  val basicModelRegistry = BasicModelRegistry.instance()
  val dataSource = basicModelRegistry.getDataSource(model)
                   ?: return logFailed("Cannot refresh fragments: no data source for model $model")
  val ds = dataSource as? LocalDataSource
           ?: return logFailed("Cannot refresh fragments: the data source class is ${dataSource.javaClass.simpleName}")
  if (!DBIntrospectorFeatures.supportsFragmentIntrospection(ds)) {
    return logFailed("This data source doesn't support fragment introspection: rdbms is ${ds.dbms}, use jdbc is ${ds.useJdbcIntrospector()}")
  }

  val uniqueId = dataSource.uniqueId
  val introspectionTasks = IntrospectionTasks.prepareManyElementsRefreshTasks(uniqueId, elementsToRefresh.asSequence())
  return RunIntrospection.runAsyncIntrospection(project, ds, introspectionTasks)
}



/**
 * Refreshes database PSI elements: a data source node triggers a general refresh of it, otherwise
 * the model elements get a regular refresh.
 */
@ApiStatus.Internal
fun runDbElementsRefresh(project: Project, selection: JBIterable<DbElement?>?): AsyncTask<SyncQueue.SyncResult>? {
  if (selection == null || selection.isEmpty()) return null

  val wrappingService = project.getService(DatabaseNodeWrappingService::class.java)
  // Each element is cast to PsiElement and unwrapped to its tree node, and elements that unwrap to
  // null are dropped.
  val selectedNodes = selection.filterMap { element: DbElement? -> wrappingService.unwrap(element as PsiElement) }

  // Data source nodes take precedence over element nodes; single() gives null unless there is
  // exactly one, which logs and returns null.
  val selectedDataSources = selectedNodes.filter(DataSourceNode::class.java)
  if (selectedDataSources.isNotEmpty()) {
    val theDSN = selectedDataSources.single()
                 ?: return logFailed("We cannot refresh elements from different models at the same time!")
    return runDataSourceGeneralRefresh(project, theDSN.dataSource)
  }

  val selectedElements = selectedNodes.filter(BasicElement::class.java)
  if (selectedElements.isEmpty()) return null

  // The distinct models of the elements must reduce to exactly one, or the refresh is refused with
  // a warning.
  val model = selectedElements.filterMap(BasicElement::getModel).unique().single()
              ?: return logFailed("We cannot refresh elements from different models at the same time!")

  val modelRegistry = BasicModelRegistry.instance()
  // A model with no registered data source returns null without a log.
  val dataSource = modelRegistry.getDataSource(model) ?: return null
  return runRegularRefresh(project, dataSource, model, selectedElements.toList())
}

/**
 * Forgets the contents of the selected schemas and databases, one background task per model, then
 * collapses their tree nodes.
 */
fun forgetSchemas(project: Project, ctx: DataContext) {
  // Only namespaces with a model count, roots are excluded, and the rest are grouped by model.
  val namespaceGroups = ctx.selectedElements
    .filter(BasicNamespace::class.java)
    .filter { it.model != null && it !is BasicRoot }
    .groupBy { it.model!! }
  if (namespaceGroups.isEmpty()) return

  val taskText = DatabaseBundle.message("action.DatabaseView.ForgetSchemaAction.taskText")
  val application = ApplicationManagerEx.getApplication()
  for ((model, namespaces) in namespaceGroups) {
    // The false argument makes each background task non-cancellable.
    val bgTask = object : Task.Backgroundable(project, taskText, false) {
      override fun run(indicator: ProgressIndicator) {
        // The forgetting goes through DbImplUtilCore.performSrcOperation for that model with the
        // default modality state.
        DbImplUtilCore.performSrcOperation(null, model, ModalityState.defaultModalityState(), false) {
          forgetSchemasInOneModel(model, namespaces)
        }
        // Collapsing is queued on the UI thread through invokeLater once the operation call has
        // returned.
        application.invokeLater {
          DatabaseView.collapseNodes(project, namespaces)
        }
      }
    }
    bgTask.queue()
  }
}


/**
 * Only a BasicModModel is changed, inside one modify call on its root; a database forgets all its
 * schemas, a schema forgets itself, and other namespace kinds are left as they are.
 */
private fun forgetSchemasInOneModel(model: BasicModel, namespaces: Collection<BasicNamespace>) {
  if (model is BasicModModel) {
    model.modify(BasicModRoot::class.java, object : ModelModifier {
      override fun perform(root: BasicModRoot) {
        for (namespace in namespaces) {
          // Runs only with JVM assertions enabled, checking that each namespace belongs to the
          // model being modified.
          assert(namespace.model === model)
          when (namespace) {
            is BasicModDatabase -> {
              for (schema in namespace.allSchemasInDatabase) {
                schema.forgetStuff()
              }
            }
            is BasicModSchema -> namespace.forgetStuff()
          }
        }
      }
    })
  }
}

/**
 * Forgets each selected data source's model and, when refresh is true, refreshes it; data source
 * kinds other than SQL and local are skipped, and the storage is used only for local ones.
 */
fun forgetModelAndRefresh(project: Project, ctx: DataContext, refresh: Boolean) {
  val storage = DataSourceStorage.getProjectStorage(project)
  val dss = ctx.selectedDataSources
  for (ds in dss) {
    when (ds) {
      is SqlDataSource -> doForgetModelAndRefreshForDataSource(project, ds, refresh)
      is LocalDataSource -> doForgetModelAndRefreshForDataSource(project, storage!!, ds, refresh)
    }
  }
}

/**
 * With refresh the progress title names the data source, and without it a generic forget title is
 * used; the work runs under a background indicator when one is needed.
 */
private fun doForgetModelAndRefreshForDataSource(project: Project, storage: DataSourceStorage, localDataSource: LocalDataSource, refresh: Boolean) {
  val progressTitle = if (refresh) DatabaseBundle.message("action.DatabaseView.ForceRefreshAction.progress", localDataSource.getName())
  else DatabaseBundle.message("action.DatabaseView.ForgetModelAction.progress")
  val frame = AsyncTask.frame(progressTitle)
  AsyncTask.withBgIndicatorIfNeeded(frame, project, null).computeAsync { asyncForgetModelAndRefreshForDataSource(project, storage, localDataSource, refresh) }
}

private fun asyncForgetModelAndRefreshForDataSource(project: Project, storage: DataSourceStorage,
                                                    localDataSource: LocalDataSource, refresh: Boolean): AsyncTask<SyncQueue.SyncResult?> {
  // Stops synchronization first, then clears the model on the pool executor, then updates the
  // storage on the UI thread.
  val stage = DataSourceSyncManager.getInstance()
    .stopSynchronization(localDataSource)
    .whenComplete(AsyncUtil.getPoolExecutor()) { localDataSource.clearModel() }
    .whenComplete(AsyncUtil.getEdtExecutor()) { storage.updateDataSource(localDataSource) }
  // Without refresh the caller gets the stage that ends after the storage update.
  if (!refresh) return stage

  // Chains a general refresh after the forget stage, and a null refresh result becomes a completed
  // null task so the chain still finishes.
  return stage.applyAsync(null) { synchronizationResult -> runDataSourceGeneralRefresh(project, localDataSource)?.apply(null) { it } ?: AsyncTask.completed(null) }
}

/**
 * Same as the local variant, but for a SqlDataSource and without a storage argument.
 */
private fun doForgetModelAndRefreshForDataSource(project: Project, sqlDataSource: SqlDataSource, refresh: Boolean) {
  val progressTitle = if (refresh) DatabaseBundle.message("action.DatabaseView.ForceRefreshAction.progress", sqlDataSource.getName())
  else DatabaseBundle.message("action.DatabaseView.ForgetModelAction.progress")
  val frame = AsyncTask.frame(progressTitle)
  AsyncTask.withBgIndicatorIfNeeded(frame, project, null).computeAsync { asyncForgetModelAndRefreshForDataSource(project, sqlDataSource, refresh) }
}

private fun asyncForgetModelAndRefreshForDataSource(project: Project,
                                                    sqlDataSource: SqlDataSource,
                                                    refresh: Boolean): AsyncTask<SyncQueue.SyncResult?> {
  // Stops synchronization and then clears the model on the pool executor; no storage update
  // follows for a SQL data source.
  val stage = DataSourceSyncManager.getInstance()
    .stopSynchronization(sqlDataSource)
    .whenComplete(AsyncUtil.getPoolExecutor()) { sqlDataSource.clearModel() }
  if (!refresh) return stage

  // Chains a general refresh after the forget stage, turning a null result into a completed null
  // task.
  return stage.applyAsync(null) { synchronizationResult -> runDataSourceGeneralRefresh(project, sqlDataSource)?.apply(null) { it } ?: AsyncTask.completed(null) }
}


/**
 * Logs a warning and always returns null; the Nothing? type lets callers write "?: return
 * logFailed(...)" in any function with a nullable result.
 */
private fun logFailed(message: String): Nothing? {
  logger.warn(message)
  return null
}
