/*
 * Singleton function that converts a DbElement to its BasicElement through toBasicElement.
 */
package com.intellij.database.view

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.psi.DbElement

private object ToBasicElementFunction : (DbElement) -> BasicElement {
  override fun invoke(element: DbElement): BasicElement {
    return element.toBasicElement()
  }
}
