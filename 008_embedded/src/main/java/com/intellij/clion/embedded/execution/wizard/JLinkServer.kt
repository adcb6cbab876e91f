/*
 * Sets up the J-Link GDB server for the wizard: it builds the settings panel, fills the device
 * tree from a bundled JSON resource, finds the server executable and assembles its command-line
 * arguments. gatherData stores the tree in the wizard options, and generateConnectionString later
 * reads the chosen device, interface and frequency back from those options.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.ide.wizard.CommitStepException
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.EnvironmentUtil
import java.io.File
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.annotations.Nls

class JLinkServer : GdbServer(GdbServerType.JLINK) {

  override val displayName: @Nls String
    get() = EmbeddedBundle.message("jlink.gdb.server.displayname")

  override fun getDialogPanel(wizard: GdbServerWizard): DialogPanel {
    return panel {
      row(EmbeddedBundle.message("label.jlink.gdb.server")) {}
      separator()
      interfacesRow(wizard)
      // The speed choices are SPEEDS, with DEFAULT_SPEED preselected; 8000 appears in that list.
      speedRow(wizard, DEFAULT_SPEED, *SPEEDS)
      devicesListRows(wizard)
    }
  }

  @Throws(CommitStepException::class)
  override fun gatherData(project: Project, state: GdbWizardOptions) {
    // The base step runs first. The device tree is then read from the bundled resource rather than
    // queried from the executable.
    super.gatherData(project, state)
    val tree = readDevicesList()
    state.devicesTree = validateNonEmptyTree(tree)
  }

  override fun findDefaultLocation(): String? {
    return findDefaultGdbserverLocation()
  }

  override val defaultServerExecutableName: String
    get() = DEFAULT_GDBSERVER_NAME

  override fun generateConnectionString(state: GdbWizardOptions, port: Int): String {
    val device = selectedDeviceKey(state)
    // Example: device STM32F407VG, interface SWD, speed 4000 and port 2331 give -device
    // "STM32F407VG" -if swd -speed 4000 -port 2331 -nogui -singlerun.
    val hostInterface = state.interfaceType.toString().lowercase(Locale.getDefault())
    val speed = state.frequency
    return """-device "$device" -if $hostInterface -speed $speed -port $port -nogui -singlerun"""
  }

  companion object {
    /**
     * This name is both the default executable name and the file name searched for on PATH and
     * under the vendor folders.
     */
    val DEFAULT_GDBSERVER_NAME = if (SystemInfo.isWindows) "JLinkGDBServerCL.exe" else "JLinkGDBServerCLExe"
    val SPEEDS = arrayOf("AUTO",
                         "ADAPTIVE",
                         "400",
                         "500",
                         "600",
                         "750",
                         "900",
                         "1000",
                         "1333",
                         "1600",
                         "2000",
                         "3200",
                         "4000",
                         "4800",
                         "6000",
                         "8000",
                         "9600",
                         "12000",
                         "16000")
    const val DEFAULT_SPEED = "8000"
    const val HOST_INTERFACE = "USB"


    fun readDevicesList(): DevicesTreeNode {
      val builder = DevicesTreeBuilder()
      val deviceList = javaClass.getResourceAsStream("segger-devices.json")!!
      // The JSON is walked three levels deep: top-level key, then a nested key, then the device
      // key. The device key is passed twice, and a null primitive becomes an empty string.
      val contents = Json.decodeFromStream<JsonElement>(deviceList)
      // Layout: vendor -> group -> device key -> description
      contents.jsonObject.forEach { (image, vendors) ->
        vendors.jsonObject.forEach { (vendor, devices) ->
          devices.jsonObject.forEach { (device, core) ->
            builder.addNode(Device(device, image,
                                   vendor, device, core.jsonPrimitive.contentOrNull ?: ""))
          }
        }
      }
      return builder.build()
    }

    fun findDefaultGdbserverLocation(): String? {
      // A match found through PATH lookup wins, and the folder search below runs only when it
      // returns null.
      var gdbserver = findPathLocation(DEFAULT_GDBSERVER_NAME)
      if (gdbserver == null) {
        val baseFolders = if (SystemInfo.isWindows)
          // Unset ProgramFiles variables are dropped, so a Windows machine may search one folder,
          // two or none.
          listOf("ProgramFiles", "ProgramFiles(x86)")
            .mapNotNull { EnvironmentUtil.getValue(it) }
            .map { base -> File(base, "SEGGER") }
        else
          if (SystemInfo.isMac) listOf(File("/Applications/SEGGER/")) else
            listOf(File("/opt/SEGGER/"))
        gdbserver =
          baseFolders
            .flatMap { baseFolder -> baseFolder.listFiles()?.toList() ?: emptyList() }
            .map { path -> File(path, DEFAULT_GDBSERVER_NAME) }
            .filter { gdbserver -> gdbserver.canExecute() }
            .sortedWith(compareByDescending { it.path })
            .getOrNull(0)
            ?.toString()
      }
      return gdbserver
    }
  }
}
