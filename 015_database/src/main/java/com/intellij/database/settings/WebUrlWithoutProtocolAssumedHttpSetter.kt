package com.intellij.database.settings

internal class WebUrlWithoutProtocolAssumedHttpSetter(val receiver: DatabaseSettings): (kotlin.Boolean) -> Unit {
  override fun invoke(p1: kotlin.Boolean): Unit = receiver::setIsWebUrlWithoutProtocolAssumedHttp.invoke(p1)
}
