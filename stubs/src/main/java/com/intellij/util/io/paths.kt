// Stand-in for the host platform.
@file:JvmName("PathKt")
package com.intellij.util.io

import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID

/** Makes the folder and those above it; returns it. */
fun Path.createDirectories(): Path = Files.createDirectories(this)

/** A path in that folder whose name no file has yet. */
fun generateRandomPath(parent: Path): Path {
  while (true) {
    val path = parent.resolve(UUID.randomUUID().toString().substring(0, 8))
    if (!Files.exists(path)) return path
  }
}

/** The path's attributes, or null when nothing is there. */
fun Path.basicAttributesIfExists(): java.nio.file.attribute.BasicFileAttributes? =
  try { Files.readAttributes(this, java.nio.file.attribute.BasicFileAttributes::class.java) } catch (e: java.nio.file.NoSuchFileException) { null }

/**
 * A text made usable as a file name: each character no file system takes (`/ \ : * ? " < > |`, control characters) or
 * that [isIllegalChar] names is replaced by [replacement]; cut to 255 characters when [truncateIfNeeded].
 */
fun sanitizeFileName(name: String, replacement: String? = "_", truncateIfNeeded: Boolean = true, isIllegalChar: ((Char) -> Boolean)? = null): String {
  val result = StringBuilder()
  for (c in name) {
    if (c in "/\\:*?\"<>|" || c.code < 32 || isIllegalChar?.invoke(c) == true) result.append(replacement ?: "") else result.append(c)
  }
  return if (truncateIfNeeded && result.length > 255) result.substring(0, 255) else result.toString()
}

/** Deletes the file, or the folder with all it holds; nothing there is fine. */
fun Path.delete() = com.intellij.openapi.util.io.NioFiles.deleteRecursively(this)
