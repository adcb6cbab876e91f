package com.intellij.database.settings

/**
 * Reports whether HTTPS links may be opened, read fresh each call.
 */
internal class OpeningOfHttpsLinksAllowedGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfHttpsLinksAllowed.invoke()
}
