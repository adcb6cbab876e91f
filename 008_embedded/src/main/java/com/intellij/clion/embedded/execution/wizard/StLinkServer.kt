/*
 * Supports the ST-LINK GDB server, whose location is taken from an STM32CubeIDE installation
 * instead of being a standalone executable. gatherData works out the Eclipse folder from the
 * chosen IDE path and scans its plugins for the newest gdb-server and CubeProgrammer folders. It
 * then stores both tool paths in state.stTools. generateConnectionString and getGdbserverExe read
 * stTools through checkNotNull, so they throw until gatherData has succeeded.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel
import java.io.File
import java.nio.file.Paths

class StLinkServer: GdbServer(GdbServerType.STLINK) {
  override val displayName: String get() = EmbeddedBundle.message("st.link.gdb.server.displayname")

  override val defaultServerExecutableName: String
    get() = if (SystemInfo.isWindows) "stm32cubeide.exe" else if (SystemInfo.isMac) "STM32CubeIDE.app" else "stm32cubeide"

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.stlink.gdb.server")) {}
      separator()
      interfacesRow(wizard)
      speedRow(wizard, "8000", *arrayOf("AUTO", "5", "25", "100", "240", "950", "1800", "4000", "8000", "24000"))
      resetStrategyRow(wizard, ResetStrategy.DEFAULT, ResetStrategy.ATTACH, ResetStrategy.UNDER_RESET)
    }
  }

  override fun generateConnectionString(state: GdbWizardOptions, port: Int) = buildString {
    // The programmer path is quoted so that a directory containing spaces stays one argument.
    append("-p $port -cp \"${checkNotNull(state.stTools).programmerPath}\"")

    // Only a string that parses as an unsigned integer adds the flag. "8000" gives " --frequency
    // 8000", while "AUTO", null or "-5" add nothing.
    if (state.frequency?.toUIntOrNull() != null) append(" --frequency ${state.frequency}")
    if (state.interfaceType == GdbWizardOptions.Companion.TransportInterface.SWD) append(" --swd")

    // DEFAULT, and any strategy other than these two, adds no flag.
    when (state.resetStrategy) {
      ResetStrategy.ATTACH -> append(" --attach")
      ResetStrategy.UNDER_RESET -> append(" --initialize-reset")
      else -> { }
    }
  }

  /**
   * Every lookup step funnels through this, so a missing or invalid file at any point raises the
   * same wrong-executable CommitStepException.
   */
  private fun File?.ensure(test: (File) -> Boolean): File {
    return if (this != null && test(this)) this else throw CommitStepException(EmbeddedBundle.message("stm32.cube.ide.wrong.executable"))
  }

  override fun findDefaultLocation(): String? {
    if (SystemInfo.isMac) {
      val stm32cubeide = "/Applications/STM32CubeIDE.app"
      return if (File(stm32cubeide).canExecute()) stm32cubeide else null
    }
    // listFiles returns null when the folder is absent, which makes the result null. Subfolders
    // are tried in descending name order, compared as strings.
    val dir = (if (SystemInfo.isWindows) File("C:\\ST") else File("/opt/st")).listFiles()
    if (dir != null) {
      val sorted = dir.asList().sortedWith(compareByDescending { it.name })
      // For each subfolder, two places are checked: the executable directly inside it and inside
      // its STM32CubeIDE subfolder. The first executable found wins.
      val paths = sorted.flatMap { listOf(File(it, defaultServerExecutableName), File(File(it, "STM32CubeIDE"), defaultServerExecutableName)) }
      return paths.firstOrNull { it.canExecute() }?.toString()
    }
    return null
  }

  // Plugin folder names end with a numeric date suffix after the last dot
  private fun selectLatest(fileAndDate: Pair<File?, Long>, anotherFile: File): Pair<File?, Long> {
    // The candidate replaces the current best only when its suffix is strictly larger. A name with
    // no dot keeps the current best. A non-numeric suffix becomes -1, which never beats the -1
    // start, so such folders are never chosen.
    val dotePos = anotherFile.name.lastIndexOf('.')
    if (dotePos < 0) return fileAndDate
    val date = anotherFile.name.substring(dotePos + 1).toLongOrNull(10) ?: -1
    return if (date > fileAndDate.second) Pair(anotherFile, date) else fileAndDate
  }

  override fun gatherData(project: Project, state: GdbWizardOptions) {
    // On macOS the chosen path is the .app bundle, so Eclipse lives inside Contents/Eclipse.
    // Elsewhere it is the folder that holds the executable.
    val eclipseFolder = if (SystemInfo.isMac)
      Paths.get(getGdbserverLocation(state) + "/Contents/Eclipse")
    else 
      Paths.get(getGdbserverLocation(state)).parent
          
    val pluginsFolder = eclipseFolder.resolve("plugins").toFile().ensure {
      it.isDirectory
    }

    var gdbServerFolderAndDate = Pair<File?, Long>(null, -1)
    var stProgrammerAndDate = Pair<File?, Long>(null, -1)
    // If the listing fails, or no matching plugin has a numeric suffix, the first element of the
    // pair stays null and the ensure calls below throw.
    pluginsFolder.listFiles()?.forEach {
      if (it.isDirectory) {
        when {
          it.name.startsWith("com.st.stm32cube.ide.mcu.externaltools.stlink-gdb-server") -> gdbServerFolderAndDate = selectLatest(gdbServerFolderAndDate, it)
          it.name.startsWith("com.st.stm32cube.ide.mcu.externaltools.cubeprogrammer") -> stProgrammerAndDate = selectLatest(stProgrammerAndDate, it)
          else -> {}
        }
      }
    }
    val gdbServerApp = gdbServerFolderAndDate.first?.resolve("tools/bin")?.resolve(if (SystemInfo.isWindows) "ST-LINK_gdbserver.exe" else "ST-LINK_gdbserver").ensure {
      it.canExecute()
    }.toPath()

    val programmerPath = stProgrammerAndDate.first?.resolve("tools/bin").ensure {
      it.isDirectory
    }.toPath()

    // Both paths are stored together, and later calls depend on them being present.
    state.stTools = StToolsPaths(gdbServerApp, programmerPath)
  }

  /**
   * Returns the discovered ST-LINK_gdbserver path, not the IDE location the user chose.
   */
  override fun getGdbserverExe(state: GdbWizardOptions) = checkNotNull(state.stTools).gdbServerApp.toString()
}
