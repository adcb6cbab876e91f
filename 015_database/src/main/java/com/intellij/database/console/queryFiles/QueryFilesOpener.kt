/*
 * Creates new query files in a directory and attaches each one to a data source.
 * createNewFileInDirectory picks a free name that ends in the data source's console file
 * extension. Inside one write action, it creates the file through createVirtualFile and records
 * the file-to-data-source mapping. Any failure while creating the child file is logged and shown
 * in an error dialog, and the caller gets null instead of an exception.
 */
package com.intellij.database.console.queryFiles

import com.intellij.database.DatabaseBundle
import com.intellij.database.console.DbConsoleRootType
import com.intellij.database.console.session.DatabaseConsoleHistoryController
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Path
import kotlin.jvm.JvmStatic
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object QueryFilesOpener {
  /**
   * The dialog is queued with invokeLater rather than shown at once, because the caller may still
   * be inside the write action.
   */
  private fun handleException(e: Throwable, pathName: String) {
    val log: Logger = logger<QueryFilesOpener>()
    log.warn(e)
    ApplicationManager.getApplication().invokeLater {
      Messages.showErrorDialog(DatabaseBundle.message("dialog.message.unable.to.open.reason", pathName, e.localizedMessage),
                               DatabaseBundle.message("dialog.title.unable.to.open.file"))
    }
  }

  @JvmStatic
  fun createNewFileInDirectory(project: Project,
                               dataSource: LocalDataSource,
                               directory: VirtualFile,
                               fileName: String): VirtualFile? {

    val fileExtension = getFileExtension(dataSource)
    // The name is chosen so it does not clash with an existing child. If fileName with the
    // extension is taken, a numbered variant is returned.
    val path = VfsUtil.getNextAvailableName(directory, fileName, fileExtension)

    // Creation and mapping run in the same write action, so the mapping is recorded before any
    // other action can see the file.
    val file = WriteAction.compute<VirtualFile?, Throwable> {
      val vfile = createVirtualFile(directory, path, project)
      DataSourcePerFileMappingsImpl.setDataSourcePerFileMapping(project, vfile, dataSource)
      return@compute vfile
    }
    // A null file means creation failed, and that failure has already been reported through
    // handleException.
    if (file != null) {
      LOG.debug("File '${file.path}' created and attached to a data source '${dataSource.name}'")
    }
    return file
  }

  /**
   * Returns the project's configured queries directory, which may be null.
   */
  @JvmStatic
  fun getRootPath(project: Project): Path? {
    return QueryFileSettings.getInstance(project).queriesDirectory
  }

  private fun getFileExtension(dataSource: LocalDataSource): String {
    return DatabaseConsoleHistoryController.getFileExtension(DbConsoleRootType.getInstance(), dataSource)
  }

  private fun createVirtualFile(parent: VirtualFile,
                                fileName: String,
                                project: Project): VirtualFile? {
    // runCatching turns any failure of the write command into null, after handleException reports
    // it with the full target path built from the parent and fileName.
    return runCatching {
      WriteCommandAction.runWriteCommandAction<VirtualFile>(project, Computable {
        parent.createChildData(parent, fileName)
      })
    }.onFailure {
      handleException(it, parent.toNioPath().resolve(fileName).toString())
    }.getOrNull()
  }

  private val LOG = logger<QueryFilesOpener>()
}
