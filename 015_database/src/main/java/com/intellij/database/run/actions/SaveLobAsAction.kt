/*
 * Saves the value of the selected data grid cell to a local file the user picks. update offers the
 * action only for cells that look like large or binary values, and actionPerformed asks for a
 * target file, loads the cell through the shared loader and passes the row to saveObject.
 * saveObjectInner opens the file and picks a writer by the value's runtime type: byte arrays and
 * strings are written in one go, while remote CLOBs and BLOBs are copied in chunks of at most
 * BUFFER_SIZE, with progress updates and cancellation checks. On success a notification links to
 * the file and reports the count held in a Units value. On failure or cancellation an error
 * notification is shown and the exception is rethrown.
 */
package com.intellij.database.run.actions

import com.intellij.database.DatabaseBundle
import com.intellij.database.DatabaseDataKeys
import com.intellij.database.datagrid.CoreGrid
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.DataGridUtilCore
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridRow
import com.intellij.database.extractors.ExtractorsUtil
import com.intellij.database.extractors.ImageInfo
import com.intellij.database.extractors.TextInfo
import com.intellij.database.model.DasDataSource
import com.intellij.database.remote.jdbc.LobInfo
import com.intellij.database.remote.jdbc.RemoteBlob
import com.intellij.database.remote.jdbc.RemoteClob
import com.intellij.database.remote.jdbc.helpers.JdbcNativeUtil
import com.intellij.database.run.ui.DataAccessType
import com.intellij.database.util.DbUIUtil
import com.intellij.ide.actions.DeleteAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.progress.checkCanceled
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFileWrapper
import com.intellij.platform.util.progress.RawProgressReporter
import com.intellij.platform.util.progress.reportRawProgress
import com.intellij.util.ExceptionUtil
import java.io.BufferedOutputStream
import java.io.FileOutputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.nio.file.Path
import java.util.concurrent.CancellationException

class SaveLobAsAction : DeleteAction(), DumbAware, GridAction {
  /**
   * Upper bound, in bytes or chars, of each chunk read from a remote BLOB or CLOB;
   * calculateChunkSize applies it.
   */
  private val BUFFER_SIZE = 20480
  /**
   * Shared by update, which asks it for the columns that identify the selected row, and
   * actionPerformed, which uses it to load the full cell value.
   */
  private val myGridCellValueLoader = GridCellValueLoader("Cannot load save LOB")

  override fun update(e: AnActionEvent) {
    val dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY)
    // Without a grid the action is disabled, but it stays visible when invoked from a toolbar.
    if (dataGrid == null) {
      e.presentation.isEnabled = false
      e.presentation.isVisible = e.isFromActionToolbar
      return
    }

    val model = dataGrid.getDataModel(DataAccessType.DATABASE_DATA)
    val lobColumnIdx = dataGrid.selectionModel.selectedColumn
    val lobColumn = model.getColumn(lobColumnIdx)
    val dbms = DataGridUtil.getDbms(dataGrid)
    // MongoDB grids never offer the action, whatever the cell holds.
    if (dbms.isMongo) {
      e.presentation.setEnabledAndVisible(false)
      return
    }
    val table = DataGridUtilCore.getDatabaseTable(dataGrid)
    val cellObject = model.getValueAt(dataGrid.selectionModel.selectedRow, lobColumnIdx)
    // With no column at the selected index there are no where-clause columns, so only a single-row
    // model can enable the action.
    val pk = if (lobColumn == null) {
      emptyList()
    }
    else {
      myGridCellValueLoader.getWhereClauseColumns(lobColumn, dbms, table, model.columns)
    }
    // Enabling needs a ready grid, a way to find the row again (where-clause columns or exactly
    // one row) and a value worth saving: a LOB with non-negative length, a non-empty byte array,
    // an image with bytes, text info, a string longer than 64 chars, or a column typed oid in any
    // letter case.
    val enabled = dataGrid.isReady &&
                  (pk.isNotEmpty() || model.rowCount == 1) &&
                  (
                    cellObject is LobInfo && cellObject.length >= 0
                    || cellObject is ByteArray && cellObject.size != 0
                    || cellObject is ImageInfo && cellObject.bytes != null
                    || cellObject is TextInfo
                    || cellObject is String && cellObject.length > 64
                    || StringUtil.equalsIgnoreCase("oid", lobColumn?.typeName)
                  )
    e.presentation.isEnabled = enabled
    // A disabled action is hidden except on toolbars.
    e.presentation.isVisible = enabled || e.isFromActionToolbar
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val dataGrid = e.getData(DatabaseDataKeys.DATA_GRID_KEY) ?: return
    val rowIndex = dataGrid.selectionModel.selectedRow
    val colIndex = dataGrid.selectionModel.selectedColumn
    val model = dataGrid.getDataModel(DataAccessType.DATABASE_DATA)
    // Stops quietly if the selected row or column is no longer in the model.
    if (model.getRow(rowIndex) == null) return
    val column = model.getColumn(colIndex) ?: return

