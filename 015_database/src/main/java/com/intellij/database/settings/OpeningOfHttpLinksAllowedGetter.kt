package com.intellij.database.settings

/**
 * The HTTP flag is separate from the HTTPS flag and read independently.
 */
internal class OpeningOfHttpLinksAllowedGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfHttpLinksAllowed.invoke()
}
