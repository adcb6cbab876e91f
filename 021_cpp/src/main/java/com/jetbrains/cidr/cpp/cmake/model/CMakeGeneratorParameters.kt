/*
 * Builds the immutable parameter set used to run CMake generation for one profile: the profile id
 * and name, build type, generation directory, effective command-line options, environment
 * variables, CMake version and generator spec. The plain value fields live in the serializable
 * Holder, while the listener and the CPPEnvironment are kept beside it, and every public property
 * reads through to the Holder. The companion factories run in a fixed order. They collect or take
 * a CMakeProfileInfo, read the CMake version, and expand option macros. Then they choose a
 * generator spec, derive the effective options from that spec and the toolchain, and finally
 * assemble the instance in getFromProfile.
 */
package com.jetbrains.cidr.cpp.cmake.model

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.EnvironmentUtil
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.jetbrains.cidr.CidrProjectApplicationVersion
import com.jetbrains.cidr.ToolVersion
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.API_DEFAULT_CMAKE_VERSION
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.BUILD_TOOL_AS_GENERATOR_IDE_VERSION
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.NINJA_NEW_PROJECT_IDE_VERSION
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.getUserSpecifiedGeneratorSpec
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.hasUserSpecifiedCMakeVariable
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils.hasUserSpecifiedMakeProgram
import com.jetbrains.cidr.cpp.cmake.shouldRunCMakeWithoutVcVarsEnvironment
import com.jetbrains.cidr.cpp.cmake.presets.CMakePresetLoader
import com.jetbrains.cidr.cpp.cmake.presets.PresetParsingException
import com.jetbrains.cidr.cpp.cmake.presets.getPresetName
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.toolchains.CMakeExecutableTool
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUtil
import com.jetbrains.cidr.cpp.toolchains.MSVC
import com.jetbrains.cidr.cpp.toolchains.Ninja
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.io.File
import java.io.Serializable
import java.util.Collections
import org.jetbrains.annotations.TestOnly

/**
 * Holds CMake generation parameters.
 */
