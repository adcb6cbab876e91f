// Stand-in for the data grid platform: the data loaders (scripts that read files of a format into rows) the IDE has; none
// are installed here.
package com.intellij.grid.scripting.impl

import com.intellij.database.loaders.DataLoader
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.vfs.VirtualFile

@Service
class DataLoaderManager {
  private val loaders = mutableMapOf<String, DataLoader<*>>()

  /** The loader of the file (by its extension), or null. */
  fun findDataLoader(file: VirtualFile, includeTextLoaders: Boolean): DataLoader<*>? =
    synchronized(loaders) { loaders[file.extension?.lowercase() ?: ""] }

  fun getDataLoader(id: String): DataLoader<*>? = synchronized(loaders) { loaders[id] }

  fun getDataLoaders(): List<DataLoader<*>> = synchronized(loaders) { loaders.values.toList() }

  @get:JvmName("dataLoaderList")
  val dataLoaders: List<DataLoader<*>> get() = getDataLoaders()

  fun register(id: String, loader: DataLoader<*>) = synchronized(loaders) { loaders[id] = loader }

  /** Waits until the loaders are registered (they are registered at once here). */
  suspend fun waitLoaders() {}

  /** Writes the loaders' state (nothing to write here). */
  fun flush() {}

  companion object {
    @JvmStatic
    fun getInstance(): DataLoaderManager = ApplicationManager.getApplication().getService(DataLoaderManager::class.java)
  }
}
