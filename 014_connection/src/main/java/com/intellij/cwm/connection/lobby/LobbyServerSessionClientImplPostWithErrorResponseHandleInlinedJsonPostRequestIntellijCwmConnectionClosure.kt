package com.intellij.cwm.connection.lobby

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

class LobbyServerSessionClientImplPostWithErrorResponseHandleInlinedJsonPostRequestIntellijCwmConnectionClosure(private val receiver: Any) : (String) -> Any? {
  // The concrete response type is supplied where postWithErrorResponseHandle is inlined
  override operator fun invoke(text: String): Any? {
    val json = receiver as Json
    // The serializer is looked up for Any? in the receiver's serializers module, so decoding
    // depends on what that module can resolve.
    return json.decodeFromString(json.serializersModule.serializer<Any?>(), text)
  }
}
