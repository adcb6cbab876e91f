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
