// Stand-in for the host platform's remote-call client: frontend and backend run in one process here, so a contract
// resolves to the backend implementation registered in plugin.xml under com.intellij.platform.rpc.remoteApiImplementation.
package com.intellij.platform.rpc

import com.intellij.openapi.extensions.ExtensionPointName
import fleet.rpc.RemoteApi
import fleet.rpc.RemoteApiDescriptor

object RemoteApiProviderService {
  private val IMPLEMENTATIONS = ExtensionPointName.create<Any>("com.intellij.platform.rpc.remoteApiImplementation")

  suspend fun <T : RemoteApi<*>> resolve(descriptor: RemoteApiDescriptor<T>): T =
    descriptor.apiClass.cast(IMPLEMENTATIONS.extensionList.firstOrNull { descriptor.apiClass.isInstance(it) }
                             ?: throw IllegalStateException("no backend implementation of ${descriptor.apiClass.name}"))
}
