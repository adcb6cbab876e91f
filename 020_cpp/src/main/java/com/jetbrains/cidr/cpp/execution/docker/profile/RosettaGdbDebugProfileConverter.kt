/*
 * Builds at most one "Rosetta GDB" debug profile. It is offered when Rosetta is supported and some
 * toolchain is a Docker one using the bundled GDB. The suspend entry point checks every configured
 * toolchain, while the suggester runs the same check on a single toolchain.
 */
package com.jetbrains.cidr.cpp.execution.docker.profile

import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebugProfileSuggester
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
class RosettaGdbDebugProfileConverter : CidrDebugProfileApplicationConverter, CLionToolchainDebugProfileSuggester {
  override suspend fun convertSettingsToDebugProfiles(): List<ConvertedAppDebugProfile> {
    // The toolchain lookup and profile creation run on Dispatchers.IO rather than on the caller's
    // dispatcher.
    return withContext(Dispatchers.IO) {
      val toolchains = CPPToolchains.getInstance().toolchains
      createRosettaDebugProfiles(toolchains)
    }
  }

  @VisibleForTesting
  fun createRosettaDebugProfiles(toolchains: List<CPPToolchains.Toolchain>): List<ConvertedAppDebugProfile> {
    // A Rosetta GDB profile is offered only for Docker toolchains using the bundled GDB
    val hasRosettaGdb = if(isRosettaSupported())
      // `any` stops at the first match, so several qualifying toolchains still yield one profile,
      // and an empty list gives false.
      toolchains.any {
        it.toolSet.isDocker && it.debugger.kind == CPPDebugger.Kind.BUNDLED_GDB
      } else false

    if(hasRosettaGdb) {
      val rosettaSettings = RosettaGdbState()

      val port = AdvancedSettings.getInt("clion.docker.rosetta.gdb.port")
      // A value of -1 keeps RosettaGdbState's default port; any other value, such as 1234,
      // replaces it.
      if(port != -1) rosettaSettings.port = port

      val rosettaGdbDebugProfile = ConvertedAppDebugProfile(
        "Rosetta GDB",
        "rosetta-gdb",
        rosettaSettings
      )
      return listOf(rosettaGdbDebugProfile)
    }
    return emptyList()
  }

  override fun createDebugProfile(toolchain: CPPToolchains.Toolchain): ConvertedAppDebugProfile? {
    // The result is that toolchain's profile, or null when it doesn't qualify.
    return createRosettaDebugProfiles(listOf(toolchain)).firstOrNull()
  }
}
