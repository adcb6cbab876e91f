/*
 * Accumulates a file-extension-to-language map, CMake dependency files and header or resource
 * files, with each method locking on the object. Paths are stored as canonical absolute strings in
 * sorted sets, so one file added twice under different spellings is kept once; the getters turn
 * them back into sets of File. compact trims storage once filling is done.
 */
package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.util.SystemInfoRt
import com.intellij.openapi.util.io.FileUtil
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.lang.OCLanguageKind
import java.io.File
import java.util.HashMap
import java.util.TreeSet

class CMakeGeneratorCommonInfo {
  companion object {
    // Paths are compared case-insensitively on case-insensitive file systems
    private val comparator: Comparator<String>?
      get() = if (!SystemInfoRt.isFileSystemCaseSensitive) String.CASE_INSENSITIVE_ORDER else null
  }

  @get:Synchronized
  val extensions: MutableMap<String, OCLanguageKind> = HashMap()
  private val dependencyFiles: MutableSet<String> = TreeSet(comparator)
  private val resourceFiles: MutableSet<String> = TreeSet(comparator)

  @Synchronized
  fun addExtension(extension: String, kind: OCLanguageKind) {
    extensions[extension] = kind
  }

  @Synchronized
  fun getCmakeDependencyFiles(): Set<File> {
    return dependencyFiles.map { path -> File(path) }.toSet()
  }

  @Synchronized
  fun getHeaderAndResourceFiles(): Set<File> {
    return resourceFiles.map { path -> File(path) }.toSet()
  }

  @Synchronized
  fun addDependencyFile(file: File) {
    dependencyFiles.add(FileUtil.toCanonicalPath(file.absolutePath))
  }

  @Synchronized
  fun adjustDependencyByResources() {
    // Call after both sets are filled: a file recorded both as a dependency and as a resource is
    // kept only as a dependency.
    resourceFiles.removeAll(dependencyFiles)
  }

  @Synchronized
  fun removeResources(sources: Collection<File>) {
    // Inputs are canonicalized the same way as stored entries so that matching paths compare
    // equal.
    resourceFiles.removeAll(sources.map { file -> FileUtil.toCanonicalPath(file.absolutePath) }.toSet())
  }

  @Synchronized
  fun addSourceFile(headerOrResource: File) {
    resourceFiles.add(FileUtil.toCanonicalPath(headerOrResource.absolutePath))
  }

  @Synchronized
  fun compact() {
    CollectionFactory.trimSet(resourceFiles)
    CollectionFactory.trimSet(dependencyFiles)
    CollectionFactory.trimMap(extensions)
  }
}
