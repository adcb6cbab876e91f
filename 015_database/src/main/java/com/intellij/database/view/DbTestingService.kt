/*
 * Opens a file given relative to the project's base directories and blocks until its data grid has
 * finished loading, rethrowing any load error; it is meant for tests. The blocking entry point
 * runs a suspend routine that finds the file, opens it on the EDT and takes the first data grid
 * editor. If that grid is still loading, the routine polls until loading ends; otherwise it
 * requests a page reload and awaits it. A request listener records the grid's last error, so its
 * original throwable is thrown in place of a generic failure. Anything thrown is handed to the
 * JDBC exception processor.
 */
package com.intellij.database.view

import com.intellij.database.connection.throwable.info.ErrorInfo
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridDataHookUp
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.editor.DataGridContainer
import com.intellij.database.extensions.LoaderScripts
import com.intellij.database.remote.jdbc.impl.JdbcRemoteObject
import com.intellij.grid.scripting.impl.DataLoaderManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.progress.runBlockingMaybeCancellable
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.await
import com.intellij.util.ui.UIUtil
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly

@Service(Service.Level.PROJECT)
@TestOnly
class DbTestingService(private val project: Project) {

  fun openAndWaitDataLoaded(path: String) = runBlockingMaybeCancellable {
    openAndWaitDataLoadedImpl(project, path)
  }

  private suspend fun openAndWaitDataLoadedImpl(project: Project, path: String) {
    // The first base directory that contains the relative path is used; if none does, an
    // AssertionError is thrown.
    val vFile = BaseProjectDirectories.getBaseDirectories(project)
                  .firstNotNullOfOrNull { bd -> bd.findFileByRelativePath(path) }
                ?: throw AssertionError("File $path not found")
    val editors = withContext(Dispatchers.EDT) {
      val manager = project.serviceAsync<FileEditorManager>()
      // Opening an editor must happen on the EDT under a write-intent read action, and the call
      // returns every editor opened for the file.
      writeIntentReadAction {
        manager.openEditor(OpenFileDescriptor(project, vFile), true)
      }
    }
    // Only the first DataGridContainer is used, and the failure message lists the available
    // loaders and scripts to help diagnose a missing grid editor.
    val editor = editors.firstNotNullOfOrNull { it as? DataGridContainer } ?: throw AssertionError("""
        Table editor for $path not found.
          editors=$editors
          loaders=${DataLoaderManager.getInstance().getDataLoaders()})
          scripts=${LoaderScripts.getScriptFiles()}
        )""")
    try {
      catchErrorOrReload(editor)
    }
    catch (th: Throwable) {
      JdbcRemoteObject.JdbcExceptionProcessor().rethrowException(th)
    }
  }

  private suspend fun catchErrorOrReload(editor: DataGridContainer) {
    val disposable = Disposer.newDisposable()
    try {
      var error: ErrorInfo? = null
      // The listener is registered before the loading check so that errors raised while waiting
      // are captured, and its lifetime is tied to the disposable.
      editor.dataGrid.dataHookup.addRequestListener(object : GridDataHookUp.RequestListener<GridRow, GridColumn> {
        override fun error(source: GridRequestSource, errorInfo: ErrorInfo) {
          error = errorInfo
        }
      }, disposable)
      // Loading state is polled every 10 ms until it ends.
      if (editor.dataGrid.panel.component.isLoading) {
        while (editor.dataGrid.panel.component.isLoading) {
          delay(10.milliseconds)
        }
        error?.originalThrowable?.let { throw it }
      }
      else {
        // An error recorded before this check is thrown rather than hidden by a fresh reload.
        error?.originalThrowable?.let { throw it }

        val source = GridRequestSource(null)
        editor.dataGrid.dataHookup.loader.reloadCurrentPage(source)

        try {
          source.actionCallback.await()
        }
        catch (th: Throwable) {
          // Flushing pending EDT events gives the listener a chance to record the error, so its
          // original throwable is preferred over th.
          withContext(Dispatchers.EDT) {
            UIUtil.dispatchAllInvocationEvents()
          }
          error?.originalThrowable?.let { throw it }
          throw th
        }
      }
    }
    finally {
      // Disposing here detaches the listener on both success and failure.
      Disposer.dispose(disposable)
    }
  }
}
