package com.intellij.database.settings

/**
 * Changes only the HTTP permission; the HTTPS setting stays untouched.
 */
internal class OpeningOfHttpLinksAllowedSetter(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsOpeningOfHttpLinksAllowed.invoke(p1)
}
