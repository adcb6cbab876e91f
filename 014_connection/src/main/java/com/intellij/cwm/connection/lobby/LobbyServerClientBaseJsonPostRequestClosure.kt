/*
 * Wraps a Json instance as a function from JSON text to a decoded value, taking the serializer
 * from that instance's serializers module.
 */
package com.intellij.cwm.connection.lobby

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

internal class LobbyServerClientBaseJsonPostRequestClosure(private val receiver: Json) : (String) -> Any? {
  override fun invoke(text: String): Any? = receiver.decodeFromString(receiver.serializersModule.serializer(), text)
}
