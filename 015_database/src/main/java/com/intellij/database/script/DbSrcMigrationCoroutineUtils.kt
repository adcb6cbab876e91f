/*
 * Applies a schema refactoring through a coroutine. It first runs the handler's statements and
 * stops there if they do not report success. Next, on the EDT, it writes each file's current text
 * into that file's ORIG satellite file. Only when the registry flag is on does it then revert the
 * files and open the dbsrc files of the renamed objects. All steps run in sequence within one
 * coroutine.
 */
package com.intellij.database.script

import com.intellij.database.DbScopeProvider
import com.intellij.database.dataSource.srcStorage.DbSrcFileStatus
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystem
import com.intellij.database.dataSource.srcStorage.DbSrcFileSystemCore
import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.ObjectPath
import com.intellij.database.view.DatabaseRefactoringHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException

object DbSrcMigrationCoroutineUtils {
  /**
   * Run statements and revert user changes for dbsrc files
   */
  fun runStatementsAndRevertFiles(handler: DatabaseRefactoringHandler,
                                  dataSource: DbDataSource,
                                  files: Iterable<VirtualFile>,
                                  renamedObjectPaths: Iterable<ObjectPath>) {
    service<DbScopeProvider>().launchWithModality {
      // Statements run first; files are touched only when all of them ran (a failed run leaves the edits to submit again).
      if (handler.runStatements(false) != true) return@launchWithModality
      // The server now holds what the files say: their texts become the server's copy (ORIG) they are compared against.
      withContext(Dispatchers.EDT) {
        for (file in files) {
          // Files with no content are skipped; their ORIG copy stays unchanged.
          val text = DbSrcFileStatus.getContent(file, true) ?: continue
          // Changing VFS content requires a write action, and each file gets its own.
          runWriteAction {
            // The text is encoded in the file's own charset. If no satellite file is returned,
            // nothing is written.
            DbSrcFileSystem.getInstance().getSatelliteFile(file, DbSrcFileSystemCore.ItemType.ORIG, true)?.setBinaryContent(text.toByteArray(file.charset))
          }
        }
      }

      if (Registry.`is`("database.migration.source.revert.on.success")) {
        withContext(Dispatchers.EDT) {
          // If revert throws, the renamed objects' files are not opened; the error is logged as a
          // warning and not rethrown.
          try {
            runWriteAction { DbSrcUtils.revert(files) }
            findAndOpenFiles(dataSource, renamedObjectPaths)
          }
          catch (e: IOException) {
            Logger.getInstance(CoroutineScope::class.java).warn("Failed to revert user changes after refactoring", e)
          }
        }
      }
    }
  }

  /**
   * Each path is resolved to a model element and then to its dbsrc file, which is opened. Paths
   * with no element or no file are skipped silently.
   */
  private fun findAndOpenFiles(dataSource: DbDataSource, paths: Iterable<ObjectPath>) {
    paths.forEach { path ->
      dataSource.findElement(path)?.let { element ->
        DbSrcUtils.findDbSrcFile(element, true)?.let { newFile ->
          FileEditorManagerEx.getInstanceEx(element.project).openFile(newFile)
        }
      }
    }
  }
}
