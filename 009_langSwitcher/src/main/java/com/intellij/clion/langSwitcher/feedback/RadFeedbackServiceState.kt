/*
 * Holds two optional timestamps in a mutable, serializable data class. Each is stored as an
 * ISO-8601 local date-time string and stays null until it is set.
 */
package com.intellij.clion.langSwitcher.feedback

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class RadFeedbackServiceState(
  @Serializable(with = LocalDateTimeIso8601Serializer::class)
  var firstNovaLaunchDate: LocalDateTime? = null,
  @Serializable(with = LocalDateTimeIso8601Serializer::class)
  var lastNovaSessionStartDate: LocalDateTime? = null
)
