/*
 * Describes each external debugging tool the IDE can launch: the base name of its executable, a
 * download page offered when it is missing, and how to build its command line from the session
 * data. Each constant overrides commandLineArguments and puts targetArguments in the middle, so
 * the device, interface and speed flags stay the same for every tool while the flags before and
 * after them differ.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.util.SystemInfo
import org.jetbrains.annotations.Nls

import java.nio.file.Path

enum class SeggerTool(
  private val baseExecutableName: String,
  val downloadUrl: String,
) {
  OZONE("Ozone", "https://www.segger.com/products/development-tools/ozone-j-link-debugger/") {
    // The symbol file path is given last as the program to load, so the tool opens the same image
    // the debug session uses.
    override fun commandLineArguments(session: JLinkSessionData): List<String> =
      listOf("-select", "USB") + targetArguments(session) +
      listOf("-programfile", session.symbolFile.toString())
  },
  SYSTEM_VIEW("SystemView", "https://www.segger.com/products/development-tools/systemview/") {
    override fun commandLineArguments(session: JLinkSessionData): List<String> =
      listOf("-recorder", "J-Link") + targetArguments(session) + "-start"
  },
  ;

  /**
   * On Windows a base name X becomes X.exe. findExecutable searches for this exact name on PATH
   * and in the installation folders.
   */
  val executableName: String
    get() = if (SystemInfo.isWindows) "$baseExecutableName.exe" else baseExecutableName

  /**
   * The when has no else branch, so a new constant does not compile until it gets its own message
   * key here.
   */
  val presentableName: @Nls String
    get() = when (this) {
      OZONE -> EmbeddedBundle.message("segger.ozone")
      SYSTEM_VIEW -> EmbeddedBundle.message("segger.systemView")
    }

  abstract fun commandLineArguments(session: JLinkSessionData): List<String>

  fun findExecutable(): Path? = findSeggerExecutable(executableName)
}