    val fileSaverDescriptor = FileSaverDescriptor(DatabaseBundle.message("dialog.title.save.data.as"),
                                                  DatabaseBundle.message("label.save.data.in.local.file"))

    // The suggested name is the sanitized column name plus the 1-based view row number, so column
    // photo at view row 0 gives photo_1. Cancelling the dialog ends the action.
    val wrapper = FileChooserFactory.getInstance().createSaveFileDialog(fileSaverDescriptor, project)
                    .save(null as Path?, FileUtil.sanitizeFileName(column.name) + "_" + (rowIndex.toView(dataGrid).asInteger() + 1))
                  ?: return
    // A missing data source or result set name ends the action before anything is loaded.
    val dbDataSource = DataGridUtilCore.getDatabaseSystem(dataGrid) ?: return
    val resultSetName = DataGridUtil.getResultSetName(e) ?: return

    // The loader hands the loaded row and column to this callback, which writes the file.
    myGridCellValueLoader.loadCellValue(dataGrid, project, rowIndex, colIndex) { row: GridRow, col: GridColumn ->
      saveObject(row, resultSetName, col, dbDataSource, wrapper, project)
    }
  }

  private fun saveObject(row: GridRow, resultSetName: String, column: GridColumn,
                         system: DasDataSource, wrapper: VirtualFileWrapper, project: Project) {
    // If the loaded row has fewer values than the column's number, the value cannot be read from
    // it, so an error notification about a changed table structure is shown instead.
    if (row.size < column.columnNumber) {
      DbUIUtil.createNotification(system, DatabaseBundle.message("notification.content.cannot.save.lob.data.table.structure.has.been.changed"),
                                  NotificationType.ERROR, "SaveLobAsAction.structure.changed").notify(project)
      return
    }

    // Blocks the caller while the suspend writer runs, so cancelling the progress stops the copy.
    // The success notification is sent only when a supported value type produced Units.
    runBlockingCancellable {
      reportRawProgress { reporter ->
        val units = saveObjectInner(system, column.getValue(row), wrapper, reporter, project)
        if (units != null) {
          endNotification(project, system, wrapper, resultSetName, units)
        }
      }
    }
  }

  @Throws(Exception::class)
  internal suspend fun saveObjectInner(
    system: DasDataSource,
    value: Any?,
    wrapper: VirtualFileWrapper,
    reporter: RawProgressReporter, project: Project
  ): Units? {
    try {
      val file = wrapper.file
      // Parent directories are created first, so a path inside a new folder can still be opened.
      FileUtil.createParentDirs(file)
      // Values other than byte arrays, strings, remote CLOBs and BLOBs return null, which
      // suppresses the success notification.
      BufferedOutputStream(FileOutputStream(file)).use { stream ->
        return when (value) {
          is ByteArray -> saveByteArray(value, stream, reporter)
          is String -> saveString(value, stream, reporter)
          is RemoteClob -> saveRemoteClob(value, stream, reporter)
          is RemoteBlob -> saveRemoteBlob(value, stream, reporter, wrapper)
          else -> null
        }
      }
    }
    catch (ex: CancellationException) {
      // Cancellation is reported to the user and then rethrown, so the surrounding coroutine still
      // sees it.
      notifyCancelledError(system, project)
      throw ex
    }
    catch (ex: Exception) {
      // Any other failure shows its stack trace in a notification and is rethrown to the caller.
      notifyGeneralError(system, ex, project)
      throw ex
    }
  }

  /**
   * Writes the whole array in one call and reports the count in bytes.
   */
  private fun saveByteArray(bytes: ByteArray, stream: OutputStream, reporter: RawProgressReporter): Units {
    stream.write(bytes)
    reporter.text(DatabaseBundle.message("progress.details.bytes.written", ExtractorsUtil.getPresentableSize(bytes.size.toLong())))
    return Units.bytes(bytes.size.toLong())
  }

  /**
   * Encodes the text as UTF-8, but the returned count is in chars, not encoded bytes. For example,
   * the single char é counts as 1 but takes 2 bytes in the file.
   */
  private fun saveString(text: String, stream: OutputStream, reporter: RawProgressReporter): Units {
    // Closing the writer flushes the encoded text and also closes the underlying stream.
    OutputStreamWriter(stream, StandardCharsets.UTF_8).use { writer ->
      writer.write(text)
    }
    reporter.text(DatabaseBundle.message("progress.details.chars.written", ExtractorsUtil.getPresentableSize(text.length.toLong())))
    return Units.chars(text.length.toLong())
  }

  @Throws(Exception::class)
  private suspend fun saveRemoteClob(clob: RemoteClob, stream: OutputStream, reporter: RawProgressReporter): Units {
    try {
      val writer = OutputStreamWriter(stream, StandardCharsets.UTF_8)
      writer.use {
        // A negative length means unknown; calculateChunkSize then always asks for a full buffer.
        val length = clob.length()
        var totalChars: Long = 0
        while (true) {
          updateClobProgressReport(reporter, totalChars, length)
          val chunkSize = calculateChunkSize(length, totalChars)
          // CLOB positions are 1-based
          val chunk = clob.getSubString(totalChars + 1, chunkSize)
          // An empty chunk is this loop's only exit, so reading goes on until the CLOB yields
          // nothing more.
          if (chunk.isEmpty()) break
          writer.write(chunk)
          // Advancing by the chunk's actual length keeps the next position right even when fewer
          // chars arrive than were requested.
          totalChars += chunk.length
          // Cancellation is checked between chunks, so a cancel takes effect after at most one
          // more chunk.
          checkCanceled()
        }
        return Units.chars(totalChars)
      }
    }
    finally {
      // The CLOB is freed whether the copy finished, failed or was cancelled.
      JdbcNativeUtil.performSafe {
        clob.free()
      }
    }
  }

  private fun updateClobProgressReport(reporter: RawProgressReporter, total: Long, length: Long) {
    if (length > 0) {
      // For example, 10240 of 40960 chars gives 0.25 and 25 percent. With zero or unknown length
      // only the running total is shown.
      val fraction = total.toDouble() / length
      reporter.fraction(fraction)
      reporter.text(DatabaseBundle.message("progress.details.chars.size.written", ExtractorsUtil.getPresentableSize(total),
                                           ExtractorsUtil.getPresentableSize(length), (100 * fraction).toInt()))
    }
    else {
      reporter.text(DatabaseBundle.message("progress.details.chars.size.written.text", ExtractorsUtil.getPresentableSize(total)))
    }
  }

  @Throws(Exception::class)
  private suspend fun saveRemoteBlob(blob: RemoteBlob, stream: OutputStream,
                                     reporter: RawProgressReporter, fileWrapper: VirtualFileWrapper): Units {
    try {
      val length = blob.length()
      // The saving path is shown only when a positive length is known.
      if (length > 0) {
        reporter.text(DatabaseBundle.message("progress.text.saving", fileWrapper.file.path))
      }
      var totalBytes: Long = 0

      while (true) {
        updateBlobProgressReport(reporter, totalBytes, length)
        val chunkSize = calculateChunkSize(length, totalBytes)
        // Stops once the known length has been read: for 50000 bytes the chunks are 20480, 20480
        // and 9040, then the size is 0. With a negative length the size stays 20480, and only an
        // empty read ends the loop.
        if (chunkSize == 0) break
        // BLOB positions are 1-based
        val bytes = blob.getBytes(totalBytes + 1, chunkSize)
        if (bytes.isEmpty()) break
        stream.write(bytes)
        totalBytes += bytes.size.toLong()
        checkCanceled()
      }
      return Units.bytes(totalBytes)
    }
    finally {
      // Frees the BLOB on every exit path, as is done for CLOBs.
      JdbcNativeUtil.performSafe {
        blob.free()
      }
    }
  }

  private fun updateBlobProgressReport(reporter: RawProgressReporter, total: Long, length: Long) {
    if (length > 0) {
      // Same fraction and percent as for CLOBs, but the message is worded in bytes.
      val fraction = total.toDouble() / length
      reporter.fraction(fraction)
      reporter.text(DatabaseBundle.message("progress.details.bytes.written.message", ExtractorsUtil.getPresentableSize(total),
                                           ExtractorsUtil.getPresentableSize(length), (100 * fraction).toInt()))
    }
    else {
      reporter.text(DatabaseBundle.message("progress.details.bytes.size.written.message", ExtractorsUtil.getPresentableSize(total)))
    }
  }

  // an unknown (negative) total length always reads a full buffer
  private fun calculateChunkSize(totalLength: Long, processedLength: Long): Int {
    val chunkSize = if (totalLength < 0) {
      BUFFER_SIZE
    }
    else {
      // The remaining length, capped at BUFFER_SIZE: for example, 25000 total with 20480 done
      // gives 4520. Comparing as doubles caps a remainder beyond Int range before the conversion
      // to Int, so it cannot wrap.
      minOf((totalLength - processedLength).toDouble(), BUFFER_SIZE.toDouble()).toInt()
    }
    return chunkSize
  }

  /**
   * Reports a cancelled save as an error notification.
   */
  private fun notifyCancelledError(system: DasDataSource, project: Project) {
    DbUIUtil.createNotification(system, DatabaseBundle.message("notification.content.cannot.save.lob.data.operation.has.been.canceled"),
                                NotificationType.ERROR, "SaveLobAsAction.structure.changed").notify(project)
  }

  private fun notifyGeneralError(system: DasDataSource, ex: Exception, project: Project) {
    val userStackTrace = ExceptionUtil.getUserStackTrace(ex, LOG)
    // Line breaks become <br> so the trace keeps its lines in the notification text.
    val trace = userStackTrace.replace("\n", "<br>\n")
    DbUIUtil.createNotification(system, DatabaseBundle.message("notification.content.cannot.save.lob.data", trace),
                                NotificationType.ERROR, "SaveLobAsAction.failed").notify(project)
  }


  internal fun endNotification(project: Project,
                               system: DasDataSource,
                               wrapper: VirtualFileWrapper,
                               resultSetName: String,
                               units: Units) {
    // The message gives the presentable count, the unit name and the result set name, and the
    // notification links to the written file's path.
    DbUIUtil.createFileLinkNotification(project, system,
                                        DatabaseBundle.message("export.saved.from.to.message", ExtractorsUtil.getPresentableSize(units.count),
                                                               units.getName(), resultSetName),
                                        NotificationType.INFORMATION,
                                        wrapper.file.path, "SaveLobAsAction.finished").notify(project)
  }

  /**
   * Holds the number of units written and the name shown for them in the success message. The
   * bytes and chars factories build the matching variant.
   */
  internal abstract class Units(val count: Long) {
    abstract fun getName(): String

    companion object {
      fun bytes(count: Long): Units = BytesUnit(count)

      fun chars(count: Long): Units = CharsUnit(count)
    }
  }

  companion object {
    /**
     * Passed to ExceptionUtil.getUserStackTrace in notifyGeneralError.
     */
    private val LOG = Logger.getInstance(SaveLobAsAction::class.java)
  }
}
