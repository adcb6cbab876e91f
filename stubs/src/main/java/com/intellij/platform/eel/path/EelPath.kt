// Stand-in for the host platform: an absolute path on the machine it belongs to.
package com.intellij.platform.eel.path

import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.isWindows

interface EelPath {
  val descriptor: EelDescriptor
  val parent: EelPath?
}

/** The path's parts after its root ("/" or "C:"). */
class ArrayListEelAbsolutePath private constructor(
  private val root: String,
  private val parts: List<String>,
  override val descriptor: EelDescriptor,
) : EelPath {
  override val parent: EelPath?
    get() = if (parts.isEmpty()) null else ArrayListEelAbsolutePath(root, parts.dropLast(1), descriptor)

  override fun toString(): String {
    val separator = if (descriptor.osFamily.isWindows) "\\" else "/"
    return if (descriptor.osFamily.isWindows) root + separator + parts.joinToString(separator) else "/" + parts.joinToString("/")
  }

  companion object {
    /** The absolute path's parts, or null for a relative one. */
    fun parseOrNull(path: String, descriptor: EelDescriptor): EelPath? {
      val windows = descriptor.osFamily.isWindows
      val root = when {
        windows && path.length >= 2 && path[1] == ':' -> path.substring(0, 2)
        !windows && path.startsWith("/") -> "/"
        else -> return null
      }
      val parts = path.substring(root.length).split('/', '\\').filter { it.isNotEmpty() }
      return ArrayListEelAbsolutePath(root, parts, descriptor)
    }
  }
}
