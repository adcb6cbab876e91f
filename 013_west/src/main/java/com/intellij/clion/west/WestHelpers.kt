/*
 * Finds the directory that holds a `.west/config` entry by walking up from the project directory,
 * and keeps CMake profiles in step with the West profiles from `WestSettings`. It resolves a
 * `CPPEnvironment` for a West profile, either from the workspace's profile info or from the named
 * toolchain, and uses it to clean the build directory, pick the CMake generation directory and
 * build the environment variables for West processes. Sysbuild detection combines the
 * `--sysbuild`/`--no-sysbuild` build options with a probe of the `west help` output.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestEnvironmentContributor
import com.intellij.clion.west.settings.WestProfile
import com.intellij.clion.west.settings.WestSettings
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionTargetManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.util.SystemProperties
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.MachinePath
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.DeletionNotificationConfig
import com.jetbrains.cidr.cpp.cmake.workspace.deleteFilesWithExceptionHandlingSuspend
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.toolchains.PathPolicy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

const val WEST_CONFIG_NAME = "config"
const val WEST_DIRECTORY_NAME = ".west"

/**
 * Runs on the IO dispatcher inside one read action and checks at most `west.max.search.depth`
 * directories. It stops with null at the user home (home itself is not checked), at the filesystem
 * root or when the depth is used up. Example: project `/w/app/src` with `/w/.west/config` checks
 * `src`, `app`, then `w`, so it returns "/w" only if the depth is at least 3.
 */
suspend fun Project.searchForWestConfigParent() = withContext(Dispatchers.IO) {
  readAction {
    val projectPath = guessProjectDir() ?: return@readAction null
    var currentDir = projectPath
    val home = SystemProperties.getUserHome()
    repeat(Registry.intValue("west.max.search.depth")) {
      ProgressManager.checkCanceled()
      if (FileUtil.pathsEqual(currentDir.path, home)) {
        return@readAction null
      }
      if (currentDir.containsWestConfigDirectory()) {
        return@readAction currentDir.path
      }
      currentDir = currentDir.parent ?: return@readAction null
    }
    return@readAction null
  }
}

/**
 * True only when this file is valid and has a valid `.west` child directory that contains any
 * child named `config`, whether a file or a directory.
 */
fun VirtualFile.containsWestConfigDirectory(): Boolean {
  if (!isValid) return false
  val westDir = findChild(WEST_DIRECTORY_NAME) ?: return false
  if (!westDir.isValid || !westDir.isDirectory) return false
  return westDir.findChild(WEST_CONFIG_NAME) != null
}

/**
 * The getter builds a new profile on each access, with a generation directory relative to the
 * project.
 */
val defaultWestProfile
  get() = CMakeSettings.Profile()
    .withName("West")
    .withDisplayName("West")
    .withGenerationDir(File("build"))

/**
 * Returns the first profile whose name matches exactly, or null.
 */
fun CMakeSettings.findCMakeProfile(name: String) = profiles.find { it.name == name }

/**
 * A plain substring test, with null options giving false; `--no-sysbuild` does not match because
 * it has only one dash before "sysbuild".
 */
fun isSysbuild(buildOptions: String?) = buildOptions?.contains("--sysbuild") ?: false
private fun isExplicitNoSysbuild(buildOptions: String?) = buildOptions?.contains("--no-sysbuild") ?: false

/**
 * Reuses the environment already attached to the workspace profile info. Otherwise it builds one
 * from the West profile's toolchain through `getToolchainByNameOrDefault`, and throws
 * `IllegalStateException` when that yields nothing.
 */
private fun getOrCreateCppEnvironment(project: Project, profileName: String): CPPEnvironment {
  val workspace = CMakeWorkspace.getInstance(project)
  val profileInfo = workspace.getCMakeProfileInfoByName(profileName)
  profileInfo?.environment?.let { return it }

  val profile = WestSettings.getInstance(project).westProfileFor(profileName)
  val cppEnvironment = CPPToolchains.getInstance()
    .getToolchainByNameOrDefault(profile.toolchainName)
    ?.let { CPPEnvironment(it) }
  if (cppEnvironment == null) {
    throw IllegalStateException("Toolchain '${profile.toolchainName}' is not found for '$profileName'")
  }
  return cppEnvironment
}

/**
 * Blocks on a `west help` process on every call and treats the presence of the `ncs-compare`
 * command in stdout as the marker. An `ExecutionException` is logged and counts as false.
 */
private fun isNcsFork(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile): Boolean {
  try {
    val westHelp = runBlockingCancellable {
      WestRunner.runWestHelp(project, cppEnvironment, westProfile)
    }
    return westHelp.stdout.contains("ncs-compare")
  }
  catch (e: ExecutionException) {
    logger<WestRunner>().info("Could not runWestHelp: $e")
    return false
  }
}

fun Project.activeWestProfileName(): String? =
  CMakeBuildProfileExecutionTarget.getProfileName(ExecutionTargetManager.getActiveTarget(this))

@Throws(ExecutionException::class)
fun findProfileInfoForActiveTarget(project: Project): CMakeProfileInfo {
  // A missing active profile name and a missing workspace profile info both raise the same
  // message.
  val name = project.activeWestProfileName() ?: throw ExecutionException(CLionWestBundle.message("west.profile.should.be.created"))
  return CMakeWorkspace.getInstance(project).getCMakeProfileInfoByName(name)
         ?: throw ExecutionException(CLionWestBundle.message("west.profile.should.be.created"))
}

