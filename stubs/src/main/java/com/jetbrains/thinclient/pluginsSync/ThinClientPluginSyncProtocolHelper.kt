// Stand-in for the host platform.
package com.jetbrains.thinclient.pluginsSync

import com.jetbrains.rd.framework.IProtocol
import java.util.concurrent.ConcurrentHashMap

object ThinClientPluginSyncProtocolHelper {
  /** The plugins disabled in this client at the host's request. */
  val disabledPluginIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

  /** Disables the plugin in this client and tells the host. */
  fun disablePlugin(protocol: IProtocol, pluginId: String) {
    disabledPluginIds.add(pluginId)
    protocol.send("pluginDisabled $pluginId")
  }
}
