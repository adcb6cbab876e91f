package com.intellij.database.settings

internal class DatabaseSettingsDataViewsCreatePanelPanelClosure1x6x2x2(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsWebUrlWithoutProtocolAssumedHttp.invoke(p1)
}
