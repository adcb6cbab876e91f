/*
 * Models generator capabilities as serializable data, with a shared JSON parser and a read
 * timeout.
 */
package com.jetbrains.cidr.cpp.cmake.execution

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class CMakeCapabilities(
  val generators: List<Generator> = emptyList()
) {
  @Serializable
  data class Generator(
      val name: String,
      val platformSupport: Boolean,
      val toolsetSupport: Boolean,
      val extraGenerators: List<String> = emptyList()
  )

  companion object {
    /**
     * 60000 ms, which is one minute.
     */
    internal val READ_CAPABILITIES_TIMEOUT = 60000.toDuration(DurationUnit.MILLISECONDS)

    internal val JSON = Json {
      // Keys in the input that no field declares are skipped instead of failing decoding.
      ignoreUnknownKeys = true
    }
  }
}
