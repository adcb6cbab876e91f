package com.intellij.clion.profiles.rpc

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * A group of CLion profiles with the currently selected one.
 *
 * This is a rpc transfer object.
 */
@ApiStatus.Internal
@Suppress("UnstableApiUsage")
@Serializable
data class CLionProfileGroupDto(
  val id: String,
  val name: String,
  val profiles: List<CLionProfileDto>,
  val selectedProfile: CLionProfileDto?,
  val configurableId: String?,
)
