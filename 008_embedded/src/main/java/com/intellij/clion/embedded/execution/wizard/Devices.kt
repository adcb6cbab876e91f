package com.intellij.clion.embedded.execution.wizard

import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode

/**
 * One target device a server reports: [key] is what the server's command line takes, [deviceName]
 * what the list shows, [vendor] and [group] the folders it is listed under (empty: none).
 */
class Device(
  key: String,
  val vendor: String = "",
  val group: String = "",
  deviceName: String = key,
  details: String? = null,
) {
  val mcuKey: String = key
  val mcuName: String = deviceName
  val description: String? = details?.takeIf { it.isNotBlank() && it != key }
}

sealed class DevicesTreeNodeData {
  class GroupData(val name: String) : DevicesTreeNodeData() {
    override fun toString() = name
  }

  class DeviceData(val device: Device) : DevicesTreeNodeData() {
    override fun toString() = device.mcuName
  }
}

/** A node of the devices tree: a vendor or group folder, or a [DeviceNode]. */
open class DevicesTreeNode(data: DevicesTreeNodeData) : DefaultMutableTreeNode(data) {
  override fun getUserObject(): DevicesTreeNodeData = super.getUserObject() as DevicesTreeNodeData

  class DeviceNode(data: DevicesTreeNodeData.DeviceData) : DevicesTreeNode(data) {
    override fun getUserObject(): DevicesTreeNodeData.DeviceData = super.getUserObject() as DevicesTreeNodeData.DeviceData
  }
}

/** Collects devices and builds the tree vendor, group, device, in the order they were added. */
class DevicesTreeBuilder {
  private val root = DevicesTreeNode(DevicesTreeNodeData.GroupData(""))

  fun addNode(device: Device) {
    var parent = root
    for (folder in listOf(device.vendor, device.group).filter { it.isNotEmpty() }) {
      parent = parent.children().asSequence().filterIsInstance<DevicesTreeNode>()
                 .firstOrNull { it !is DevicesTreeNode.DeviceNode && it.userObject.toString() == folder }
               ?: DevicesTreeNode(DevicesTreeNodeData.GroupData(folder)).also { parent.add(it) }
    }
    parent.add(DevicesTreeNode.DeviceNode(DevicesTreeNodeData.DeviceData(device)))
  }

  fun build(): DevicesTreeNode = root
}

/** What the ST-LINK server needs from an STM32CubeIDE install: its server binary and the programmer folder. */
data class StToolsPaths(val gdbServerApp: Path, val programmerPath: Path)
