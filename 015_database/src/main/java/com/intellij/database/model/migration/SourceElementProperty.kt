package com.intellij.database.model.migration

import com.intellij.database.model.ElementDelta
import com.intellij.database.model.basic.BasicElement

// Reads the source element of a delta
internal object SourceElementProperty : (ElementDelta<*>) -> BasicElement? {
  /**
   * May be null when the delta has no source element.
   */
  override fun invoke(delta: ElementDelta<*>): BasicElement? = delta.sourceElement
}
