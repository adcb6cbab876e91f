// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection.link

import com.intellij.openapi.extensions.ExtensionPointName

/** A connection flow a link handler provides for the links it knows. */
interface LinkConnectionFlow {
  val name: String

  suspend fun connect()
}

/** Offers its own flow for the links it knows, null for others. */
interface LinkConnectionFlowHandler {
  fun createFlow(arguments: ConnectionFlowArguments): LinkConnectionFlow?

  companion object {
    @JvmField
    val EP: ExtensionPointName<LinkConnectionFlowHandler> = ExtensionPointName.create("com.intellij.platform.frontend.split.linkConnectionFlowHandler")
  }
}
