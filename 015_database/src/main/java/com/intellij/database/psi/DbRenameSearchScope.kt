/*
 * Narrows a delegated global scope for renames. Database source files pass only when storage
 * checking is on, the file is not an original, and its path starts with the prefix but is not the
 * object's own source. All other files are decided by the delegate.
 */
package com.intellij.database.psi

import com.intellij.database.dataSource.srcStorage.DbSrcUtils
import com.intellij.database.dataSource.srcStorage.DbSrcUtilsCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.DelegatingGlobalSearchScope
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope

internal class DbRenameSearchScope(
  searchScope: SearchScope,
  private val checkStorage: Boolean,
  private val prefix: String,
  private val objectSrc: String?,
) : DelegatingGlobalSearchScope(searchScope as GlobalSearchScope) {

  override fun contains(file: VirtualFile): Boolean {
    if (DbSrcUtilsCore.isDbSrcFile(file)) {
      if (!checkStorage) return false
      if (DbSrcUtils.isOriginal(file)) return false
      val path = file.path
      // A null objectSrc never equals a path, so then only the prefix test applies.
      if (!path.startsWith(prefix) || path == objectSrc) return false
    }
    return super.contains(file)
  }
}
