package com.intellij.database.settings

/**
 * The HTTP flag is separate from the HTTPS flag and read independently.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x1x2x1(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfHttpLinksAllowed.invoke()
}
