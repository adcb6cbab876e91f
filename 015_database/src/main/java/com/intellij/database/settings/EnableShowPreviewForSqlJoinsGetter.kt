package com.intellij.database.settings

/**
 * Re-reads the preview flag on every call rather than capturing its value.
 */
internal class EnableShowPreviewForSqlJoinsGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isEnableShowPreviewForSqlJoins.invoke()
}
