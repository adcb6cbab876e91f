/*
 * Converts ESP-IDF profile state into target parameters. The profile-level variant also copies the
 * profile's name and id onto them.
 */
package com.intellij.clion.embedded.execution.debugtargets.espidf

import com.intellij.cidr.debugger.profiles.CidrDebugProfile

internal fun EspIdfState.asDebugTargetParameters() : EspIdfDebugTargetParameters = EspIdfTargetParametersFromDebugProfile(this)

internal fun CidrDebugProfile<EspIdfState>.asDebugTargetParameters() : EspIdfDebugTargetParameters {
  val result = state.asDebugTargetParameters()
  result.name = name
  result.uniqueID = id
  return result
}
