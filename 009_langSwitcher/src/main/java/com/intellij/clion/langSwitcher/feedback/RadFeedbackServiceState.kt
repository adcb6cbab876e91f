package com.intellij.clion.langSwitcher.feedback

import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.serializers.LocalDateTimeSerializer
import kotlinx.serialization.Serializable

/**
 * Both dates stay null until set; the serializer stores LocalDateTime values with
 * kotlinx.serialization.
 */
@Serializable
data class RadFeedbackServiceState(
  @Serializable(with = LocalDateTimeSerializer::class)
  var firstNovaLaunchDate: LocalDateTime? = null,
  @Serializable(with = LocalDateTimeSerializer::class)
  var lastNovaSessionStartDate: LocalDateTime? = null
)
