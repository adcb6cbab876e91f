/*
 * Offers pyOCD as a GDB server in the wizard. The panel collects speed, reset strategy and a
 * target device. gatherData runs the chosen executable with "list --targets --no-header" and fills
 * state.devicesTree from its output. generateConnectionString then turns the selected device,
 * frequency and reset strategy from state into a "gdbserver" argument line.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel

class PyOcdServer : GdbServer(GdbServerType.PYOCD) {
  override val displayName: String get() = EmbeddedBundle.message("pyocd.gdb.server.displayname")

  override val defaultServerExecutableName: String
    get() = if (SystemInfo.isWindows) "pyocd.exe" else "pyocd"

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.pyocd")) {}

      separator()
      speedRow(wizard, "AUTO", *arrayOf("AUTO", "400", "1000", "2000", "4000", "8000", "12000"))
      resetStrategyRow(wizard, *ResetStrategy.entries.toTypedArray())
      devicesListRows(wizard)
    }
  }

  override fun gatherData(project: Project, state: GdbWizardOptions) {
    val gdbserver = getGdbserverLocation(state)

    val processOutput = gatherProcessOutput(true, gdbserver, "list", "--targets", "--no-header")
    val devicesRoot = DevicesTreeBuilder()
    val splitRegex = "\\s\\s+".toRegex()
    processOutput.stdout.split("\n")
      .filter { it.isNotEmpty() }
      .forEach { line ->
        val split = line.split(splitRegex, limit = 4)
        // Any non-empty line with fewer than four fields aborts the whole step and shows the
        // offending line. The limit means a line can never produce more than four fields.
        if (split.size != 4)
          throw CommitStepException(EmbeddedBundle.message("gdb.servers.wizard.devices.parse.error", line))
        devicesRoot.addNode(Device(key = split[1], deviceName = split[2]))
      }
    state.devicesTree = validateNonEmptyTree(devicesRoot.build())
  }

  override fun generateConnectionString(state: GdbWizardOptions, port: Int) = buildString {
    append("gdbserver -p $port -t ${selectedDeviceKey(state)}")
    // "AUTO", null or blank leave out -f entirely, while "4000" appends " -f 4000".
    if (state.frequency != "AUTO" && !state.frequency.isNullOrBlank()) {
      append(" -f ${state.frequency}")
    }
    // Any other strategy, such as DEFAULT, adds no --connect flag. For example, port 3333, key
    // "k", frequency "AUTO" and ATTACH give "gdbserver -p 3333 -t k --connect attach".
    when (state.resetStrategy) {
      ResetStrategy.ATTACH -> append(" --connect attach")
      ResetStrategy.UNDER_RESET -> append(" --connect under-reset")
      ResetStrategy.PRE_RESET -> append(" --connect pre-reset")
      ResetStrategy.HALT -> append(" --connect halt")
      else -> { }
    }
  }
}
