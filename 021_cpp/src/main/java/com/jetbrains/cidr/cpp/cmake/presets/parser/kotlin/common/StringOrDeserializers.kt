package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.JSON
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.Condition
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v3.TrueCondition
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private fun Decoder.element(): JsonElement = (this as JsonDecoder).decodeJsonElement()

/** `"inherits": "a"` and `"inherits": ["a", "b"]` both read as a list. */
internal class StringOrStringListDeserializer : KSerializer<List<String>> {
  private val listSerializer = ListSerializer(String.serializer())
  override val descriptor: SerialDescriptor = listSerializer.descriptor

  override fun deserialize(decoder: Decoder): List<String> = when (val element = decoder.element()) {
    is JsonArray -> JSON.decodeFromJsonElement(listSerializer, element)
    is JsonPrimitive -> listOf(element.content)
    else -> emptyList()
  }

  override fun serialize(encoder: Encoder, value: List<String>) = listSerializer.serialize(encoder, value)
}

/** `"architecture": "x64"` reads as a value with the default strategy; the object form reads as it is. */
internal class StringOrValueStrategyPairDeserializer : KSerializer<ValueStrategyPair> {
  override val descriptor: SerialDescriptor = ValueStrategyPair.serializer().descriptor

  override fun deserialize(decoder: Decoder): ValueStrategyPair = when (val element = decoder.element()) {
    is JsonPrimitive -> ValueStrategyPair(element.content)
    else -> JSON.decodeFromJsonElement(ValueStrategyPair.serializer(), element)
  }

  override fun serialize(encoder: Encoder, value: ValueStrategyPair) = ValueStrategyPair.serializer().serialize(encoder, value)
}

/**
 * A condition that always holds: what a preset's `condition` is when it is no known two-operand comparison. A
 * serializer (the JSON reader takes the strategy it selects as one); written as CMake's constant condition.
 */
internal object TrueConditionDeserializer : KSerializer<Condition> {
  override val descriptor: SerialDescriptor = JsonElement.serializer().descriptor

  override fun deserialize(decoder: Decoder): Condition {
    decoder.element()
    return TrueCondition
  }

  override fun serialize(encoder: Encoder, value: Condition) =
    JsonElement.serializer().serialize(encoder, JsonObject(mapOf("type" to JsonPrimitive("const"), "value" to JsonPrimitive(true))))
}
