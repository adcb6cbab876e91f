/*
 * Wraps the documentation service's slow table-or-view producer as a function taking a table and
 * builder, forwarding both.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicTableOrView

internal class DatabaseDocumentationServiceTableSlowProducer(private val service: DatabaseDocumentationService) : Function2<BasicTableOrView, StringBuilder, Unit> {
  override fun invoke(table: BasicTableOrView, builder: StringBuilder) {
    service.produceForTableSlow(table, builder)
  }
}
