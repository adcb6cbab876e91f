/*
 * Adapts LinkConnectionFlow to ConnectionFlow. The name is read once at construction, and start
 * calls connect.
 */
package com.intellij.platform.frontend.split.connection.loop

import com.intellij.platform.frontend.split.connection.link.LinkConnectionFlow

/**
 * Bridges [LinkConnectionFlow] to the generic [ConnectionFlow] interface.
 */
class LinkFlowConnector(private val flow: LinkConnectionFlow) : ConnectionFlow {
  override val connectionName: String = flow.name

  override suspend fun start() {
    flow.connect()
  }
}
