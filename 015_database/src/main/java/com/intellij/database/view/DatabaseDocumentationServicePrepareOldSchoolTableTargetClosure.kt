/*
 * Forwards a table or view and its builder to the documentation service's fast table producer, as
 * a two-argument function.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicTableOrView

internal class DatabaseDocumentationServicePrepareOldSchoolTableTargetClosure(private val service: DatabaseDocumentationService) : Function2<BasicTableOrView, StringBuilder, Unit> {
  override fun invoke(table: BasicTableOrView, builder: StringBuilder) {
    service.produceForTableFast(table, builder)
  }
}
