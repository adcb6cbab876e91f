package com.intellij.database.settings

/**
 * Getter half of a read/write pair for the SQL joins editing flag.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x5x2x1(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isEnableEditSqlJoins.invoke()
}
