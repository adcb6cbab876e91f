package com.intellij.database.settings

/**
 * Reports whether HTTPS links may be opened, read fresh each call.
 */
internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x1x1x1(val receiver: DatabaseSettings): () -> Boolean {
  override fun invoke(): Boolean = receiver::isOpeningOfHttpsLinksAllowed.invoke()
}
