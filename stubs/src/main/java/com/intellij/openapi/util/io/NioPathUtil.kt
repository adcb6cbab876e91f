// Stand-in for the host platform.
package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

/** Paths from strings, without throwing on strings that are no path. */
object NioPathUtil {
  @JvmStatic
  fun toNioPathOrNull(path: String?): Path? = path.toNioPathOrNull()
}

/** The path this string names, or null when it is no valid path. */
fun String?.toNioPathOrNull(): Path? =
  if (this == null) null
  else try {
    Path.of(this)
  }
  catch (_: InvalidPathException) {
    null
  }
