/*
 * Runs a metadata refresh while capturing every audit log record of one data source into rotating
 * files in a fresh temp directory, then announces and reveals the result. performDiagnosticRefresh
 * narrows the selection to one data source and passes diagnosticRefresh as the operation to
 * performDiagnosticRefreshOperation. That method builds a file handler, attaches it to the global
 * audit service and raises the root level, all tied to one disposable, and only then starts the
 * operation. When the returned task finishes, on the EDT, the disposable is released and
 * onLogReady posts a notification and opens the log.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.database.ConnDatabaseNotifications
import com.intellij.database.DatabaseBundle
import com.intellij.database.actions.DiagnosticRefreshAction
import com.intellij.database.actions.runDataSourceGeneralRefresh
import com.intellij.database.actions.runDbElementsRefresh
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.dataSource.DataSourceSyncManager
import com.intellij.database.dataSource.connection.audit.DatabaseGlobalAuditService
import com.intellij.database.dataSource.connection.audit.DatabaseGlobalAuditService.DatabaseLogBlockRecord
import com.intellij.database.dataSource.connection.audit.DatabaseGlobalAuditService.DatabaseLogRecord
import com.intellij.database.psi.DbDataSource
import com.intellij.database.psi.DbElement
import com.intellij.database.util.AsyncTask
import com.intellij.database.util.AsyncUtil
import com.intellij.database.util.DbImplUtil
import com.intellij.database.util.common.CollectionFun
import com.intellij.ide.actions.RevealFileAction
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.HtmlChunk
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.sql.database.SqlDataSource
import com.intellij.sql.psi.SqlFile
import com.intellij.util.FileContentUtilCore
import com.intellij.util.containers.JBIterable
import com.intellij.util.containers.asJBIterable
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.logging.FileHandler
import java.util.logging.Filter
import java.util.logging.LogRecord
import javax.swing.event.HyperlinkEvent
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.Nls

object DiagnosticRefresh {
  /**
   * Logs under DiagnosticRefreshAction's category rather than this object's.
   */
  private val LOG = Logger.getInstance(DiagnosticRefreshAction::class.java)

  private const val DiagnosticLogDirPrefix = "introspection"
  /**
   * FileHandler pattern: %u is a number that keeps concurrent handlers apart, %g the rotation
   * generation, e.g. introspector.0.0.log, introspector.0.1.log.
   */
  private const val DiagnosticLogFileNameTemplate = "introspector.%u.%g.log"

  @JvmStatic
  @ApiStatus.Internal
  fun performDiagnosticRefresh(project: Project?, selection: JBIterable<DbElement>, @Nls progressTemplateText: String?) {
    // Data source of the first selected element; an empty selection ends here with no refresh.
    val dataSource = selection.map { obj: DbElement -> obj.dataSource }.first() ?: return
    // Identity comparison keeps only elements of that very data source object; elements of other
    // data sources are dropped.
    val elementsToRefresh = selection.filter { e: DbElement -> e.dataSource === dataSource }.toSet()
    val uniqueId = dataSource.uniqueId
    performDiagnosticRefreshOperation(project, uniqueId, progressTemplateText) {
      diagnosticRefresh(dataSource, elementsToRefresh)
    }
  }

  @JvmStatic
  fun performDiagnosticRefreshOperation(
    project: Project?, dataSourceId: String,
    @Nls progressTemplateText: String?,
    asyncOperation: Function0<AsyncTask<*>?>,
  ) {
    val disposable = Disposer.newDisposable()
    try {
      val logDir = Files.createTempDirectory(DiagnosticLogDirPrefix)
      val logFilePath = logDir.toString() + File.separatorChar + DiagnosticLogFileNameTemplate
      // Not appending, rotating over at most 10 files of 2 * 1024 * 1024 = 2,097,152 bytes, so one
      // run keeps about 20 MiB of log.
      val handler = FileHandler(logFilePath, 2 * 1024 * 1024, 10, false)
      handler.level = java.util.logging.Level.ALL
      handler.formatter = DiagnosticFormatter
      // keep only records of this data source, skipping block records without blocks
      handler.filter = Filter { record: LogRecord? ->
        (record is DatabaseLogRecord
         && record.dataSourceId == dataSourceId
         && (record !is DatabaseLogBlockRecord || !record.blocks.isEmpty()))
      }
      // Capture is set up before the operation is invoked, so records from its first steps reach
      // the files.
      DatabaseGlobalAuditService.attach(handler, disposable)
      Disposer.register(disposable) { handler.close() }
      DatabaseGlobalAuditService.setRootLevel(java.util.logging.Level.ALL, disposable)
      // A null task means no refresh started, and no notification follows.
      val refreshAsyncTask = asyncOperation.invoke()
      // Runs after success or failure alike; the capture is released first so the handler is
      // closed before the files are opened.
      refreshAsyncTask?.whenComplete(AsyncUtil.getEdtExecutor()) { _: Any?, _: Throwable? ->
        Disposer.dispose(disposable)
        AsyncUtil.underProgress({ onLogReady(project, logDir, progressTemplateText) }, EmptyProgressIndicator())
      }
    }
    catch (th: Throwable) {
      // A failure in setup or in starting the operation is logged, and whatever was already
      // registered is released.
      LOG.error(th)
      Disposer.dispose(disposable)
    }
  }

  private fun onLogReady(
    project: Project?,
    logDir: Path,
    @Nls templateText: String?,
  ) {
    // Opens any one log file found, or the directory itself when no file was written.
    val existing = Files.list(logDir).use({ files -> files.findAny().orElse(logDir) })
    ConnDatabaseNotifications.DATABASE_VIEW_GROUP().createNotification(
      templateText ?: "",
      HtmlChunk.link("view", logDir.toString()).toString(),
      NotificationType.INFORMATION
    ).setListener { _: Notification, event: HyperlinkEvent ->
      if (event.eventType == HyperlinkEvent.EventType.ACTIVATED) {
        RevealFileAction.openFile(existing)
      }
    }.setDisplayId("DiagnosticRefreshAction.finished").notify(project)
    // The log is opened at once as well as through the notification link.
    RevealFileAction.openFile(existing)
  }


  /**
   * An SqlDataSource is rebuilt from its files; a selection holding anything besides the data
   * source itself refreshes just those elements; otherwise the whole raw data source is refreshed,
   * or null is returned when there is none. E.g. selecting two tables refreshes only them, while
   * selecting only the data source node takes the general path.
   */
  private fun diagnosticRefresh(dbDataSource: DbDataSource, elementsToRefresh: Set<DbElement>): AsyncTask<*>? {
    val sqlDs = DbImplUtil.getMaybeSqlDataSource(dbDataSource)
    if (sqlDs != null) {
      return diagnosticRefreshSqlDS(sqlDs, dbDataSource)
    }
    if (!elementsToRefresh.isEmpty() && !CollectionFun.containsOnly(elementsToRefresh, dbDataSource)) {
      val project = dbDataSource.getProject()
      return runDbElementsRefresh(project, elementsToRefresh.asJBIterable())
    }
    else {
      val rds = DataSourceFun.getRawDataSource(dbDataSource) ?: return null
      val project = dbDataSource.getProject()
      return runDataSourceGeneralRefresh(project, rds)
    }
  }

  private fun diagnosticRefreshSqlDS(sqlDs: SqlDataSource, dataSource: DbDataSource): AsyncTask<*> {
    @Nls val s = DatabaseBundle.message("progress.title.diagnostic.refresh", sqlDs.name)
    // The frame carries the progress title and is bound to a background indicator for the project
    // before its work is computed.
    val frame: AsyncTask.Frame = AsyncTask.frame(s)
    AsyncTask.withBgIndicator(frame, dataSource.getProject(), null, true)
    return frame.computeAsync(null) {
      rebuildDdlDataSource(dataSource.getProject(), sqlDs)
    }
  }

  private fun rebuildDdlDataSource(project: Project, sqlDs: SqlDataSource): AsyncTask<*> {
    // Reparse, VFS refresh and sync start all run inside one write action, whose result is the
    // sync task.
    return WriteAction.compute<AsyncTask<*>, RuntimeException> {
      val sqlFiles = sqlDs.getSqlFiles()
      val files = sqlFiles.map { obj: SqlFile -> obj.getViewProvider().getVirtualFile() }
      FileContentUtilCore.reparseFiles(files)
      // Synchronous, recursive refresh that reloads children of the reparsed files before the sync
      // starts.
      VfsUtil.markDirtyAndRefresh(false, true, true, *files.toTypedArray())
      DataSourceSyncManager.getInstance().tryPerformAsync(sqlDs, true, false)
    }
  }
}
