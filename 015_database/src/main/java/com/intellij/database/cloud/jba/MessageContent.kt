/*
 * Lists kinds of message content; data source templates are the only kind.
 */
package com.intellij.database.cloud.jba

enum class MessageContent {
  DATASOURCE_TEMPLATE
}
