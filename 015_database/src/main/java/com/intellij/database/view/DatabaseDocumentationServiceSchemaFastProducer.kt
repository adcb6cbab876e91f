/*
 * Wraps the documentation service's fast schema producer as a function taking a schema and
 * builder, forwarding both.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicSchema

internal class DatabaseDocumentationServiceSchemaFastProducer(private val service: DatabaseDocumentationService) : Function2<BasicSchema, StringBuilder, Unit> {
  override fun invoke(schema: BasicSchema, builder: StringBuilder) {
    service.produceForSchemaFast(schema, builder)
  }
}