/**
 * Adds CMake profiles for the [West profiles][WestProfile] that are not yet present in these settings.
 *
 * If no West profiles are defined, a default "West" profile using [toolchainName] is created.
 * All added CMake profiles use [toolchainName]. Only the West profiles stay enabled, so that only they reach the West
 * generator: the others (such as the default CMake profile) are kept but disabled.
 */
fun CMakeSettings.prepareWestProfile(project: Project, toolchainName: String? = null) {
  val westSettings = WestSettings.getInstance(project)
  // Chosen before the West settings update below, whose listener writes these profiles as well.
  val westNames = westSettings.state.westProfiles.keys.ifEmpty { setOf("West") }
  // Toggles only the enabled flag, by name. Example: West profiles {debug} and CMake profiles
  // {Debug, debug} leave only `debug` enabled.
  setProfiles(profiles.map { it.withEnabled(it.name in westNames) }, false)
  if (westSettings.state.westProfiles.isEmpty()) {
    westSettings.updateWestProfile("West") {
      copy(toolchainName = toolchainName)
    }
  }
  // Read after the settings update above, so it includes the profiles its listener may already
  // have added, and those are not added twice.
  val existingProfileNames = profiles.mapTo(mutableSetOf()) { it.name }
  // Falls back to a "West" entry when the settings are still empty, so a CMake profile is added
  // even then.
  val newProfiles = westSettings.state.westProfiles.ifEmpty { mapOf("West" to WestProfile(toolchainName)) }
    .filterKeys { it !in existingProfileNames }
    .map {
      CMakeSettings.Profile()
        .withName(it.key)
        .withDisplayName(it.key)
        .withGenerationDir(File(it.value.buildDir))
        .withToolchainName(toolchainName)
    }
  if (newProfiles.isNotEmpty()) {
    setProfiles(profiles + newProfiles, false)
  }
}

suspend fun cleanWestBuildDirectory(project: Project, profileName: String) {
  // Throws `IllegalStateException` before any deletion if no toolchain can be resolved.
  val toolchainMachine = getOrCreateCppEnvironment(project, profileName).hostMachine
  val buildDir = WestSettings.getInstance(project).westProfileFor(profileName).buildDir
  val absoluteBuildDirPath = CMakeWorkspace.getInstance(project).projectPath.resolve(buildDir).toString()
  // The build directory is turned into a path on the toolchain's host machine, and it is the only
  // entry, so index 0 below always exists.
  val filesToClean: List<MachinePath> = listOf(MachinePath(toolchainMachine, toolchainMachine.getPath(absoluteBuildDirPath)))

  @Suppress("HardCodedStringLiteral")
  val title = CMakeBundle.message("cmake.progress.cleaning.output.directories")
  withBackgroundProgress(project, title) {
    val flavor = CMakeProjectFlavorService.getInstanceAsync(project).flavor
    val projectType = flavor.getProjectType()
    val config = DeletionNotificationConfig(
      "cmake-clear-files-notifications",
      CMakeBundle.message("could.not.clear.cmake.output", filesToClean[0].path.toString(), projectType),
      CMakeBundle.message("could.not.clear.cmake.output.description")
    )
    // Failures are reported through the notification config built just above.
    deleteFilesWithExceptionHandlingSuspend(project, config, filesToClean)
  }
}

/**
 * With sysbuild (requested explicitly, or used by an NCS-based west unless `--no-sysbuild` is given),
 * buildDir contains a CMake generation subfolder per application.
 */
fun effectiveWestGenerationDir(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile, buildDir: File, appName: String): File {
  val buildOptions = westProfile.buildOptions
  // `&&` binds tighter than `||`, and `--sysbuild` short-circuits, so `west help` runs only
  // without it. Example: on NCS, null options give `build/app`, while `--no-sysbuild` gives
  // `build`.
  val needsAppSubdir = isSysbuild(buildOptions) || isNcsFork(project, cppEnvironment, westProfile) && !isExplicitNoSysbuild(buildOptions)

  return if (needsAppSubdir) File(buildDir, appName) else buildDir
}

fun collectAdditionalEnvironment(project: Project, cppEnvironment: CPPEnvironment, westProfile: WestProfile,
                                 parentEnvironment: Map<String, String> = emptyMap()): Map<String, String> {
  // Later writes win: toolchain variables first, then `parentEnvironment`, then each contributor
  // in extension order, and finally the PATH change.
  val newEnvVars = cppEnvironment.toolSet.createEnvironmentMap(PathPolicy.PREPEND)
  newEnvVars.putAll(parentEnvironment)

  for (each in WestEnvironmentContributor.EP_NAME.extensionList) {
    newEnvVars.putAll(each.collectAdditionalEnvironment(project, cppEnvironment))
  }

  if (westProfile.preferToolchainCMake) {
    cppEnvironment.cMake?.executable?.parent?.let {
      // Prepends the CMake directory to PATH so the other tools stay reachable.
      val currentPath = newEnvVars["PATH"] ?: System.getenv("PATH")
      newEnvVars.put("PATH", if (currentPath.isNullOrEmpty()) it else it + File.pathSeparator + currentPath)
    }
  }

  return newEnvVars
}
