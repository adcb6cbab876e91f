// Stand-in for the host platform: the machine (local, a container, WSL) a project's tools run on.
package com.intellij.platform.eel

/** The kinds of operating systems. */
enum class EelOsFamily { Windows, Posix }

val EelOsFamily.isWindows: Boolean get() = this == EelOsFamily.Windows

/** The machine of a project: here always this one. */
interface EelDescriptor {
  val osFamily: EelOsFamily
}
