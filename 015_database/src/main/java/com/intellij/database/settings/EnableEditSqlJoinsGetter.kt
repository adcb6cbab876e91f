package com.intellij.database.settings

/**
 * Getter half of a read/write pair for the SQL joins editing flag.
 */
internal class EnableEditSqlJoinsGetter(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isEnableEditSqlJoins.invoke()
}
