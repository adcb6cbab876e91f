package com.intellij.clion.profiles.rpc

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * A profile as it crosses the RPC boundary.
 */
@ApiStatus.Internal
@Serializable
data class CLionProfileDto(
  val id: String,
  val name: String,
  val warning: WarningMessageDto?,
  val inlineActions: List<String>,
)
