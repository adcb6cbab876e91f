/*
 * Holds a profile's desired name, its type as a string and its settings state, with no sharing
 * flag.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class ConvertedAppDebugProfile(
  val desiredName: String,
  val debugProfileType: String,
  val settings: BaseState,
)
