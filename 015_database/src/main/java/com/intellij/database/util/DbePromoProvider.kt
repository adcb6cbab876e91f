/*
 * Supplies the promo button's label and click action. A null label makes the promo panel leave out
 * the button.
 */
package com.intellij.database.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.NlsContexts

interface DbePromoProvider {
  @get:NlsContexts.Button
  val promoButtonText: String?

  fun executePromoButtonAction(dataContext: DataContext)
}
