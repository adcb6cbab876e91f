/*
 * Sets up the PE Micro GDB server for the wizard: a settings panel with its own speed list, a
 * device tree built by running the executable with -devicelist, and a connection string built from
 * the options that the panel and gatherData fill in.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel
import org.jetbrains.annotations.Nls

class PeMicroServer : GdbServer(GdbServerType.PEMICRO) {

  override val displayName: @Nls String
    get() = EmbeddedBundle.message("pemicro.gdb.server.displayname")

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.pemicro")) {}
      separator()
      interfacesRow(wizard)
      // AUTO is preselected. It is not numeric, so generateConnectionString leaves out -speed for
      // it.
      speedRow(wizard, "AUTO", *arrayOf("AUTO",
                                              "100",
                                              "240",
                                              "400",
                                              "600",
                                              "900",
                                              "1000",
                                              "2000",
                                              "4000",
                                              "8000",
                                              "12000",
                                              "16000"))
      devicesListRows(wizard)
    }
  }

  override val defaultServerExecutableName: String
    get() = if (SystemInfo.isWindows) "pegdbserver_console.exe" else "pegdbserver_console"

  override fun generateConnectionString(state: GdbWizardOptions, port: Int): String {
    val device = selectedDeviceKey(state)
    var result = "-startserver -singlesession -serverport=$port -device=$device"
    // -usejtag is added only for JTAG; any other interface adds no interface flag.
    if (state.interfaceType === GdbWizardOptions.Companion.TransportInterface.JTAG) {
      result = "$result -usejtag"
    }
    val speed = state.frequency
    // Only values that parse as unsigned integers are passed. For example, 4000 gives -speed=4000,
    // while AUTO or null adds nothing.
    if (speed?.toUIntOrNull() != null) {
      result = "$result -speed=${state.frequency}"
    }
    return result
  }

  override fun gatherData(project: Project, state: GdbWizardOptions) {
    // The device list is read from the configured executable's stdout, so the server location must
    // already be set in the options.
    val output = gatherProcessOutput(false, getGdbserverLocation(state), "-devicelist")
    val tree = DevicesTreeBuilder()
    // Device entries follow the line that ends with "-devicelist"
    output.stdout.split("\n")
      .filter(String::isNotEmpty)
      .dropWhile { !it.trimEnd().endsWith("-devicelist") }.drop(1).forEach {
        val groups = it.split('_')
        // Example: VENDOR_FAMILY_PART splits into VENDOR, FAMILY and PART. A line with no
        // underscore, such as ABC, gives ABC, an empty second part, and ABC.
        tree.addNode(Device(it, groups.first(), if (1 < groups.size) groups[1] else "", groups.last()))
      }
    state.devicesTree = validateNonEmptyTree(tree.build())
  }
}
