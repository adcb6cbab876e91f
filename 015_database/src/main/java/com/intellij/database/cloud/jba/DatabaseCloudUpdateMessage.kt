/*
 * Base for incoming messages that turn received bytes into parsed items.
 */
package com.intellij.database.cloud.jba

abstract class DatabaseCloudUpdateMessage<T>(val messageContent: MessageContent) {
  abstract fun parse(inputStream: ByteArray): Collection<T>
}
