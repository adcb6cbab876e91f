package com.intellij.database.settings

/**
 * Writes the flag on the captured settings instance; nothing is cached here.
 */
internal class AddToSortViaAltClickSetter(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  /**
   * Each call forwards to the setter, so repeated identical values still invoke it.
   */
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setAddToSortViaAltClick.invoke(p1)
}
