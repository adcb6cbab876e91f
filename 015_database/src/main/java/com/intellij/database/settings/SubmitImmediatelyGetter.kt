package com.intellij.database.settings

/**
 * Reads the current flag every call, so later changes are always seen.
 */
internal class SubmitImmediatelyGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isSubmitImmediately.invoke()
}
