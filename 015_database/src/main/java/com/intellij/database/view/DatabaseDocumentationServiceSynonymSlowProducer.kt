/*
 * Wraps the documentation service's slow synonym producer as a function taking a synonym and
 * builder, forwarding both.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicSynonym

internal class DatabaseDocumentationServiceSynonymSlowProducer(private val service: DatabaseDocumentationService) : Function2<BasicSynonym, StringBuilder, Unit> {
  override fun invoke(synonym: BasicSynonym, builder: StringBuilder) {
    service.produceForSynonymSlow(synonym, builder)
  }
}
