/*
 * Exposes the service's slow data-source producer as a function, forwarding the node and builder
 * unchanged.
 */
package com.intellij.database.view

internal class DatabaseDocumentationServiceDataSourceSlowProducer(private val service: DatabaseDocumentationService) : Function2<DataSourceNode, StringBuilder, Unit> {
  override fun invoke(node: DataSourceNode, builder: StringBuilder) {
    service.produceForDataSourceSlow(node, builder)
  }
}
