/*
 * Registers communicator providers through an extension point keyed by message content, so a
 * communicator can be looked up by content kind.
 */
package com.intellij.database.cloud.jba

import com.intellij.openapi.util.KeyedExtensionCollector

interface CloudCommunicatorProvider {
  val communicator: CloudCommunicator

  companion object {
    val EP_COLLECTOR: KeyedExtensionCollector<CloudCommunicatorProvider, MessageContent> =
      KeyedExtensionCollector("com.intellij.database.cloudCommunicatorProvider")
  }
}
