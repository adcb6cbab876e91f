/*
 * Holds the options gathered by the GDB server wizard. The delegated properties are serializable
 * state with defaults, while the @Transient fields exist only for the running wizard. Setting
 * selectedDevice also updates selectedDeviceName.
 */
package com.intellij.clion.embedded.execution.wizard

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Transient
import com.jetbrains.cidr.cpp.execution.gdbserver.DownloadType
import javax.swing.tree.DefaultMutableTreeNode

class GdbWizardOptions : BaseState() {
  companion object {
    enum class TransportInterface {
      JTAG,
      SWD,
    }
  }

  var interfaceType by enum(TransportInterface.SWD)
  var frequency by string("")
  var debugProbe by string("")
  var remotePort by string("")
  var gdbserverLocations by map<String, String>()
  var resetStrategy by enum(ResetStrategy.DEFAULT)
  var targetValue by string("")
  var downloadType by enum(DownloadType.UPDATED_ONLY)
  var selectedDeviceName by string("")

  /**
   * Transient and therefore not saved; the wizard checks and uses it only while the dialog is
   * open.
   */
  @Transient var configurationName: String = ""

  @Transient var selectedDevice: Device? = null
    set(value) {
      field = value
      // A null device clears the stored name to an empty string.
      selectedDeviceName = value?.mcuName ?: ""
    }

  @Transient var devicesTree: DefaultMutableTreeNode = DefaultMutableTreeNode()
  @Transient var stTools: StToolsPaths? = null
}
