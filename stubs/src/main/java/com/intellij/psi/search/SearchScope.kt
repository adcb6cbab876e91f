// Stand-in for the host platform: search scopes.
package com.intellij.psi.search

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** A set of files to search in. */
abstract class SearchScope {
  abstract fun contains(file: VirtualFile): Boolean

  fun accept(file: VirtualFile): Boolean = contains(file)

  /** The Rust and other source files of the scope under the project's folder. */
  abstract val project: Project?

  /** The scope's name, as the scope choosers list it. */
  open fun getDisplayName(): String = toString()

  open fun getIcon(): javax.swing.Icon? = null
}

/** A scope of the project's files, optionally kept to one folder. */
open class GlobalSearchScope(override val project: Project?, private val root: java.nio.file.Path?) : SearchScope() {
  /** A scope whose subclass says which files it holds. */
  constructor(project: Project?) : this(project, null)

  open fun isSearchInModuleContent(aModule: com.intellij.openapi.module.Module): Boolean = true

  open fun isSearchInLibraries(): Boolean = root == null

  override fun contains(file: VirtualFile): Boolean =
    root == null || java.nio.file.Path.of(file.path).normalize().startsWith(root.normalize())

  companion object {
    @JvmStatic
    fun allScope(project: Project): GlobalSearchScope = GlobalSearchScope(project, null)

    @JvmStatic
    fun projectScope(project: Project): GlobalSearchScope = GlobalSearchScope(project, project.basePath?.let { java.nio.file.Path.of(it) })

    /** The files under a folder. */
    @JvmStatic
    fun directoryScope(project: Project, folder: java.nio.file.Path): GlobalSearchScope = GlobalSearchScope(project, folder)
  }
}

/** A scope of what the base scope holds, which subclasses narrow. */
open class DelegatingGlobalSearchScope(private val baseScope: GlobalSearchScope) : GlobalSearchScope(baseScope.project, null) {
  override fun contains(file: VirtualFile): Boolean = baseScope.contains(file)
}
