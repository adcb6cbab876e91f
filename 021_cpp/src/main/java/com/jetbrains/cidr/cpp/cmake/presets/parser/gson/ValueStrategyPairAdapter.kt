/*
 * Gson adapter that reads either a plain JSON string or an object with string fields "value" and
 * "strategy", producing a ValueStrategyPair and throwing JsonParseException on any other shape.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.gson

import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.Strategy
import com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common.ValueStrategyPair

@Deprecated("to be removed")
class ValueStrategyPairAdapter : TypeAdapter<ValueStrategyPair>() {
  override fun write(out: JsonWriter?, value: ValueStrategyPair?) {
    TODO("Not yet implemented")
  }

  /**
   * A bare string produces a pair through the one-argument constructor, with no strategy read from
   * the JSON.
   */
  override fun read(reader: JsonReader): ValueStrategyPair = when (val token = reader.peek()) {
    JsonToken.STRING -> ValueStrategyPair(reader.nextString())
    JsonToken.BEGIN_OBJECT -> {
      reader.beginObject()
      var value: String? = null
      var strategy: Strategy? = null
      // Keys may appear in either order, and the loop stops at the closing brace. For example,
      // {"strategy": "external", "value": "x"} gives value "x" with Strategy.EXTERNAL.
      while (reader.peek() != JsonToken.END_OBJECT) {
        val name = reader.nextName()
        when (name) {
          valueKey -> {
            ensureToken(reader, JsonToken.STRING)
            value = reader.nextString()
          }
          strategyKey -> {
            ensureToken(reader, JsonToken.STRING)
            // Only the exact lowercase words match; any other string, such as "SET", throws.
            strategy = when (val s = reader.nextString()) {
              setStrategy -> Strategy.SET
              externalStrategy -> Strategy.EXTERNAL
              else -> throw JsonParseException(IllegalStateException("Expected either '$setStrategy' or '$externalStrategy', but got '$s' for $reader"))
            }
          }
        }
      }
      reader.endObject()

      // In the object form both fields are required, even though the string form needs no
      // strategy.
      if (value == null) throw JsonParseException(IllegalStateException("Required field $valueKey is missing for $reader"))
      if (strategy == null) throw JsonParseException(IllegalStateException("Required field $strategyKey is missing for $reader"))

      ValueStrategyPair(value, strategy)
    }
    else -> throw JsonParseException(IllegalStateException("Expected ${JsonToken.STRING} or ${JsonToken.BOOLEAN}, but was $token for $reader"))
  }

  companion object {
    private const val valueKey = "value"
    private const val strategyKey = "strategy"
    private const val setStrategy = "set"
    private const val externalStrategy = "external"

    /**
     * Peeks without consuming, so the following nextString reads the token that was just checked.
     */
    private fun ensureToken(jsonReader: JsonReader, expected: JsonToken) {
      val token = jsonReader.peek()
      if (token != expected) throw JsonParseException(IllegalStateException("Expected $expected, but got $token for $jsonReader"))
    }
  }
}
