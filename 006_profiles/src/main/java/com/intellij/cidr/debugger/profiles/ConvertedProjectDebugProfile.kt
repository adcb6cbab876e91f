/*
 * Like ConvertedAppDebugProfile, but with an added share flag; as a data class it compares by
 * value.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.components.BaseState
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
data class ConvertedProjectDebugProfile(
  val share: Boolean,
  val desiredName: String,
  val debugProfileType: String,
  val settings: BaseState,
)
