/*
 * Offers the QEMU ARM system emulator as a GDB server, with only a machine list in its panel.
 * gatherData runs the executable with "-M help" and turns each machine line into a device in
 * state.devicesTree. The connection string passes the selected machine and opens a GDB TCP port.
 * It starts the guest halted and without graphics, and resets go through "monitor system_reset".
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel

class Qemu : GdbServer(GdbServerType.QEMU) {
  override val displayName: String get() = EmbeddedBundle.message("qemu.displayname")

  override val defaultServerExecutableName: String
    get() = if (SystemInfo.isWindows) "qemu-system-arm.exe" else "qemu-system-arm"

  override val resetCommand = "monitor system_reset"

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.qemu")) {}

      separator()
      devicesListRows(wizard)
    }
  }

  override fun gatherData(project: Project, state: GdbWizardOptions) {
    val gdbserver = getGdbserverLocation(state)
    
    val devicesRoot = DevicesTreeBuilder()

    val processOutput = gatherProcessOutput(false, gdbserver, "-M", "help")
    val splitRegex = "\\s+".toRegex()

    // The first non-empty line of the output is a header
    processOutput.stdout.split("\n")
      .filter { it.isNotEmpty() }
      .drop(1)
      .map { it.trim() }
      .forEach { line ->
        val split = line.split(splitRegex, limit = 2)
        // Each trimmed line is split at its first whitespace run. For example, "virt   QEMU
        // virtual machine" gives key "virt" and details "QEMU virtual machine". A one-word line
        // yields a single element, so the key and details are the same word.
        devicesRoot.addNode(Device(key = split.first(), details = split.last()))
      }
    state.devicesTree = validateNonEmptyTree(devicesRoot.build())
  }

  /**
   * For port 1234 and machine "virt" this yields " -machine virt -gdb tcp::1234 -S -nographic",
   * including the leading space.
   */
  override fun generateConnectionString(state: GdbWizardOptions, port: Int) = " -machine ${selectedDeviceKey(state)} -gdb tcp::$port -S -nographic"
}
