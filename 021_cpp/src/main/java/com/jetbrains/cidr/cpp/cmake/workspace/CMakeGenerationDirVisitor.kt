/*
 * Walks a CMake generation directory and collects every entry that neither is nor contains one of
 * the given source paths. A directory holding no source path is recorded and its subtree skipped.
 * A directory equal to a source path is skipped and removed from the caller's list, so that list
 * shrinks as matches are found. Other directories are descended into.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.util.isSameFile
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import org.jetbrains.annotations.VisibleForTesting

@VisibleForTesting
internal class CMakeGenerationDirVisitor(private val sourcePathsInsideGenerationDir: MutableList<Path>) : SimpleFileVisitor<Path>() {
  private val mutableIgnoreList = ArrayList<Path>();
  val ignoreList: List<Path> = mutableIgnoreList

  override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
    // Non-strict isAncestor also counts a directory that equals a source path.
    if (sourcePathsInsideGenerationDir.none { FileUtil.isAncestor(dir.toString(), it.toString(), false) }) {
      mutableIgnoreList.add(dir)
      return FileVisitResult.SKIP_SUBTREE
    }
    val match = sourcePathsInsideGenerationDir.firstOrNull { isSameFile(dir, it) }
    if (match != null) {
      // Mutates the list the caller passed in.
      sourcePathsInsideGenerationDir.remove(match)
      return FileVisitResult.SKIP_SUBTREE
    }
    return FileVisitResult.CONTINUE
  }

  override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
    // Entries that are themselves directories are neither recorded nor skipped.
    if (attrs.isDirectory) return FileVisitResult.CONTINUE
    // Because the check is non-strict, a file is kept only when its path equals a source path.
    if (sourcePathsInsideGenerationDir.none { FileUtil.isAncestor(file.toString(), it.toString(), false) }) mutableIgnoreList.add(file)
    return FileVisitResult.CONTINUE
  }
}
