// Stand-in for the host platform: the machine (local, a container, WSL) a project's tools run on.
package com.intellij.platform.eel.provider

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.EelOsFamily

/** The machine of this program: projects here are always on it. */
object LocalEelDescriptor : EelDescriptor {
  override val osFamily: EelOsFamily get() = if (SystemInfo.isWindows) EelOsFamily.Windows else EelOsFamily.Posix
}

fun Project.getEelDescriptor(): EelDescriptor = LocalEelDescriptor
