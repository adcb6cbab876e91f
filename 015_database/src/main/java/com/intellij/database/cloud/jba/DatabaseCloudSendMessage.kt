/*
 * Base for outgoing messages, which emit their content as id-keyed byte arrays.
 */
package com.intellij.database.cloud.jba

abstract class DatabaseCloudSendMessage(val messageContent: MessageContent) {
  abstract fun serialize(consumer: (String, ByteArray) -> Unit)
}
