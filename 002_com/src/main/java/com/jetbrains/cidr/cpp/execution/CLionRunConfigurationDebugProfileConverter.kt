/*
 * Turns the debugger choices of a project's run configurations into new debug profiles, skipping
 * any debugger whose key is already in a shared set. The suspend entry gathers each run
 * configuration that carries debugger data, along with the project's existing profiles. The
 * testable overload then seeds the set from those profiles and walks the configurations in order.
 * Each configuration yields at most one profile, and only when its key is newly added to the set.
 * Toolchain-originated debuggers instead get their toolchain written onto the configuration and
 * yield nothing.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.cidr.debugger.profiles.CidrDebugProfileManager
import com.intellij.cidr.debugger.profiles.CidrDebugProfileProjectConverter
import com.intellij.cidr.debugger.profiles.ConvertedProjectDebugProfile
import com.intellij.execution.RunManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.execution.debugger.CLionDebuggerKind
import com.jetbrains.cidr.cpp.execution.debugger.backend.getCPPDebuggerProfileInfo
import com.jetbrains.cidr.cpp.execution.debugger.backend.getDesiredGdbProfileName
import com.jetbrains.cidr.cpp.execution.debugger.backend.getDesiredLldbProfileName
import com.jetbrains.cidr.cpp.execution.debugger.backend.DebugProfileInfo
import com.jetbrains.cidr.cpp.execution.debugger.backend.GdbDebugProfileState
import com.jetbrains.cidr.cpp.execution.debugger.backend.LldbDebugProfileState
import com.jetbrains.cidr.cpp.execution.remote.ToolchainData
import com.jetbrains.cidr.cpp.toolchains.CPPDebugger
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.VisibleForTesting

@ApiStatus.Internal
class CLionRunConfigurationDebugProfileConverter : CidrDebugProfileProjectConverter {
  /**
   * Configurations of other types are dropped by the safe cast before any conversion.
   */
  override suspend fun convertSettingsToDebugProfiles(project: Project): List<ConvertedProjectDebugProfile> {
    val runManager = RunManager.getInstanceAsync(project)
    return convertSettingsToDebugProfiles(
      runConfigurations = runManager.allSettings.mapNotNull { it.configuration as? CLionRunConfigurationWithDebugger },
      existingDebugProfiles = CidrDebugProfileManager.getInstance().getDebugProfiles(project)
    )
  }

  @VisibleForTesting
  fun convertSettingsToDebugProfiles(
    runConfigurations: List<CLionRunConfigurationWithDebugger>,
    existingDebugProfiles: List<CidrDebugProfile<*>>
  ): List<ConvertedProjectDebugProfile> {
    // Every conversion adds to this one set, so a debugger shared by several configurations yields
    // a profile only for the first of them in list order.
    val uniqueProfiles = getUniqueProfiles(existingDebugProfiles)

    val ret = mutableListOf<ConvertedProjectDebugProfile?>()
    for (rc in runConfigurations) {
      val converted = convertRunConfiguration(rc, uniqueProfiles)
      ret.add(converted)
    }
    // Nulls stand for configurations that produced no profile and are removed here.
    return ret.filterNotNull()
  }

  private fun convertRunConfiguration(
    rc: CLionRunConfigurationWithDebugger,
    uniqueProfiles: MutableSet<DebugProfileInfo>
  ): ConvertedProjectDebugProfile? {
    val kind: CLionDebuggerKind = rc.debuggerData.kind

    // A debugger with no profile info is skipped before the branch below, so the toolchain case
    // then leaves the configuration's toolchain data unchanged.
    val cppDebuggerProfileInfo = getCPPDebuggerProfileInfo(kind.cppDebugger) ?: return null

    when (kind) {
      CLionDebuggerKind.Bundled.GDB -> {
        val profileInfo = cppDebuggerProfileInfo
        // add returns false when an equal key is already present; the branch then falls through to
        // the final null.
        if (uniqueProfiles.add(profileInfo)) {
          return ConvertedProjectDebugProfile(
            share = false,
            desiredName = """GDB""",
            debugProfileType = "gdb",
            settings = GdbDebugProfileState())
        }
      }
      CLionDebuggerKind.Bundled.LLDB -> {
        val profileInfo = cppDebuggerProfileInfo
        if (uniqueProfiles.add(profileInfo)) {
          return ConvertedProjectDebugProfile(
            share = false,
            desiredName = """LLDB""",
            debugProfileType = "lldb",
            settings = LldbDebugProfileState())
        }
      }
      is CLionDebuggerKind.Custom.AdHocSpecified -> {
        val profileInfo = cppDebuggerProfileInfo
        val customPath = kind.cppDebugger.customPath

        // Only custom GDB and custom LLDB become profiles, named from and pointing at the custom
        // path; any other ad hoc kind is logged and skipped.
        if (kind.kind == CPPDebugger.Kind.CUSTOM_GDB) {
          if (uniqueProfiles.add(profileInfo)) {
            return ConvertedProjectDebugProfile(
              share = false,
              desiredName = getDesiredGdbProfileName(customPath),
              debugProfileType = "gdb",
              settings = GdbDebugProfileState().apply {
                executable = customPath
              })
          }
        }
        else {
          if (kind.kind == CPPDebugger.Kind.CUSTOM_LLDB) {
            if (uniqueProfiles.add(profileInfo)) {
              return ConvertedProjectDebugProfile(
                share = false,
                desiredName = getDesiredLldbProfileName(customPath),
                debugProfileType = "lldb",
                settings = LldbDebugProfileState().apply {
                  executable = customPath
                })
            }
          }
          else
            Logger.getInstance(CLionRunConfigurationDebugProfileConverter::class.java)
              .warn("Run configuration ${"'${rc.name}'"}: unexpected adhoc debugger kind: ${kind.kind}, skip converting it to debug profile")
        }
      }
      is CLionDebuggerKind.Custom.ToolchainOriginated -> {
        // This branch changes the run configuration itself, rebuilding its toolchain data from the
        // toolchain's name, and returns no profile.
        rc.toolchainData = ToolchainData.createFromToolchainName(kind.toolchain.name)
      }
    }

    // Reached for duplicate keys, skipped kinds and the toolchain case.
    return null
  }

  /**
   * Keys come only from profiles of type id gdb or lldb. The casts require such a profile to hold
   * the matching state class, and throw ClassCastException otherwise.
   */
  private fun getUniqueProfiles(debugProfiles: List<CidrDebugProfile<*>>): MutableSet<DebugProfileInfo> {
    val result: MutableSet<DebugProfileInfo> = LinkedHashSet()

    for (debugProfile in debugProfiles) {
      val typeId: String = debugProfile.type.id

      if (typeId == "gdb") {
        val gdbState = debugProfile.state as GdbDebugProfileState
        result.add(DebugProfileInfo(typeId, gdbState.executable))
      }

      if (typeId == "lldb") {
        val lldbState = debugProfile.state as LldbDebugProfileState
        result.add(DebugProfileInfo(typeId, lldbState.executable))
      }
    }

    return result
  }
}
