/*
 * Tells version control to ignore the project's default query files directory, except when running
 * in DataGrip. isIgnoredFile checks a single path by prefix. getIgnoredFiles supplies a directory
 * rule for the ignore file. Both report nothing when the default path is unknown.
 */
package com.intellij.database.console

import com.intellij.database.DatabaseBundle
import com.intellij.database.settings.QueryFileSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FilePath
import com.intellij.openapi.vcs.changes.IgnoredBeanFactory
import com.intellij.openapi.vcs.changes.IgnoredFileDescriptor
import com.intellij.openapi.vcs.changes.IgnoredFileProvider
import com.intellij.util.PlatformUtils
import kotlin.io.path.invariantSeparatorsPathString

class IgnoredQueryFilesProvider : IgnoredFileProvider {

  private fun shouldIgnoreQueryFolder(): Boolean {
    return !PlatformUtils.isDataGrip()
  }

  override fun isIgnoredFile(project: Project, filePath: FilePath): Boolean {
    if (!shouldIgnoreQueryFolder()) return false
    val defaultQueriesPath = QueryFileSettings.getDefaultQueriesPath(project) ?: return false
    // A path with no virtual file, or no local path, counts as not ignored. startsWith compares
    // whole path elements, not raw characters.
    return filePath.virtualFile?.toNioPath()?.startsWith(defaultQueriesPath) ?: false
  }

  override fun getIgnoredFiles(project: Project): Set<IgnoredFileDescriptor> {
    if (!shouldIgnoreQueryFolder()) return emptySet()
    val result = mutableSetOf<IgnoredFileDescriptor>()
    // Forward slashes keep the ignore entry the same on every OS.
    QueryFileSettings.getDefaultQueriesPath(project)?.let { defaultDir ->
      result.add(IgnoredBeanFactory.ignoreUnderDirectory(defaultDir.invariantSeparatorsPathString, project))
    }
    return result
  }

  override fun getIgnoredGroupDescription(): String {
    return DatabaseBundle.message("query.files.gitignore.description")
  }
}
