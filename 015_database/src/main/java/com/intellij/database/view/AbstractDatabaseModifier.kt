/*
 * Collects refresh work while a subclass's executor runs modification statements on a data source,
 * then turns that work into one manual introspection that updates the model. Refresh work can be
 * introspection tasks, elements, object paths or namespaces being dropped. Callers register this
 * work through the include methods and setElementToFocus, then call runStatements. runStatements
 * can first abort if the elements are outdated, runs the executor under a progress reporter, shows
 * collected errors on the EDT, syncs, and only then rethrows a failure. The pending lists are
 * mutable per-instance state that prepareIntrospectionContext empties, so a second sync on the
 * same instance starts from an empty set unless more work is included.
 */
package com.intellij.database.view

import com.intellij.database.DbScopeProvider
import com.intellij.database.console.session.DatabaseSessionManager
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.dataSource.SyncQueue
import com.intellij.database.dataSource.connection.DatabaseDepartment
import com.intellij.database.diagnostic.DiagnosticMonitor
import com.intellij.database.introspection.DBIntrospectorFactory
import com.intellij.database.introspection.IntrospectionTask
import com.intellij.database.introspection.IntrospectionTasks
import com.intellij.database.model.basic.BasicDatabase
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicNamespace
import com.intellij.database.model.basic.BasicSchema
import com.intellij.database.psi.DbElement
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.DasUtil
import com.intellij.database.util.DataSourceUtil
import com.intellij.database.util.DbImplUtilCore
import com.intellij.database.util.DbSqlUtilCore
import com.intellij.database.util.ErrorHandler
import com.intellij.database.util.IntrospectionScopeUpdater
import com.intellij.database.util.LoaderContext
import com.intellij.database.util.ObjectPath
import com.intellij.database.util.SearchPath
import com.intellij.database.util.hasExistingReporter
import com.intellij.database.util.performManualIntrospection
import com.intellij.database.util.withAdaptedIndicator
import com.intellij.openapi.application.EDT
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.command.undo.UnexpectedUndoException
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.PsiNavigateUtil
import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs modification statements on a data source and refreshes the affected model elements afterwards.
 */
