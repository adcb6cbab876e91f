package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.v1

import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/** A cache variable of a configure preset: `"X": "v"`, `"X": true` or `"X": {"type": "BOOL", "value": "ON"}`. */
@Serializable(with = CacheVariableSerializer::class)
data class CacheVariable(val value: String, val type: String? = null)

private fun JsonPrimitive.cacheValue(): String = booleanOrNull?.let { if (it) "TRUE" else "FALSE" } ?: content

internal object CacheVariableSerializer : KSerializer<CacheVariable> {
  override val descriptor: SerialDescriptor = CacheVariableObject.serializer().descriptor

  override fun deserialize(decoder: Decoder): CacheVariable = when (val element = (decoder as JsonDecoder).decodeJsonElement()) {
    is JsonObject -> JSON.decodeFromJsonElement(CacheVariableObject.serializer(), element).let { CacheVariable(it.value, it.type) }
    is JsonPrimitive -> CacheVariable(element.cacheValue())
    else -> throw IllegalArgumentException("Invalid cache variable: $element")
  }

  override fun serialize(encoder: Encoder, value: CacheVariable) =
    CacheVariableObject.serializer().serialize(encoder, CacheVariableObject(value.value, value.type))
}

/** The `value` of a cache variable's object form: a string, or a boolean read as TRUE/FALSE. */
internal object CacheVariableValueSerializer : KSerializer<String> {
  override val descriptor: SerialDescriptor = JsonPrimitive.serializer().descriptor

  override fun deserialize(decoder: Decoder): String =
    ((decoder as JsonDecoder).decodeJsonElement() as JsonPrimitive).cacheValue()

  override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}
