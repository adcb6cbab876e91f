package com.intellij.database.settings

/**
 * Writes the HTTPS permission directly onto the captured settings object.
 */
internal class OpeningOfHttpsLinksAllowedSetter(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsOpeningOfHttpsLinksAllowed.invoke(p1)
}
