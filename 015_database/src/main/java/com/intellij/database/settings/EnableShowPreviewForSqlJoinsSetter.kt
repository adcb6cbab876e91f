package com.intellij.database.settings

/**
 * Setter paired with the preview getter; keep both bound to one receiver.
 */
internal class EnableShowPreviewForSqlJoinsSetter(val receiver: DatabaseSettings): (Boolean) -> Unit {
  override fun invoke(p1: Boolean): Unit = receiver::setEnableShowPreviewForSqlJoins.invoke(p1)
}
