package com.intellij.database.settings

/**
 * Reads whether protocol-less web URLs are treated as HTTP.
 */
internal class WebUrlWithoutProtocolAssumedHttpGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isWebUrlWithoutProtocolAssumedHttp.invoke()
}