abstract class AbstractDatabaseModifier protected constructor(
  val project: Project,
  val dataSource: LocalDataSource,
  val searchPath: SearchPath?,
  val department: DatabaseDepartment,
  val title: String
) {
  /**
   * Helpers here use no instance state; notifyImpossibilityOnUndo is called with only a project.
   */
  companion object {
    /**
     * Focuses the parent instead of the object itself when the parent is a data table
     */
    private fun getObjectToFocus(path: ObjectPath?): ObjectPath? {
      if (path == null) return null
      val pKind = path.parent?.kind
      // For example, a path whose parent kind counts as a data table in DbImplUtilCore resolves to
      // that parent, so navigation lands on the table rather than its child.
      return if (DbImplUtilCore.isDataTable(pKind)) path.parent else path
    }

    fun notifyImpossibilityOnUndo(project: Project) {
      // Registers a global undoable action whose undo throws, so an undo attempt after a database
      // change surfaces that message instead of silently doing nothing; redo is a no-op and no
      // documents are affected.
      UndoManager.getInstance(project).undoableActionPerformed(object : UndoableAction {
        override fun undo() {
          throw UnexpectedUndoException("Database changes cannot be undone")
        }

        override fun redo() = Unit

        override fun getAffectedDocuments(): Array<DocumentReference>? = null

        override fun isGlobal(): Boolean = true
      })
    }
  }

  private val myTitle: String get() = title

  private val mySearchPath: SearchPath? get() = searchPath

  /**
   * Errors that occur during [runStatements]
   */
  val errorHandler = ErrorHandler()

  /**
   * Set only when runStatements finds outdated elements, just before it throws
   * CancellationException, so callers can tell this cancellation apart from an execution failure
   * via isAbortedByUser.
   */
  private var myAbortedByUser: Boolean = false

  /**
   * This list and the three below are read by haveElementsToSync and emptied by
   * prepareIntrospectionContext when a sync builds its loader context.
   */
  private val myTasksToPerform = ArrayList<IntrospectionTask>(0)

  private val myElementsToRefresh = ArrayList<BasicElement>(0)

  private val myPathsToRefresh = ArrayList<ObjectPath>(0)

  private val myNamespacesToDrop = ArrayList<BasicNamespace>(0)

  /**
   * Scope changes gathered here are merged into the loader context of the next sync.
   */
  val scopeUpdater: IntrospectionScopeUpdater = IntrospectionScopeUpdater()

  /**
   * Path navigated to after a sync, adjusted by getObjectToFocus; null means no navigation.
   */
  private var myElementToFocus: ObjectPath? = null

  val isAbortedByUser: Boolean get() = myAbortedByUser

  fun include(task: IntrospectionTask?) {
    if (task != null) {
      myTasksToPerform.add(task)
    }
  }

  fun include(element: BasicElement?) {
    if (element == null) return
    myElementsToRefresh.add(element)
    DiagnosticMonitor.record(dataSource.uniqueId, true, "AbstractDatabaseModifier: included element: $element")
  }

  fun include(elements: Collection<BasicElement>?) {
    // Null or empty input adds nothing and logs nothing; the message lambda is only built if the
    // monitor evaluates it.
    if (elements == null || elements.isEmpty()) return
    myElementsToRefresh.addAll(elements)
    DiagnosticMonitor.record(dataSource.uniqueId, true) { "AbstractDatabaseModifier: included elements: ${elements.joinToString()}" }
  }

  fun include(path: ObjectPath?) {
    if (path == null) return
    myPathsToRefresh.add(path)
    DiagnosticMonitor.record(dataSource.uniqueId, true, "AbstractDatabaseModifier: included path: $path")
  }

  fun includeToDrop(element: BasicNamespace?) {
    if (element == null) return
    myNamespacesToDrop.add(element)
    DiagnosticMonitor.record(dataSource.uniqueId, true, "AbstractDatabaseModifier: included namespace to drop: $element")
  }

  fun setElementToFocus(elementToFocus: ObjectPath?) {
    myElementToFocus = elementToFocus
  }

  /**
   * Checks whether any of the given elements (that support the check) is outdated
   *
   * @return true, if any checked element is outdated
   */
  protected open suspend fun checkOutdated(toCheck: Iterable<BasicElement>): Boolean {
    // Walks from the given roots, descending into children except below namespaces, and keeps only
    // elements whose outdated check the introspector supports for this dbms and JDBC-introspector
    // setting.
    val objects = DasUtil.dasTraverser().withRoots(toCheck).expand { it !is BasicNamespace }.filter(
      BasicElement::class.java).filter {
      DBIntrospectorFactory.isOutdatedCheckSupported(
        dataSource.dbms, dataSource.useJdbcIntrospector(), it)
    }.toList()
    if (objects.isEmpty()) return false
    // Fast path: an element already flagged outdated answers without running the check
    // introspection.
    if (objects.any { it.isOutdated }) return true
    val tasks = IntrospectionTasks.prepareCheckOutdatedTasks(dataSource.uniqueId, objects)
    performManualIntrospection(LoaderContext.selectTasks(project, dataSource, tasks))
    // recheck once the check introspection is performed
    return objects.any { it.isOutdated }
  }

  /**
   * Whether [checkOutdated] should be run on the elements to refresh before the statements are executed
   */
  protected open fun checkOutdated(): Boolean {
    return dataSource.shouldCheckOutdated()
  }

  /**
   * @param nonModalSync true runs [runSync] in background after the statements
   */
  suspend fun runStatements(nonModalSync: Boolean): Boolean? {
    if (checkOutdated()) {
      // The check runs on the elements to refresh before any statement is sent, so an outdated
      // model stops execution entirely.
      val outdated = checkOutdated(myElementsToRefresh)
      withContext(Dispatchers.EDT) {
        if (outdated) {
          myAbortedByUser = true
          throw CancellationException()
        }
      }
    }
    return runStatementsWithProgress(nonModalSync)
  }

  protected suspend fun runStatementsWithProgress(nonModalSync: Boolean): Boolean? {
    // An existing reporter in the coroutine context is reused so no nested progress is shown.
    if (coroutineContext.hasExistingReporter()) {
      // we are happy, no need to show another progress
      return runStatementsInner(nonModalSync)
    }
    return withBackgroundProgress(project, myTitle) {
      runStatementsInner(nonModalSync)
    }
  }

  /**
   * Schedules the requests on a session facade
   * Runs [runSync] after
   *
   * @return result of [QueryExecutor.execute]
   */
  protected suspend fun runStatementsInner(nonModalSync: Boolean): Boolean? {
    // The facade carries this modifier's errorHandler, so errors raised during execution are
    // collected there rather than thrown.
    val facade = DatabaseSessionManager.getFacade(project, dataSource, null, mySearchPath, false, errorHandler, department)
    var throwable: Throwable?
    var result: Boolean?

    try {
      result = scheduleRequests(facade)
      throwable = null
    }
    catch (t: Throwable) {
      t.printStackTrace()
      result = null
      throwable = CancellationException()
    }

    // Order matters: errors are shown first, then the model is synced even after a failure, then
    // the run is cancelled.
    if (errorHandler.summary.isNotEmpty()) {
      withContext(Dispatchers.EDT) {
        showError(project, errorHandler)
      }
    }
    if (haveElementsToSync()) {
      runSync(nonModalSync)
    }

    // Errors recorded in the handler cancel the run even when scheduleRequests returned normally.
    if (errorHandler.hasErrors()) {
      throw CancellationException()
    }

    if (throwable != null) {
      throw throwable
    }
    return result
  }

  /**
   * @param nonModalSync true launches the sync-introspection in background instead of waiting for it
   */
  protected open suspend fun runSync(nonModalSync: Boolean) {
    if (nonModalSync) { // full async
      launchBackgroundSync()
    } else {
      runSync()
    }
  }

  protected open fun showError(project: Project, handler: ErrorHandler) {
    // Shows the handler's summary and fixes as a notification.
    DataSourceUtil.showNotification(project, "", handler.summary, true, handler.fixes)
  }

  suspend fun scheduleRequests(facade: DatabaseSessionManager.Facade): Boolean? {
    // withAdaptedIndicator supplies a ProgressIndicator to the executor, whose result is returned
    // unchanged.
    return withAdaptedIndicator { indicator ->
      getExecutor().execute(indicator, facade, errorHandler)
    }
  }

  /**
   * Fully delegates introspection to a background coroutine
   */
  private fun launchBackgroundSync() {
    // The caller returns without waiting; the sync runs in the DbScopeProvider scope.
    service<DbScopeProvider>().launchWithModality {
      runSync()
    }
  }

  /**
   * Always schedules an EDT update - *even on failure*
   *
   * @return [SyncQueue.SyncResult], or null if the introspection failed
   */
  open suspend fun runSync(): SyncQueue.SyncResult? {
    // Preparing the context empties the pending lists before introspection starts.
    val loaderContext = prepareIntrospectionContext()
    // A failed introspection is turned into a null result instead of propagating, so the
    // navigation below still happens.
    val r = runCatching { performManualIntrospection(loaderContext) }
    withContext(Dispatchers.EDT) {
      val element = getElementToSelectInDatabaseView()
      if (element != null) {
        PsiNavigateUtil.navigate(element)
      }
    }
    return r.getOrNull()
  }

  private fun haveElementsToSync(): Boolean {
    // True when any of the four pending lists holds something.
    return !(myTasksToPerform.isEmpty() &&
             myElementsToRefresh.isEmpty() &&
             myPathsToRefresh.isEmpty() &&
             myNamespacesToDrop.isEmpty())
  }

  protected open fun getElementToSelectInDatabaseView(): DbElement? {
    val info = getObjectToFocus(myElementToFocus) ?: return null
    // No focus path, or no DbDataSource for this data source, means nothing to select.
    val dbDataSource = DbSqlUtilCore.getDbDataSource(project, dataSource) ?: return null
    return DbSqlUtilCore.findElement(dbDataSource, info)
  }

  /**
   * Collects all pending tasks into a loader context and clears them
   */
  private fun prepareIntrospectionContext(): LoaderContext {
    val tasks = ArrayList<IntrospectionTask>()
    if (!myTasksToPerform.isEmpty()) {
      tasks.addAll(myTasksToPerform)
      myTasksToPerform.clear()
    }
    if (!myElementsToRefresh.isEmpty()) {
      // Included elements become refresh tasks; paths below become refresh tasks the same way.
      tasks.addAll(IntrospectionTasks.prepareManyElementsRefreshTasks(dataSource.uniqueId, myElementsToRefresh.asSequence()))
      myElementsToRefresh.clear()
    }
    if (!myPathsToRefresh.isEmpty()) {
      tasks.addAll(IntrospectionTasks.prepareManyObjectPathsRefreshTasks(dataSource.uniqueId, myPathsToRefresh))
      myPathsToRefresh.clear()
    }
    if (!myNamespacesToDrop.isEmpty()) {
      // For dropped namespaces, schemas that share one database trigger a list-schemas task for
      // that database; otherwise a brief task is used.
      val commonDatabase = commonDatabaseOf(myNamespacesToDrop)
      val task = if (commonDatabase != null) {
        IntrospectionTasks.prepareListSchemasTask(dataSource.uniqueId, commonDatabase)
      }
      else {
        IntrospectionTasks.prepareBriefTask(dataSource.uniqueId)
      }
      tasks.add(task)
      myNamespacesToDrop.clear()
    }
    // merge the collected scope changes into the context
    val context = LoaderContext.selectTasks(project, dataSource, tasks)
    // Merges the modifier's collected scope changes into the new context before it is returned.
    context.scopeUpdater.merge(scopeUpdater)
    return context
  }

  private fun commonDatabaseOf(namespaces: Collection<BasicNamespace>): BasicDatabase? {
    // The set removes duplicates, and singleOrNull yields a database only when exactly one
    // distinct value remains. Two schemas of database A give A. Schemas of A and B give null. A
    // namespace that is not a schema maps to null and counts as a separate value, so mixing it
    // with schemas of A also gives null.
    return namespaces.mapTo(LinkedHashSet()) { (it as? BasicSchema)?.database }.singleOrNull()
  }

  /**
   * Subclasses supply the executor that actually sends the statements through the facade.
   */
  protected abstract fun getExecutor(): QueryExecutor

  /**
   * Implementations receive the progress indicator, session facade and error handler; their
   * Boolean result is what runStatements returns on success.
   */
  interface QueryExecutor {
    /**
     * @return result of the executed requests
     */
    suspend fun execute(indicator: ProgressIndicator, facade: DatabaseSessionManager.Facade, errorHandler: ErrorHandler): Boolean?
  }
}
