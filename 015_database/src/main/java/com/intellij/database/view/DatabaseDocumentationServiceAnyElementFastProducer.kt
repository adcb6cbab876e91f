/*
 * Wraps the documentation service's fast producer for any element as a function of element and
 * builder, forwarding both unchanged.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicElement

internal class DatabaseDocumentationServiceAnyElementFastProducer(private val service: DatabaseDocumentationService) : Function2<BasicElement, StringBuilder, Unit> {
  override fun invoke(element: BasicElement, builder: StringBuilder) {
    service.produceForAnyElementFast(element, builder)
  }
}
