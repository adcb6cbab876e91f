/*
 * Forwards a data-source node and builder to the service's fast data-source producer, as a
 * function.
 */
package com.intellij.database.view

internal class DatabaseDocumentationServicePrepareQuickDocClosure(private val service: DatabaseDocumentationService) : Function2<DataSourceNode, StringBuilder, Unit> {
  override fun invoke(node: DataSourceNode, builder: StringBuilder) {
    service.produceForDataSourceFast(node, builder)
  }
}
