/*
 * Wraps one protocol call that disables a plugin, identified by its id string, and reports a
 * Boolean to the caller.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.extensions.PluginId
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.thinclient.pluginsSync.ThinClientPluginSyncProtocolHelper

// Disables the plugin through the protocol; a failure is logged.
internal class PluginDisableTask(private val protocol: IProtocol, private val pluginId: PluginId) {
    suspend operator fun invoke(): Boolean {
        val result = runCatching {
            ThinClientPluginSyncProtocolHelper.disablePlugin(protocol, pluginId.idString)
            false
        }
        // A thrown failure gives null here, which becomes false; a completed call also yields
        // false from the block.
        return result.getOrLogException(ConnectionFlowRunner.logger) ?: false
    }
}
