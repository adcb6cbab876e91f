/*
 * Finds installed tool executables and builds the target flags that all tools share.
 * findSeggerExecutable checks PATH first. It then walks the operating system's installation roots
 * down to MAX_INSTALLATION_DEPTH and picks one match from all candidates found. targetArguments
 * turns session data into device, interface and optional speed flags.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.execution.configurations.PathEnvironmentVariableUtil
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.SystemInfo
import com.intellij.util.EnvironmentUtil

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path

/**
 * Key under which session data is stored on the debug target's process handler; jLinkSessionData
 * reads it.
 */
val JLINK_SESSION_DATA: Key<JLinkSessionData> = Key.create("cidr.debug.embedded.segger.jlink.session.data")

internal fun targetArguments(session: JLinkSessionData): List<String> = buildList {
  add("-device")
  add(session.device)
  add("-if")
  add(session.interfaceType.name)
  // Speed is passed only if it parses as an integer, so an empty or non-numeric value leaves the
  // flag out.
  if (session.speed.toIntOrNull() != null) {
    add("-speed")
    add(session.speed)
  }
}

private fun seggerInstallationRoots(): List<Path> = when {
  SystemInfo.isWindows -> {
    // Unset variables are skipped, so this can yield one root or none.
    listOf("ProgramFiles", "ProgramFiles(x86)")
      .mapNotNull(EnvironmentUtil::getValue)
      .map { Path.of(it, "SEGGER") }
  }
  SystemInfo.isMac -> listOf(Path.of("/Applications/SEGGER"))
  else -> listOf(Path.of("/opt/SEGGER"))
}

/**
 * A missing or unreadable directory yields an empty list, so the search carries on.
 */
private fun Path.subdirectories(): List<Path> {
  try {
    Files.newDirectoryStream(this).use { children ->
      return children.filter(Files::isDirectory)
    }
  }
  catch (e: IOException) {
    return emptyList()
  }
}

internal fun findSeggerExecutable(executableName: String): Path? {
  PathEnvironmentVariableUtil.findInPath(executableName)?.let { return it.toPath() }

  // take the candidate with the lexicographically greatest path
  return installationDirectories()
    .flatMap { it.executableCandidates(executableName) }
    .filter { Files.isRegularFile(it) && Files.isExecutable(it) }
    .maxByOrNull { it.toString() }
}

private fun installationDirectories(): List<Path> {
  val directories = mutableListOf<Path>()
  var level = seggerInstallationRoots().filter(Files::isDirectory)
  // With depth 3 the collected levels are the roots, their children and their grandchildren.
  repeat(MAX_INSTALLATION_DEPTH) {
    directories.addAll(level)
    level = level.flatMap { it.subdirectories() }
  }
  return directories
}

private fun Path.executableCandidates(executableName: String): List<Path> = buildList {
  add(resolve(executableName))
  if (SystemInfo.isMac) {
    // On macOS the executable may also sit inside an application bundle named after the tool.
    add(resolve("$executableName.app/Contents/MacOS/$executableName"))
  }
}

private const val MAX_INSTALLATION_DEPTH = 3
