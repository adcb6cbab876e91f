package com.intellij.database.settings

/**
 * Changes only the HTTP permission; the HTTPS setting stays untouched.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x1x2x2(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsOpeningOfHttpLinksAllowed.invoke(p1)
}
