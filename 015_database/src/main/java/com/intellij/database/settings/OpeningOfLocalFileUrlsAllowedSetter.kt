package com.intellij.database.settings

/**
 * Writes the local file URL permission straight to the receiver.
 */
internal class OpeningOfLocalFileUrlsAllowedSetter(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsOpeningOfLocalFileUrlsAllowed.invoke(p1)
}
