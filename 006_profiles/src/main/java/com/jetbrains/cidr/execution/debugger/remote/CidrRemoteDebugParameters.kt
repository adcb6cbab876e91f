package com.jetbrains.cidr.execution.debugger.remote

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.debugger.backend.DebuggerDriver

/**
 * How to debug a program that runs elsewhere (behind a GDB server): the `target remote` argument ([remoteCommand],
 * such as `host:port`), the file with the program's symbols here, the sysroot of the target's libraries, how the
 * target's paths map to here, how long the server needs to start, and the commands to run once connected.
 * Paths may hold `$PROJECT_DIR$` and `$USER_HOME$`.
 */
data class CidrRemoteDebugParameters @JvmOverloads constructor(
  val remoteCommand: String = "",
  val symbolFile: String = "",
  val sysroot: String? = "",
  val pathMappings: List<CidrRemotePathMapping> = emptyList(),
  val warmUpMs: Int = 0,
  val additionalCommands: List<String> = emptyList(),
) {
  fun expandRemoteCommand(project: Project): String = expand(remoteCommand, project)

  fun expandSymbolFile(project: Project): String = expand(symbolFile, project)

  fun expandSysroot(project: Project): String? = sysroot?.let { expand(it, project) }

  /** The mappings the driver takes; unfinished ones are left out. */
  fun driverPathMapping(): List<DebuggerDriver.PathMapping> = pathMappings.mapNotNull { it.driverPathMapping }

  companion object {
    @JvmStatic
    fun expand(text: String, project: Project): String = text
      .replace("\$PROJECT_DIR\$", project.basePath ?: "")
      .replace("\$ProjectFileDir\$", project.basePath ?: "")
      .replace("\$USER_HOME\$", System.getProperty("user.home"))
  }
}

/** A path prefix of the remote machine and the folder here that holds the same files. */
data class CidrRemotePathMapping(var remote: String = "", var local: String = "") {
  /** The driver's mapping, or null while either side is empty. */
  val driverPathMapping: DebuggerDriver.PathMapping?
    get() = if (remote.isBlank() || local.isBlank()) null else DebuggerDriver.PathMapping(remote, local)
}
