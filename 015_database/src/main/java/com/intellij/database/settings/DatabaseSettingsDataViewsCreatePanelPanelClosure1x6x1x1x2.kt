package com.intellij.database.settings

/**
 * Writes the HTTPS permission directly onto the captured settings object.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x1x1x2(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsOpeningOfHttpsLinksAllowed.invoke(p1)
}
