/*
 * Loads the device tree via JLinkServer.readDevicesList each time the function is invoked; the
 * coroutine scope argument is not passed on.
 */
package com.intellij.clion.embedded.execution.debugtargets.segger

import com.intellij.clion.embedded.execution.wizard.DevicesTreeNode
import com.intellij.clion.embedded.execution.wizard.JLinkServer
import kotlinx.coroutines.CoroutineScope

internal class JLinkDebugTargetEditorDevicesListReader : suspend (CoroutineScope) -> DevicesTreeNode {
    override suspend fun invoke(scope: CoroutineScope): DevicesTreeNode = JLinkServer.readDevicesList()
}
