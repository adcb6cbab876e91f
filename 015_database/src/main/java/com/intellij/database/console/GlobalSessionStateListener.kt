/*
 * Finds the local data source and session title for a file, so a saved session can be restored for
 * it. getSessionInfo chooses a search strategy by the kind of file. Console files use the data
 * source tied to the virtual file itself. Other files use the per-file data source mapping. Both
 * strategies return null when no local data source is found, and mark any result as non-strict.
 */
package com.intellij.database.console

import com.intellij.database.console.session.DatabaseSessionStateListener
import com.intellij.database.console.session.SessionsUtil
import com.intellij.database.dataSource.DataSourcePerFileMappingsImpl
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.database.model.DasDataSource
import com.intellij.database.util.DbImplUtil
import com.intellij.database.vfs.DbVFSUtils
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.Nls

class GlobalSessionStateListener : DatabaseSessionStateListener.Adapter() {
  data class SavedSession(val dataSource: LocalDataSource, @Nls val sessionName: String, val strict: Boolean)

  private enum class SessionSearchStrategy {
    CONSOLE {
      override fun lookForNewSession(project: Project, file: VirtualFile): SavedSession? {
        // Returns null when no local data source can be derived from the console's data source.
        val dataSource = DbImplUtil.getMaybeLocalDataSource(DbVFSUtils.getDataSource(project, file) as DasDataSource?) ?: return null
        return SavedSession(dataSource, SessionsUtil.getSessionTitle(file), false)
      }
    },

    REGULAR {
      // The mapping is read inside a read action. An invalid file yields null without reading the
      // mapping.
      override fun lookForNewSession(project: Project, file: VirtualFile): SavedSession? =
        ReadAction.compute<LocalDataSource?, RuntimeException> { if (file.isValid) DataSourcePerFileMappingsImpl.getDataSourcePerFileMapping(project, file) else null }
          ?.let { dataSource ->
            SavedSession(dataSource, SessionsUtil.getSessionTitle(file), false)
          }
    };

    abstract fun lookForNewSession(project: Project, file: VirtualFile): SavedSession?
  }

  companion object {
    @JvmStatic
    fun getSessionInfo(project: Project, file: VirtualFile): SavedSession? = strategyFor(file).lookForNewSession(project, file)

    /**
     * Console files are checked first. Every other file falls to the mapping-based strategy.
     */
    @JvmStatic
    private fun strategyFor(file: VirtualFile): SessionSearchStrategy =
      if (DbVFSUtils.isConsoleFile(file)) SessionSearchStrategy.CONSOLE else SessionSearchStrategy.REGULAR
  }
}
