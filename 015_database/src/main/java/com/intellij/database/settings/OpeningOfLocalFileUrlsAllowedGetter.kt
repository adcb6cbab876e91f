package com.intellij.database.settings

/**
 * Local file URL permission, read live from the receiver on each invocation.
 */
internal class OpeningOfLocalFileUrlsAllowedGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfLocalFileUrlsAllowed.invoke()
}
