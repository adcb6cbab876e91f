/*
 * Turns the configured C++ toolchains into GDB or LLDB debug profiles, emitting at most one
 * profile per distinct debugger type and custom path. convertSettingsToDebugProfiles loads the
 * toolchain list on the IO dispatcher and passes it to createDebugProfiles, which
 * createDebugProfile also reuses for a single toolchain. A set of DebugProfileInfo keys removes
 * duplicates in first-seen order. Custom debuggers produce no profile, and neither does bundled
 * GDB in Docker on an ARM64 macOS host.
 */
package com.jetbrains.cidr.cpp.execution.debugger.backend

import com.intellij.cidr.debugger.profiles.CidrDebugProfileApplicationConverter
import com.intellij.cidr.debugger.profiles.ConvertedAppDebugProfile
import com.intellij.util.system.CpuArch
import com.intellij.util.system.OS
import com.jetbrains.cidr.cpp.toolchains.CLionToolchainDebugProfileSuggester
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
class CLionToolchainDebugProfileConverter : CidrDebugProfileApplicationConverter, CLionToolchainDebugProfileSuggester {

  /**
   * Reading the toolchain settings runs on Dispatchers.IO, so callers can invoke this from any
   * coroutine context.
   */
  override suspend fun convertSettingsToDebugProfiles(): List<ConvertedAppDebugProfile> {
    return withContext(Dispatchers.IO) {
      val toolchains = CPPToolchains.getInstance().toolchains
      createDebugProfiles(toolchains)
    }
  }

  @VisibleForTesting
  fun createDebugProfiles(toolchains: List<CPPToolchains.Toolchain>): List<ConvertedAppDebugProfile> {
    val profiles = mutableListOf<ConvertedAppDebugProfile>()
    // Holds the keys already emitted. For example, two toolchains that both use bundled GDB with a
    // null path share the key ("gdb", null), so only the first one yields a profile.
    val profileInfos = mutableSetOf<DebugProfileInfo>()
    for (toolchain in toolchains) {
      val debugger = getDebugger(toolchain)
      val customGdbPath = debugger.customPath
      val profileInfo = getCPPDebuggerProfileInfo(debugger)
      // A null key comes only from CUSTOM_DEBUGGER, which has nothing to convert.
      if (profileInfo == null) {
        continue
      }

      when (debugger.kind) {
        CPPDebugger.Kind.BUNDLED_GDB,
        CPPDebugger.Kind.CUSTOM_GDB -> {
          // bundled GDB inside Docker on Apple Silicon is skipped
          if (!isRosettaGdb(toolchain) && profileInfos.add(profileInfo)) {
            // The Rosetta check runs first, so a skipped toolchain never claims its key. A later
            // non-Docker toolchain with the same GDB setup still gets its profile.
            profiles.add(createGdbProfile(customGdbPath))
          }
        }
        CPPDebugger.Kind.BUNDLED_LLDB,
        CPPDebugger.Kind.CUSTOM_LLDB -> {
          if (profileInfos.add(profileInfo)) {
            // The debugger's customPath becomes the LLDB executable here, despite the variable's
            // name.
            profiles.add(createLldbProfile(customGdbPath))
          }
        }
        CPPDebugger.Kind.CUSTOM_DEBUGGER -> {
          // we can't transfer custom debuggers
        }
      }
    }
    return profiles
  }

  override fun createDebugProfile(toolchain: CPPToolchains.Toolchain): ConvertedAppDebugProfile? {
    // Returns null when the toolchain is a custom debugger or a bundled-GDB Docker toolchain on
    // ARM64 macOS.
    return createDebugProfiles(listOf(toolchain)).firstOrNull()
  }

  private fun createGdbProfile(customPath: String?): ConvertedAppDebugProfile {
    // A null or empty path leaves the executable unset, which names the profile plain "GDB".
    val profileState = GdbDebugProfileState().apply {
      executable = customPath
    }
    val name = getDesiredGdbProfileName(customPath)
    return ConvertedAppDebugProfile(name, "gdb", profileState)
  }

  private fun createLldbProfile(customPath: String?): ConvertedAppDebugProfile {
    val profileState = LldbDebugProfileState().apply {
      executable = customPath
    }
    val name = getDesiredLldbProfileName(customPath)
    return ConvertedAppDebugProfile(name, "lldb", profileState)
  }

  private fun isRosettaGdb(toolchain: CPPToolchains.Toolchain): Boolean {
    // All four conditions must hold: a Docker tool set, bundled GDB, a macOS host and an ARM64
    // CPU.
    return toolchain.toolSetKind == CPPToolSet.Kind.DOCKER &&
           getDebugger(toolchain).kind == CPPDebugger.Kind.BUNDLED_GDB &&
           OS.CURRENT == OS.macOS &&
           CpuArch.isArm64()
  }

  fun getDebugger(toolchain: CPPToolchains.Toolchain): CPPDebugger {
    return toolchain.debugger
  }
}
