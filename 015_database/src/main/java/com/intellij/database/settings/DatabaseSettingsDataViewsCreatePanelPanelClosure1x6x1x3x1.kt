package com.intellij.database.settings

/**
 * Local file URL permission, read live from the receiver on each invocation.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x1x3x1(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfLocalFileUrlsAllowed.invoke()
}
