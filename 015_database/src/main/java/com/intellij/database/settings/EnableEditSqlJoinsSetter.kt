package com.intellij.database.settings

/**
 * Stores the value unchanged; any validation belongs to the settings setter.
 */
internal class EnableEditSqlJoinsSetter(val receiver: DatabaseSettings): (Boolean) -> Unit {
  override fun invoke(p1: Boolean): Unit = receiver::setEnableEditSqlJoins.invoke(p1)
}
