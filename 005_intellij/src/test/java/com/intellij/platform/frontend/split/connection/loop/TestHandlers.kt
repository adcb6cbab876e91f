package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.ConnectionHandler
import com.intellij.platform.frontend.split.connection.link.ConnectionFlowArguments
import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlow
import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlowHandler
import com.intellij.remoteDev.downloader.exceptions.ErrorHttpResponseException
import java.net.URI

/** Answers link:// URLs with its own flow. */
class TestLinkFlowHandler : LinkConnectionFlowHandler {
  override fun createFlow(arguments: ConnectionFlowArguments): LinkConnectionFlow? =
    if (arguments.url.scheme != "link") null
    else object : LinkConnectionFlow {
      override val name = "Test link flow"
      override suspend fun connect() {}
    }
}

/** Accepts unreachable:// URLs, but the host's server answers with an HTTP error. */
class UnreachableHostHandler : ConnectionHandler {
  override fun isApplicable(url: URI) = url.scheme == "unreachable"

  override fun createConnector(url: URI): ConnectionHandler.Connector =
    throw ErrorHttpResponseException("503", 503, null, "The host's server is unavailable")
}
