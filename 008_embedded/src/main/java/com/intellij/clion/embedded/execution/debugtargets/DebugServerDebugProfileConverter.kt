/*
 * Migrates a project's stored generic debug targets into debug profiles.
 * convertSettingsToDebugProfiles loads the toolchains on the IO dispatcher and collects every
 * GenericDebugTarget from DebugTargetService. It then passes each target's parameters to
 * convertDebugTarget, which builds a state object of the matching profile kind and fills it from
 * those parameters. Targets whose parameters match no known kind yield null and are left out of
 * the result.
 */
package com.intellij.clion.embedded.execution.debugtargets

import com.intellij.cidr.debugger.profiles.CidrDebugProfileProjectConverter
import com.intellij.cidr.debugger.profiles.ConvertedProjectDebugProfile
import com.intellij.clion.embedded.execution.debugtargets.espidf.asDebugTargetParameters
import com.intellij.clion.embedded.execution.debugtargets.espidf.EspIdfDebugTargetParameters
import com.intellij.clion.embedded.execution.debugtargets.espidf.EspIdfState
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericDebugTargetParameters
import com.intellij.clion.embedded.execution.debugtargets.generic.GenericServerState
import com.intellij.clion.embedded.execution.debugtargets.segger.JLinkDebugTargetParameters
import com.intellij.clion.embedded.execution.debugtargets.segger.JLinkState
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.containers.addIfNotNull
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.copyDebugTargetParameters
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
class DebugServerDebugProfileConverter : CidrDebugProfileProjectConverter {
  override suspend fun convertSettingsToDebugProfiles(project: Project): List<ConvertedProjectDebugProfile> {
    // Toolchain loading is moved to the IO dispatcher before the targets are read.
    val toolchains = withContext(Dispatchers.IO) { CPPToolchains.getInstance().toolchains }
    val targets = project.service<DebugTargetService>().debugTargets.filterIsInstance<GenericDebugTarget>()
    return buildList {
      targets.forEach {
        // addIfNotNull keeps the targets' order while skipping unsupported ones.
        addIfNotNull(convertDebugTarget(it.debugTargetParameters, toolchains))
      }
    }
  }

  @VisibleForTesting
  fun convertDebugTarget(debugTargetParameters: DebugTargetParameters, toolchains: List<CPPToolchains.Toolchain>): ConvertedProjectDebugProfile? {
    if (debugTargetParameters is GenericDebugTargetParameters) {
      val state = GenericServerState()
      convertGdbServerBasedDebugTarget(state, debugTargetParameters, toolchains)
      return ConvertedProjectDebugProfile(false, debugTargetParameters.name, "generic-gdbserver", state)
    }
    if (debugTargetParameters is JLinkDebugTargetParameters) {
      val state = JLinkState()
      convertGdbServerBasedDebugTarget(state, debugTargetParameters, toolchains)
      return ConvertedProjectDebugProfile(false, debugTargetParameters.name, "jlink", state)
    }
    if (debugTargetParameters is EspIdfDebugTargetParameters) {
      val espIdfState = EspIdfState()
      // ESP-IDF targets only get their common parameters copied; no debugger or toolchain is
      // resolved for them.
      copyDebugTargetParameters(espIdfState.asDebugTargetParameters(), debugTargetParameters)
      return ConvertedProjectDebugProfile(false, debugTargetParameters.name, "esp-idf", espIdfState)
    }
    // Parameters of any other type produce no profile.
    return null
  }
}