class CMakeGeneratorParameters(
  val holder: Holder,
  val listener: CMakeListener = object : CMakeListener {},
  val environment: CPPEnvironment
) {

  // Packs the loose values into a new Holder and keeps the listener and environment outside it, so
  // callers never build a Holder themselves.
  constructor(profileId: Int,
              profileName: String,
              buildType: String,
              generationDir: File,
              additionalOptions: List<String>,
              passSystemEnvironment: Boolean,
              additionalEnvironment: Map<String, String>,
              cmakeVersion: ToolVersion?,
              generatorSpec: CMakeGeneratorSpec,
              listener: CMakeListener = object : CMakeListener {},
              environment: CPPEnvironment,
              shouldSkipCMake: Boolean = false)
    : this(Holder(profileId,
                  profileName,
                  buildType,
                  generationDir,
                  additionalOptions,
                  passSystemEnvironment,
                  additionalEnvironment,
                  cmakeVersion,
                  generatorSpec,
                  shouldSkipCMake),
           listener,
           environment)

  // Every value property below is a read-through to the matching Holder field, so two instances
  // sharing a Holder report identical values.
  val profileId: Int
    get() = holder.profileId

  val profileName: String
    get() = holder.profileName

  val buildType: String
    get() = holder.buildType

  val generationDir: File
    get() = holder.generationDir

  val additionalOptions: List<String>
    get() = holder.additionalOptions

  val passSystemEnvironment: Boolean
    get() = holder.passSystemEnvironment

  val additionalEnvironment: Map<String, String>
    get() = holder.additionalEnvironment

  val cmakeVersion: ToolVersion?
    get() = holder.cmakeVersion

  val generatorSpec: CMakeGeneratorSpec
    get() = holder.generatorSpec

  val shouldSkipCMake: Boolean
    get() = holder.shouldSkipCMake

  // Returns a new instance with any subset of fields replaced and builds a fresh Holder through
  // the secondary constructor. Fields left out keep this instance's values by reference, including
  // the listener and the environment object.
  fun with(profileId: Int = this.profileId,
           profileName: String = this.profileName,
           buildType: String = this.buildType,
           generationDir: File = this.generationDir,
           additionalOptions: List<String> = this.additionalOptions,
           passSystemEnvironment: Boolean = this.passSystemEnvironment,
           additionalEnvironment: Map<String, String> = this.additionalEnvironment,
           listener: CMakeListener = this.listener,
           environment: CPPEnvironment = this.environment,
           cmakeVersion: ToolVersion? = this.cmakeVersion,
           generatorSpec: CMakeGeneratorSpec = this.generatorSpec,
           shouldSkipCMake: Boolean = this.shouldSkipCMake): CMakeGeneratorParameters
    = CMakeGeneratorParameters(profileId,
                               profileName,
                               buildType,
                               generationDir,
                               additionalOptions,
                               passSystemEnvironment,
                               additionalEnvironment,
                               cmakeVersion,
                               generatorSpec,
                               listener,
                               environment,
                               shouldSkipCMake)

  // Single-field shortcuts over with; each one leaves the receiver unchanged and returns a copy.
  fun withShouldSkipCMake(skip: Boolean) = with(shouldSkipCMake = skip)

  fun withGenerationDir(generationDir: File) = with(generationDir = generationDir)

  fun withAdditionalOptions(additionalOptions: List<String>) = with(additionalOptions = additionalOptions)

  fun withListener(listener: CMakeListener) = with(listener = listener)

  companion object {
    @JvmStatic
    fun getFromProfile(profileInfo: CMakeProfileInfo,
                       profileId: Int = 0,
                       additionalOptions: List<String> = emptyList(),
                       listener: CMakeListener = object : CMakeListener {},
                       cmakeVersion: ToolVersion? = null,
                       generatorSpec: CMakeGeneratorSpec): CMakeGeneratorParameters {
      val profile = profileInfo.profile
      // Canonicalizes the generation directory so that paths differing only in separators or "."
      // and ".." segments end up equal in the Holder.
      val myGenerationDir = File(FileUtil.toCanonicalPath(profileInfo.generationDir.path))
      val myAdditionalOptions: List<String> = Collections.unmodifiableList(additionalOptions)
      val map = profile.additionalEnvironment
      val myAdditionalEnv: Map<String, String> =
        when {
          // An empty map is reused as is; otherwise a HashMap copy is handed to
          // inlineParentOccurrences, so the profile's own map is not mutated.
          map.isEmpty() -> map
          else -> {
            val hashMap = HashMap(map)
            EnvironmentUtil.inlineParentOccurrences(hashMap)
            hashMap
          }
        }
      val additionalEnvironment = Collections.unmodifiableMap(myAdditionalEnv)
      // Throws if the profile info has no environment; calculateFromProfileInfo rejects that case
      // before it calls here. When the generator must run without vcvars, the environment is
      // cloned before useVcVars is cleared on an MSVC tool set, so the profile's shared
      // environment keeps its setting.
      val environment = profileInfo.environment!!.let {
        if (shouldRunCMakeWithoutVcVarsEnvironment(generatorSpec.generator, it)) {
          it.clone().also {
            (it.toolSet as? MSVC)?.useVcVars = false
          }
        } else {
          it
        }
      }
      return CMakeGeneratorParameters(profileId,
                                      profile.name,
                                      profile.buildType,
                                      myGenerationDir,
                                      myAdditionalOptions,
                                      profile.passSystemEnvironment,
                                      additionalEnvironment,
                                      cmakeVersion,
                                      generatorSpec,
                                      listener,
                                      environment)
    }

    @JvmStatic
    @RequiresBackgroundThread
    @TestOnly
    fun calculateFromProfile(project: Project,
                             profile: CMakeSettings.Profile,
                             allProfiles: List<CMakeSettings.Profile>,
                             cmakeVersion: ToolVersion,
                             environment: CPPEnvironment): CMakeGeneratorParameters? {
      // The profile id is the position of the first profile with the same name in allProfiles, and
      // the same index selects its generation directory. For example, a name found at index 2
      // takes element 2 of the effective generation dirs, while a missing name returns null.
      val profileId = allProfiles.indexOfFirst { it.name==profile.name }
      if (profileId == -1) {
        return null
      }
      val generationDir = CMakeSettings.getEffectiveProfileGenerationDirs(project, allProfiles)[profileId]
      // Wraps the given environment with an empty EnvironmentProblems, so the problem check in
      // calculateFromProfileInfo never rejects it here.
      val profileInfo = CMakeProfileInfo(profile, generationDir, environment, EnvironmentProblems())
      return calculateFromProfileInfo(project, profileInfo, profileId, cmakeVersion = cmakeVersion)
    }

    @JvmStatic
    @RequiresBackgroundThread
    @TestOnly
    fun calculateFromProfile(project: Project?,
                             profile: CMakeSettings.Profile,
                             profileId: Int,
                             generationDir: File,
                             cmakeVersion: ToolVersion,
                             environment: CPPEnvironment): CMakeGeneratorParameters? {
      val profileInfo = CMakeProfileInfo(profile, generationDir, environment, EnvironmentProblems())
      return calculateFromProfileInfo(project, profileInfo, profileId, cmakeVersion = cmakeVersion)
    }

    @JvmStatic
    @RequiresBackgroundThread
    fun calculateFromProfile(project: Project,
                             profile: CMakeSettings.Profile,
                             profileId: Int,
                             generationDir: File?): CMakeGeneratorParameters? {
      // Without a generation directory no parameters can be built, so this returns null before any
      // profile information is collected.
      if (generationDir == null) {
        return null
      }
      // Returns null when collection reports environment or CMake problems, or yields no
      // environment. The same checks are repeated inside calculateFromProfileInfo.
      val profileInfo = CMakeProfileInfo.collect(project, profile, generationDir, profileId, false)
      return when {
        profileInfo.environmentAndCMakeProblems.hasProblems() -> null
        profileInfo.environment == null -> null
        else -> calculateFromProfileInfo(project, profileInfo, profileId)
      }
    }

    @JvmStatic
    @JvmOverloads
    @RequiresBackgroundThread
    fun calculateFromProfileInfo(project: Project?,
                                 profileInfo: CMakeProfileInfo,
                                 profileId: Int,
                                 listener: CMakeListener = object : CMakeListener {},
                                 cmakeVersion: ToolVersion? = null): CMakeGeneratorParameters? {
      val environment = profileInfo.environment
      val problems = profileInfo.environmentAndCMakeProblems
      return when {
        problems.hasProblems() -> {
          null
        }
        environment == null -> {
          null
        }
        else -> {
          // Reads the CMake version from the environment only when none was passed in. The
          // cancellation check that follows lets a cancelled background task stop before the
          // remaining steps.
          val myCmakeVersion = cmakeVersion ?: CMakeExecutableTool.readCMakeToolVersion(environment)
          ProgressManager.checkCanceled()
          // The order matters: macros are expanded first, so the generator spec sees the user's
          // real -G value. The spec must exist before the effective options, because those options
          // pick CMAKE_MAKE_PROGRAM from the chosen generator.
          val expandedCmakeOptions = profileInfo.profile.expandGenerationOptionsMacros(environment, project)
          val generatorSpec = calculateGeneratorSpec(expandedCmakeOptions, myCmakeVersion, project, environment, profileInfo.profile.noGenerator)
          val effectiveGenerationOptions = calculateEffectiveGenerationOptions(expandedCmakeOptions, generatorSpec, environment, project)
          getFromProfile(profileInfo, profileId, effectiveGenerationOptions, listener, myCmakeVersion, generatorSpec)
        }
      }
    }

    fun calculateGeneratorSpec(expandedCmakeOptions: List<String>,
                               myCmakeVersion: ToolVersion?,
                               project: Project?,
                               environment: CPPEnvironment,
                               noGenerator: Boolean
    ): CMakeGeneratorSpec = when {
      // With the profile's noGenerator flag set, no generator is chosen at all and every other
      // input is ignored.
      noGenerator -> CMakeGeneratorSpec.NONE
      else -> calculateCMakeApiGeneratorSpec(project, environment, expandedCmakeOptions, myCmakeVersion)
    }

    private fun createLegacyMakeFileGeneratorSpec(environment: CPPEnvironment) = CMakeGeneratorSpec.createDefaultLegacyGeneratorSpec(
      environment.toolSet, true)

    // The registry flag cmake.use.code.blocks chooses between the two legacy makefile spec
    // variants, which differ only in the boolean passed to createDefaultLegacyGeneratorSpec.
    private fun createMakeFileGeneratorSpec(environment: CPPEnvironment): CMakeGeneratorSpec {
      return when {
        Registry.`is`("cmake.use.code.blocks") -> createLegacyMakeFileGeneratorSpec(environment)
        else -> CMakeGeneratorSpec.createDefaultLegacyGeneratorSpec(environment.toolSet, false)
      }
    }

    @RequiresBackgroundThread
    private fun calculateCMakeApiGeneratorSpec(project: Project?,
                                               environment: CPPEnvironment,
                                               additionalCmakeOptions: List<String>,
                                               cmakeVersion: ToolVersion?
    ): CMakeGeneratorSpec {
      // An explicit generator in the user's options always wins over every heuristic below.
      val userSpecifiedGenerator = getUserSpecifiedGeneratorSpec(additionalCmakeOptions)
      if (userSpecifiedGenerator != null) {
        return userSpecifiedGenerator
      }
      // For a null project or one created after BUILD_TOOL_AS_GENERATOR_IDE_VERSION, the spec
      // follows the configured build tool: Ninja if the environment has one, otherwise makefiles
      // if it has make. When neither is configured, the checks below run.
      if (BUILD_TOOL_AS_GENERATOR_IDE_VERSION.let {
          project == null || CidrProjectApplicationVersion.getInstance(project).isProjectCreatedAfterVersion(it)
        }) {
        if (environment.ninja != null) {
          return CMakeGeneratorSpec(CMakeGeneratorType.NINJA)
        }
        if (environment.make != null) {
          return createMakeFileGeneratorSpec(environment)
        }
      }
      // Remote hosts always get a makefile generator spec, whatever the project's age or the CMake
      // version.
      if (environment.hostMachine.isRemote) {
        return createMakeFileGeneratorSpec(environment)
      }
      if (project != null && !CidrProjectApplicationVersion.getInstance(project).isProjectCreatedAfterVersion(NINJA_NEW_PROJECT_IDE_VERSION)) {
        // use legacy generators for old projects
        return createMakeFileGeneratorSpec(environment)
      }
      // An unknown or missing version skips this comparison and falls through to the default API
      // generator spec.
      if (cmakeVersion != null && !cmakeVersion.isUnknown) {
        // A negative result means the detected CMake version is older than
        // API_DEFAULT_CMAKE_VERSION, and the makefile generator spec is returned instead of the
        // default API spec.
        if (CPPToolchainsUtil.compareVersions(API_DEFAULT_CMAKE_VERSION, cmakeVersion.versionNumber) < 0) {
          return createMakeFileGeneratorSpec(environment)
        }
      }
      return CMakeGeneratorSpec.createDefaultAPIGeneratorSpec()
    }

    fun calculateEffectiveGenerationOptions(options: List<String>,
                                            generatorSpec: CMakeGeneratorSpec,
                                            environment: CPPEnvironment?,
                                            project: Project? = null): List<String> {
      // Asserts that this runs off the dispatch thread and without read access, except in
      // unit-test mode.
      CPPLog.LOG.assertTrue(
        ApplicationManager.getApplication().isUnitTestMode || !ApplicationManager.getApplication().isDispatchThread && !ApplicationManager.getApplication().isReadAccessAllowed)
      // When a --preset option names a configure preset that sets no toolchain, the options are
      // returned unchanged, with no make program or compiler variables added. If preset files fail
      // to parse, or there is no project, processing continues normally.
      val presetName = getPresetName(options)
      if (presetName != null) {
        if (project != null) {
          try {
            val preset = project.service<CMakePresetLoader>().loadProjectSchema().configurePresetsMap[presetName]

            if (preset?.toolchainName == null) {
              return options
            }
          }
          catch (e: PresetParsingException) {
            CPPLog.LOG.warn("--preset option is used, but preset files cannot be read, cannot apply preset-specific handling", e)
          }
        }
      }

      // converts the path for the environment and makes it system-independent
      fun toEnvPath(path: String): String = FileUtil.toSystemIndependentName(environment?.toEnvPath(path) ?: path)

      val result = ArrayList<String>()
      // CMAKE_MAKE_PROGRAM is added only when the user has not set it. Ninja generators use the
      // environment's ninja or, failing that, the bundled one; makefile generators use the
      // environment's make; other generators get nothing.
      if (environment != null && !hasUserSpecifiedMakeProgram(options)) {
        val cmakeMakeProgram = when {
          CMakeGeneratorType.isNinja(generatorSpec.generator) -> environment.ninja.let { it?.executablePath ?: Ninja.getBundledNinja(environment)?.toString() }
          CMakeGeneratorType.isMakefileGenerator(generatorSpec.generator) -> environment.make?.executablePath
          else -> null
        }
        if (cmakeMakeProgram != null) {
          result.add("-DCMAKE_MAKE_PROGRAM=${toEnvPath(cmakeMakeProgram)}")
        }
      }

      val toolchain = environment?.toolchain
      // Works on a mutable copy so the clang-cl flag additions below never touch the caller's
      // list.
      var optionsList: List<String> = options.toMutableList()
      if (toolchain != null) {
        // The C and CXX compiler variables are placed after the make program and before all user
        // options, in that order.
        val customCCompilerPath = toolchain.customCCompilerPath
        if (customCCompilerPath != null) {
          result.add("-DCMAKE_C_COMPILER=${toEnvPath(customCCompilerPath)}")
        }

        val customCXXCompilerPath = toolchain.customCXXCompilerPath
        if (customCXXCompilerPath != null) {
          result.add("-DCMAKE_CXX_COMPILER=${toEnvPath(customCXXCompilerPath)}")
        }

        // Computed once, before any flags are added, so both the C and the C++ checks below see
        // only the user's original options.
        val hasToolchainFile = hasToolchainFile(optionsList)
        // For a clang-cl C compiler with no toolchain file, the bitness flag derived from the tool
        // set options is appended to CMAKE_C_FLAGS. This happens only when such a flag exists and
        // the current value has no -m option.
        if (customCCompilerPath != null &&
            (customCCompilerPath.endsWith("clang-cl") || customCCompilerPath.endsWith("clang-cl.exe")) &&
            !hasToolchainFile) {
          val clangClBitnessFlag = clangBitnessFlag(toolchain.toolSetOptions)
          if (clangClBitnessFlag != null && !containsClangClBitnessFlag(optionsList, "-DCMAKE_C_FLAGS")) {
            optionsList = CMakeSettings.addCFlags(optionsList, clangClBitnessFlag)
          }
        }

        // Without a custom C++ compiler the method returns here, after any C-flag change has
        // already been applied to optionsList.
        if (customCXXCompilerPath == null) {
          result.addAll(optionsList)
          return result
        }
        if ((customCXXCompilerPath.endsWith("clang-cl") || customCXXCompilerPath.endsWith("clang-cl.exe")) &&
            !hasToolchainFile) {
          val clangClBitnessFlag = clangBitnessFlag(toolchain.toolSetOptions)
          if (clangClBitnessFlag != null && !containsClangClBitnessFlag(optionsList, "-DCMAKE_CXX_FLAGS")) {
            optionsList = CMakeSettings.addCxxFlags(optionsList, clangClBitnessFlag)
          }
        }
      }

      result.addAll(optionsList)

      return result
    }

    // Takes the first destructured component of the MSVC options as the architecture and maps it
    // to a clang-cl flag, which may be null.
    private fun clangBitnessFlag(toolSetOptions: List<CPPToolSet.Option>): String? {
      val (arch) = MSVC.getOptions(toolSetOptions)
      return MSVC.getClangClBitnessFlag(arch)
    }

    // checks whether the flag value already contains an -m option
    private fun containsClangClBitnessFlag(optionsList: List<String>, flagName: String): Boolean {
      // Looks only at the flag index reported by findFlagIndex. A value such as "-O2 -m32" matches
      // through " -m", while "-O2" does not.
      val flagIndex = CMakeSettings.findFlagIndex(optionsList, flagName)
      if (flagIndex < 0) return false
      val flagValue = CMakeSettings.getFlagValue(optionsList[flagIndex])
      return flagValue.startsWith("-m") || flagValue.contains(" -m")
    }

    // A toolchain counts as specified either through a CMAKE_TOOLCHAIN_FILE variable or through
    // any option starting with --toolchain.
    private fun hasToolchainFile(options: List<String>): Boolean =
      hasUserSpecifiedCMakeVariable(options, "CMAKE_TOOLCHAIN_FILE") || options.any { it.startsWith("--toolchain") }
  }

  // Serializable value part of the parameters. Its data-class equality covers every field except
  // the listener and the environment, which the outer class keeps separately.
  data class Holder(val profileId: Int,
                    val profileName: String,
                    val buildType: String,
                    val generationDir: File,
                    val additionalOptions: List<String>,
                    val passSystemEnvironment: Boolean,
                    val additionalEnvironment: Map<String, String>,
                    val cmakeVersion: ToolVersion?,
                    val generatorSpec: CMakeGeneratorSpec,
                    val shouldSkipCMake: Boolean = false) : Serializable
}
