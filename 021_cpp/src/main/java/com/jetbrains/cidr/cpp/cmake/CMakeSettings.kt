/*
 * Keeps a project's CMake profiles and auto-reload flag in two storage services, a workspace one
 * and a shared one, and provides static helpers for CMake option strings, profile names, build
 * directories and profile hashing. Every read takes storageLock and merges the two stored states,
 * with workspace values first, and falls back to the flavor's default settings when both are
 * empty. Every write splits profiles by their storage location, writes each part back, and
 * schedules a project save. Change events go out on the message bus only after the lock is
 * released. Profile is an immutable value that normalizes its inputs when built, and its
 * with-methods return changed copies.
 */
package com.jetbrains.cidr.cpp.cmake

import com.intellij.execution.configurations.CommandLineTokenizer
import com.intellij.ide.SaveAndSyncHandler
import com.intellij.ide.macro.MacroManager
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.SmartList
import com.intellij.util.io.sanitizeFileName
import com.intellij.util.text.nullize
import com.jetbrains.cidr.cpp.CPPLog
import com.jetbrains.cidr.cpp.CPPSettingsUtil
import com.jetbrains.cidr.cpp.cmake.CMakeSettings.State.Location
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorParameters
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.cmake.presets.CMakeEnabledProfileInitializer
import com.jetbrains.cidr.cpp.cmake.settings.CMakeSettingsFlavorProvider
import com.jetbrains.cidr.cpp.cmake.settings.CMakeSettingsStorageProfilesLoadContributorService
import com.jetbrains.cidr.cpp.cmake.settings.CMakeSharedSettingsStorage
import com.jetbrains.cidr.cpp.cmake.settings.CMakeWorkspaceSettingsStorage
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeProfileInfo
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.execution.build.getDefaultBuildProcesses
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import java.io.File
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.nio.file.Paths
import java.util.Collections
import java.util.function.Function
import java.util.zip.CRC32
import kotlin.jvm.Transient
import kotlin.properties.Delegates
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

/**
 * All public accessors go through the private state getter, so callers always see the merged view
 * and never a single storage on its own.
 */
class CMakeSettings(
    private val project: Project
) {
    /**
     * Holds profiles marked NOT_SHARED together with the auto-reload flag; updateAutoReloadStorage
     * and updateProfilesStorage always write a non-null state here.
     */
    private val workspaceStorage = project.service<CMakeWorkspaceSettingsStorage>()
    /**
     * Holds only profiles marked SHARED; updateProfilesStorage sets it to null when no shared
     * profiles remain.
     */
    private val sharedStorage = project.service<CMakeSharedSettingsStorage>()

    /**
     * The one monitor that guards reads and writes of both storages; lockStorage and the accessors
     * all synchronize on it, so a merged read never sees one storage half updated.
     */
    @JvmField
    internal val storageLock = Any()
    /**
     * Records whether both storages were empty when this service was created;
     * needsCMakeConfiguration reads it later, so it must be set before that first call.
     */
    private var hadDefaultStateOnStartup by Delegates.notNull<Boolean>()

    /**
     * The check and the seeding run under the lock so that no other reader can see the empty state
     * between them.
     */
    init {
        synchronized(storageLock) {
            hadDefaultStateOnStartup = sharedStorage.cmakeState == null && workspaceStorage.cmakeState == null
            if (hadDefaultStateOnStartup) {
                // Seeds the workspace storage with the flavor defaults, so from now on the state
                // getter returns a stored state and does not rebuild the defaults.
                workspaceStorage.cmakeState = defaultCMakeSettings
            }
            // The future is completed only after seeding, so code waiting on it finds the storages
            // already filled.
            project.service<CMakeSettingsStorageProfilesLoadContributorService>().future.complete(null)
        }
    }

    var isAutoReloadEnabled: Boolean
        get() {
            synchronized(storageLock) {
                return state.isAutoReloadEnabled
            }
        }
        set(value) {
            // The old value is read and the new one written inside one lock, but the event below
            // is sent outside it, so listeners can read settings again without holding
            // storageLock.
            val old = synchronized(storageLock) {
                state.isAutoReloadEnabled.also { updateAutoReloadStorage(value) }
            }
            // Setting the same value still rewrites storage and schedules a save, but sends no
            // autoReloadChanged event.
            if (old != value) {
                project.messageBus.syncPublisher(CMakeSettingsListener.TOPIC).autoReloadChanged()
            }
        }

    /**
     * The setter always notifies; call setProfiles with notify = false to store a list without
     * sending profilesChanged.
     */
    var profiles: List<Profile>
        get(): List<Profile> {
            synchronized(storageLock) {
                return state.profiles
            }
        }
        set(value) {
            setProfiles(value, true)
        }

    /**
     * Swaps the old profile list for the new one under the lock and, if asked, publishes old and
     * new lists after unlocking; equal lists cause no event.
     */
    @ApiStatus.Internal
    fun setProfiles(profiles: List<Profile>, notify: Boolean = true) {
        // Wraps the caller's list without copying it, so later changes to that list through
        // another reference would show through.
        val list = Collections.unmodifiableList(profiles)
        val old = synchronized(storageLock) {
            state.profiles.also { updateProfilesStorage(list) }
        }
        if (notify && old != list) {
            project.messageBus.syncPublisher(CMakeSettingsListener.TOPIC).profilesChanged(old, list)
        }
    }

    /**
     * Recomputed from the merged state on every access; the order of profiles is kept.
     */
    val activeProfiles: List<Profile>
        get() = profiles.filter { it.enabled }

    val disabledProfiles: List<Profile>
        get() = profiles.filter { !it.enabled }

    /**
     * Builds a fresh merged State on each call; if neither storage has a state, the flavor
     * defaults are built again each time.
     */
    private val state: State
        get() {
            synchronized(storageLock) {
                val sharedState = sharedStorage.cmakeState
                val workspaceState = workspaceStorage.cmakeState
                return State.merge(workspaceState, sharedState) ?: defaultCMakeSettings
            }
        }

    /**
     * Picks the settings provider whose id equals the current flavor's uniqueId; first throws
     * NoSuchElementException if no provider matches. Each default profile is passed through
     * CMakeEnabledProfileInitializer.applyFirst before use.
     */
    private val defaultCMakeSettings
        get() = CMakeProjectFlavorService.getInstance(project).flavor.let { cmakeFlavor ->
            CMakeSettingsFlavorProvider.EP_NAME.extensionList.first { it.id == cmakeFlavor.uniqueId }.let { provider ->
                provider.getDefaultCMakeSettings(project).let { state ->
                    state.copy(profiles = state.profiles.map { CMakeEnabledProfileInitializer.applyFirst(project, it) })
                }
            }
        }

    /**
     * True when defaults were seeded at startup or when no profile is enabled, including when the
     * profile list is empty.
     */
    fun needsCMakeConfiguration(): Boolean = synchronized(storageLock) { hadDefaultStateOnStartup || activeProfiles.isEmpty() }

    /**
     * Changes only the flag and keeps any workspace profiles; with no workspace state it starts
     * from an empty one with auto-reload off.
     */
    private fun updateAutoReloadStorage(value: Boolean) {
        val localState = workspaceStorage.cmakeState?.copy() ?: newState()
        workspaceStorage.cmakeState = localState.copy(isAutoReloadEnabled = value)
        scheduleStorageSave()
    }

    /**
     * Splits profiles by storageLocation and writes each group to its storage. Example: profiles
     * A(NOT_SHARED) and B(SHARED) put [A] in the workspace state and [B] in the shared state.
     */
    private fun updateProfilesStorage(list: List<Profile>) {
        // groupBy keeps the input order inside each group; a location with no profiles gives null
        // here.
        val (localProfiles, sharedProfiles) = list.groupBy { it.storageLocation }
            .run { get(Location.NOT_SHARED) to get(Location.SHARED) }
        val localState = workspaceStorage.cmakeState?.copy() ?: newState()
        // The workspace profile list is always replaced, even with an empty list, while its
        // auto-reload flag is kept.
        workspaceStorage.cmakeState = localState.copy(profiles = localProfiles ?: emptyList())
        // With no shared profiles the shared storage is set to null rather than to an empty state,
        // so merge later treats it as absent.
        if (sharedProfiles.isNullOrEmpty()) {
            sharedStorage.cmakeState = null
        }
        else {
            // Keeps the existing shared auto-reload flag and replaces only its profiles; merge
            // ignores the shared flag whenever a workspace state exists.
            val sharedState = sharedStorage.cmakeState ?: newState()
            sharedStorage.cmakeState = sharedState.copy(profiles = sharedProfiles)
        }
        scheduleStorageSave()
    }

    /**
     * The default project is never saved; only real projects get a save request.
     */
    private fun scheduleStorageSave() {
        if (!project.isDefault) {
            SaveAndSyncHandler.getInstance().scheduleProjectSave(project, true)
        }
    }

    /**
     * Compares two states and publishes events only for the parts that differ, treating a null
     * state as having no profiles.
     */
    internal fun storageUpdated(oldState: State?, newState: State?) {
        if (newState == oldState) {
            return
        }
        // Null against false counts as a change here, so moving from no state to a state with
        // auto-reload off still fires autoReloadChanged.
        if (newState?.isAutoReloadEnabled != oldState?.isAutoReloadEnabled) {
            project.messageBus.syncPublisher(CMakeSettingsListener.TOPIC).autoReloadChanged()
        }
        if (newState?.profiles != oldState?.profiles) {
            // Null profile lists are sent as empty lists, so listeners never get null.
            project.messageBus.syncPublisher(CMakeSettingsListener.TOPIC).profilesChanged(oldState?.profiles ?: emptyList(),
                                                                                          newState?.profiles ?: emptyList())
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): CMakeSettings = project.service<CMakeSettings>()

        suspend fun getInstanceAsync(project: Project): CMakeSettings = project.serviceAsync<CMakeSettings>()

        /**
         * Works on a copy of the token list and removes one space-separated sub-value from the
         * first token that starts with flagName. Example: value "-O2 -Wall" with "-Wall" becomes
         * "-O2". Only matches that have whitespace on one side are removed; otherwise the copy
         * comes back unchanged.
         */
        private fun removeFlags(optionsList: List<String>, flagName: String, flagValue: String) =
            SmartList<String>(optionsList).also { result ->
                val flagIndex = findFlagIndex(optionsList, flagName)
                if (flagIndex < 0) return@also
                getFlagValue(result[flagIndex]).let { value ->
                    val flagValueIndex = value.indexOf(flagValue)
                    if (flagValueIndex < 0) return@also
                    // Takes away the match together with the space before it when there is one;
                    // otherwise the branch below takes away the match with the space after it.
                    if (flagValueIndex > 0 && value[flagValueIndex - 1].isWhitespace()) {
                        result[flagIndex] = createFlag(flagName, value.removeRange(flagValueIndex - 1, flagValueIndex + flagValue.length))
                    }
                    else if (flagValueIndex + flagValue.length < value.length && value[flagValueIndex + flagValue.length].isWhitespace()) {
                        result[flagIndex] = createFlag(flagName, value.removeRange(flagValueIndex, flagValueIndex + flagValue.length + 1))
                    }
                }
            }

        /**
         * Adds flagValue to the front of the existing value of flagName in a raw option string, or
         * creates the flag if it is missing. Example: "-DCMAKE_C_FLAGS=-Wall" with "-O2" gives the
         * value "-O2 -Wall". The finished value is written back through insertFlag.
         */
        @JvmStatic
        fun insertSubFlag(options: String?, flagName: String, flagValue: String): String? {
            val optionsList = getOptionsList(options)
            val flagIndex = findFlagIndex(optionsList, flagName)
            @Suppress("NAME_SHADOWING")
            val flagValue =
                if (flagIndex < 0)
                    flagValue
                else
                    getFlagValue(optionsList[flagIndex]).let { oldFlagValue ->
                        val flagValueIndex = oldFlagValue.indexOf(flagValue)
                        // indexOf finds substrings, so a value that only appears inside a longer
                        // value already present also counts as present and is not added again.
                        if (flagValueIndex >= 0)
                            oldFlagValue
                        else
                            "$flagValue $oldFlagValue"
                    }
            return insertFlag(options, flagName, flagValue)
        }

        /**
         * Removes one sub-value from flagName in a raw option string and returns options untouched
         * if the flag or the sub-value is missing. Example: value "-O2 -Wall" minus "-O2" matches
         * at index 0 with a space after it, so removeRange(0, 4) leaves "-Wall".
         */
        @JvmStatic
        fun removeSubFlag(options: String?, flagName: String, flagValue: String): String? {
            val optionsList = getOptionsList(options)
            val flagIndex = findFlagIndex(optionsList, flagName)
            if (flagIndex < 0) return options
            val resultFlagValue =
                getFlagValue(optionsList[flagIndex]).let { value ->
                    val flagValueIndex = value.indexOf(flagValue)
                    if (flagValueIndex < 0) return options
                    // If the value is exactly flagValue, the branches below give null, and
                    // insertFlag then drops the whole flag from options.
                    if (flagValueIndex > 0 && value[flagValueIndex - 1].isWhitespace())
                        value.removeRange(flagValueIndex - 1, flagValueIndex + flagValue.length)
                    else if (flagValueIndex + flagValue.length < value.length && value[flagValueIndex + flagValue.length].isWhitespace())
                        value.removeRange(flagValueIndex, flagValueIndex + flagValue.length + 1)
                    else
                        if (flagValueIndex == 0 && value.length == flagValue.length) null else value
                }
            return insertFlag(options, flagName, resultFlagValue)
        }

        /**
         * Adds a sub-value in a token list: if the flag is missing it is appended, if its value is
         * empty the value is set, if it already holds the text nothing changes, and otherwise the
         * new text goes in front.
         */
        private fun addFlags(optionsList: List<String>, flagName: String, flagValue: String): List<String> =
            SmartList<String>(optionsList).also { result ->
                val index = findFlagIndex(optionsList, flagName)
                when {
                    index < 0 -> result.add(createFlag(flagName, flagValue))
                    else      ->
                        getFlagValue(result[index]).let { value ->
                            when {
                                value.isEmpty()        -> result[index] = createFlag(flagName, flagValue)
                                value.contains(flagValue) -> {}
                                else                   -> result[index] = createFlag(flagName, "$flagValue $value")
                            }
                        }
                }
            }

        /**
         * Matches by prefix, so the first token that starts with flagName is taken; returns -1
         * when no token matches.
         */
        fun findFlagIndex(optionsList: List<String>, flagName: String) =
            optionsList.indexOfFirst { it.startsWith(flagName) }

        /**
         * Adds double quotes only when the text holds whitespace, so "a b" becomes "\"a b\"" and
         * "ab" is returned unchanged.
         */
        @JvmStatic
        fun wrapWithQuotesIfWhitespace(s: String): String {
            val hasWhitespace = s.any { it.isWhitespace() }
            return if (hasWhitespace) {
                StringUtil.wrapWithDoubleQuote(s)
            }
            else {
                s
            }
        }
        /**
         * Sets, replaces or removes flagName in a raw option string and normalizes the result, so
         * an empty result becomes null. A null flagValue means remove the flag.
         */
        @JvmStatic
        fun insertFlag(options: String?, flagName: String, flagValue: String?): String? {
            val realOptions = options ?: ""
            val optionsList = getOptionsList(realOptions)
            return realOptions.run {
                val positionOfFlag = findFlagIndex(optionsList, flagName)
                // When the flag is missing it is appended with a leading space, e.g. "-G Ninja"
                // plus "-DX" = "a b" gives "-G Ninja -DX=\"a b\"". Removing a flag that is missing
                // returns the options unchanged.
                if (positionOfFlag < 0) {
                    if (flagValue == null) realOptions
                    else "$realOptions $flagName=${wrapWithQuotesIfWhitespace(flagValue)}"
                } else optionsList[positionOfFlag].let { oldFlag ->
                    val oldCorrectWrapFlag = createFlag(flagName, StringUtil.wrapWithDoubleQuote(getFlagValue(oldFlag)))
                    val oldCorrectFlag = createFlag(flagName, getFlagValue(oldFlag))
                    val newFlag = if (flagValue == null) "" else "$flagName=${wrapWithQuotesIfWhitespace(flagValue)}"
                    replace(oldCorrectWrapFlag, newFlag).replace(oldCorrectFlag, newFlag)
                }
            }.let(::normalizeOptions)
        }

        /**
         * Returns the trimmed text after the first '=', e.g. "-DA= x " gives "x"; a token without
         * '=' gives "".
         */
        fun getFlagValue(flag: String): String {
            val valueIndex = flag.indexOf('=')
            if (valueIndex < 0) return ""
            return flag.substring(valueIndex + 1).trim()
        }

        private fun getFlagName(flag: String): String {
            val valueIndex = flag.indexOf('=')
            if (valueIndex < 0) return ""
            return flag.substring(0, valueIndex).trim()
        }

        private fun createFlag(flagName: String, flagValue: String) = "$flagName=$flagValue"

        /**
         * Adds quotes to a single token: for name=value only the value is quoted when it holds a
         * space, and for other tokens the whole token is quoted. Only the space character is
         * checked here, not tabs.
         */
        private fun wrapWithQuotes(option: String): String {
            option.let { option ->
                val flagName = getFlagName(option)
                val flagValue = getFlagValue(option)
                if (flagName.isNotEmpty() && flagValue.isNotEmpty()) {
                    return if (flagValue.contains(' ')) {
                        createFlag(flagName, StringUtil.wrapWithDoubleQuote(flagValue))
                    }
                    else {
                        option
                    }
                }
                if (option.contains(' ')) {
                    return StringUtil.wrapWithDoubleQuote(option)
                }
                return option
            }
        }
        /**
         * Returns a new list of the same length with each token passed through the single-token
         * wrapWithQuotes; the input list is not changed.
         */
        @JvmStatic
        fun wrapWithQuotes(optionsList: List<String>): List<String> =
            SmartList<String>(optionsList).also { result ->
                repeat(optionsList.size) { index ->
                    result[index] = wrapWithQuotes(optionsList[index])
                }
            }

        /**
         * The list overloads below change token lists through addFlags and removeFlags, and the
         * String overloads change raw option strings through insertSubFlag and removeSubFlag, each
         * on CMAKE_C_FLAGS or CMAKE_CXX_FLAGS.
         */
        @JvmStatic
        fun addCFlags(optionsList: List<String>, flagValue: String): List<String> =
            addFlags(optionsList, "-DCMAKE_C_FLAGS", flagValue)

        @JvmStatic
        fun addCFlags(options: String?, flagValue: String): String? =
            insertSubFlag(options, "-DCMAKE_C_FLAGS", flagValue)

        @JvmStatic
        fun addCxxFlags(optionsList: List<String>, flagValue: String): List<String> =
            addFlags(optionsList, "-DCMAKE_CXX_FLAGS", flagValue)

        @JvmStatic
        fun addCxxFlags(options: String?, flagValue: String): String? =
            insertSubFlag(options, "-DCMAKE_CXX_FLAGS", flagValue)

        @JvmStatic
        fun removeCFlags(optionsList: List<String>, flagValue: String): List<String> =
            removeFlags(optionsList, "-DCMAKE_C_FLAGS", flagValue)

        @JvmStatic
        fun removeCFlags(options: String?, flagValue: String): String? =
            removeSubFlag(options, "-DCMAKE_C_FLAGS", flagValue)

        @JvmStatic
        fun removeCxxFlags(optionsList: List<String>, flagValue: String): List<String> =
            removeFlags(optionsList, "-DCMAKE_CXX_FLAGS", flagValue)

        @JvmStatic
        fun removeCxxFlags(options: String?, flagValue: String): String? =
            removeSubFlag(options, "-DCMAKE_CXX_FLAGS", flagValue)

        /**
         * Picks default build-tool arguments for the generator: a parallel-jobs option for Ninja
         * when the registry key is on, and also for generators that support parallel builds but do
         * not run them by default. All other generators get an empty string.
         */
        @JvmStatic
        fun getDefaultBuildOptions(generator: CMakeGeneratorType): String {
            return when {
                CMakeGeneratorType.isNinja(generator) ->
                    if (Registry.`is`("cmake.ninja.limit.parallel.build", true)) defaultParallelJobsOption() else ""
                // For Unix-like makefile generators the job option follows "--", so cmake --build
                // passes it on to the native build tool.
                !CMakeGeneratorType.isParallelBuildByDefault(generator) && CMakeGeneratorType.hasParallelBuildSupport(generator) ->
                    if (CMakeGeneratorType.isUnixLikeMakefileGenerator(generator)) "-- ${defaultParallelJobsOption()}" else defaultParallelJobsOption()
                else -> ""
            }
        }

        private fun defaultParallelJobsOption() = "-j ${getDefaultBuildProcesses()}"

        /**
         * Drops entries whose key is blank, trims values, keeps the order of insertion and returns
         * a read-only map.
         */
        @JvmStatic
        fun normalizeEnvironment(env: Map<String, String>): Map<String, String> =
            LinkedHashMap<String, String>(env.size).also { out ->
                env.forEach { (key, value) -> if (!key.isBlank()) out[key] = StringUtil.trim(value) }
            }.let(Collections::unmodifiableMap)

        /**
         * Splits a command-line string into tokens with CommandLineTokenizer; null gives an empty
         * list, and the result is read-only.
         */
        @JvmStatic
        fun getOptionsList(options: String?) : List<String>{
            if (options == null) return emptyList()
            val result = SmartList<String>()
            val tokenizer = CommandLineTokenizer(options, true)
            while (tokenizer.hasMoreTokens()) {
                result.add(tokenizer.nextToken())
            }
            return Collections.unmodifiableList(result)
        }

        /**
         * A null or blank build type becomes "Default"; any other value is trimmed.
         */
        @JvmStatic
        fun normalizeBuildType(name: String?) = name?.trim().nullize() ?: "Default"
        /**
         * Unlike the build type, a null or blank profile name stays null, which tells
         * getEffectiveProfileName to make up a name.
         */
        @JvmStatic
        fun normalizeProfileName(name: String?) = name?.trim().nullize()
        @JvmStatic
        private fun normalizeToolchainName(name: String?) = CPPToolchains.Toolchain.normalizeToolchainName(name)

        /**
         * Turns profile names into directory names. Example: "Debug (2)" loses its brackets to
         * give "Debug 2", each whitespace character becomes '-' to give "Debug-2", then it is
         * lowercased to "debug-2" and finally becomes "cmake-build-debug-2". Names are
         * deduplicated before the prefix is added, so two profiles never share a directory name.
         */
        @JvmStatic
        fun getProfileGenerationDirNames(profileNames: List<String>): List<String> =
            profileNames
                .asSequence()
                .map { sanitizeFileName(it, "", false) { c -> c in "()[]{}" } }
                .map { it.replace("\\s".toRegex(), "-") }
                .map { StringUtil.toLowerCase(it) }
                .toList()
                .let { CPPSettingsUtil.deduplicateNames(it, "name-number") }
                .map { "cmake-build-$it" }

        /**
         * Takes each profile's name and its explicit generationDir and hands them to the
         * pair-based overload.
         */
        @JvmStatic
        @JvmOverloads
        fun getEffectiveProfileGenerationDirs(project: Project, profiles: List<Profile>, workspace: CMakeWorkspace? = null): List<File> =
            getEffectiveProfileGenerationDirs(profiles.map { Pair.create(it.name, it.generationDir) }, project, workspace)

        /**
         * Pairs the generation directory of each workspace profile info with its environment;
         * profile infos without an environment are left out.
         */
        fun getCMakeBuildDirectories(project: Project): Collection<kotlin.Pair<Path, CPPEnvironment>> {
            return CMakeWorkspace.getInstance(project).profileInfos.mapNotNull { profile ->
                profile.environment?.let { environment ->
                    profile.generationDir.toPath() to environment
                }
            }
        }

        /**
         * For each profile, an explicit directory wins over the generated name, and the chosen
         * path is resolved through the workspace's getProjectSubDir. Names are generated for the
         * whole list at once so that deduplication sees every profile; zip keeps the results in
         * input order.
         */
        @JvmStatic
        fun getEffectiveProfileGenerationDirs(profileNamesWithSpecifiedDirs: List<Pair<String, File?>>, project: Project, workspace: CMakeWorkspace? = null): List<File> {
            val cmakeWorkspace = workspace ?: CMakeWorkspace.getInstance(project)
            return getProfileGenerationDirNames(profileNamesWithSpecifiedDirs.map { it.first }).zip(profileNamesWithSpecifiedDirs).map { (configDirName, specifiedDirName) ->
                val specifiedDir = specifiedDirName.second
                // An explicit path that cannot be converted only logs a warning and falls back to
                // the generated directory name.
                val specifiedPath =
                    try {
                        specifiedDir?.toPath()
                    } catch (ex: InvalidPathException) {
                        CPPLog.LOG.warn(ex)
                        null
                    }
                // A generated name that is not a valid path logs an error and resolves the empty
                // path instead.
                val configDirPath =
                    try {
                        Paths.get(configDirName)
                    } catch (ex: InvalidPathException) {
                        CPPLog.LOG.error(ex)
                        Paths.get("")
                    }
                (specifiedPath ?: configDirPath).let(cmakeWorkspace::getProjectSubDir).toFile()
            }
        }

        /**
         * Uses the trimmed specified name if it is not blank, otherwise builds one from the
         * normalized build type and toolchain. Example: (null, " Release ", null) gives "Release".
         */
        @JvmStatic
        fun getEffectiveProfileName(specifiedName: String?, buildType: String?, toolchainName: String?): String {
            normalizeProfileName(specifiedName)?.let { return it }
            val bt = normalizeBuildType(buildType)
            val tc = normalizeToolchainName(toolchainName)
            // Identity is passed as the selector, so the generated name is not made unique against
            // other profiles.
            val func = java.util.function.Function.identity<String>()
            return generateProfileName(null, null, null, bt, tc, func)
        }

        /**
         * Null, blank, the default toolchain name and "Unnamed" are all kept out of generated
         * profile names.
         */
        @JvmStatic
        private fun shouldIncludeToolchainNameIntoProfileName(toolchainName: String?) =
            toolchainName != null && !toolchainName.isBlank() && toolchainName != CPPToolchains.Toolchain.getDefault() && toolchainName != "Unnamed"

        /**
         * Builds or updates a generated profile name; selectNextProfileName gets the final
         * candidate and may change it, for example to keep it unique. previousToolchainNameHolder
         * carries the old toolchain name, which may itself be null.
         */
        @JvmStatic
        fun generateProfileName(
            currentProfileName: String?,
            previousBuildType: String?,
            previousToolchainNameHolder: Ref<String?>?,
            newBuildType: String,
            newToolchainName: String?,
            selectNextProfileName: java.util.function.Function<String, String>
        ): String {

            // Builds names such as "Debug", "Debug-MinGW" or "Release (2)": the build type, then
            // "-toolchain" when it should be included, then " (num)" when a number is given.
            fun doGenerate(
                buildType: String,
                toolchainName: String?,
                num: Int? = null
            ): String =
                StringBuilder().apply {
                    append(buildType)
                    if (shouldIncludeToolchainNameIntoProfileName(toolchainName)) {
                        append("-$toolchainName")
                    }
                    if (num != null) {
                        append(" ($num)")
                    }
                }.toString()

            // A brand new profile always gets a name built from the new build type and toolchain.
            if (currentProfileName == null) {
                return selectNextProfileName.apply(doGenerate(newBuildType, newToolchainName))
            }
            // Without the previous build type or toolchain the old generated name cannot be
            // rebuilt, so the current name is kept.
            if (previousBuildType == null || previousToolchainNameHolder == null) {
                return currentProfileName
            }
            val originalGeneratedName = doGenerate(previousBuildType, previousToolchainNameHolder.get())
            // If the current name's base no longer matches the name that would have been generated
            // before, the name is treated as set by hand and is kept.
            if (CPPSettingsUtil.extractBaseName(originalGeneratedName)
                != CPPSettingsUtil.extractBaseName(currentProfileName)
            ) {
                return currentProfileName
            }
            // Renames while keeping the number. Example: current "Debug (2)", previous Debug, new
            // Release; if extractNumber gives 2 the candidate is "Release (2)".
            return selectNextProfileName.apply(
                doGenerate(
                    newBuildType, newToolchainName, CPPSettingsUtil.extractNumber(currentProfileName, originalGeneratedName)
                )
            )
        }

        /**
         * Trims, then returns null for an empty result, so "" and "  " both normalize to null.
         */
        @JvmStatic
        fun normalizeOptions(options: String?): String? = StringUtil.nullize(StringUtil.trim(options))

        /**
         * Mixes every profile's settings and computed generator parameters into one CRC32
         * checksum, so a changed value changes the hash. Profile order matters because the values
         * are mixed in sequence and the index goes to the generator calculation.
         */
        @JvmStatic
        fun calcProfilesHash(project: Project, profiles: List<CMakeProfileInfo>): Long {
            val crc = CRC32()

            // A null marker precedes the bytes so that null and empty strings hash differently
            fun CRC32.update(s: String?) {
                update(if (s == null) 0 else 1)
                if (s != null) {
                    update(s.toByteArray())
                }
            }

            // Generator parameters depend on the profile's index, so they are computed for every
            // profile before hashing starts.
            val pairs = profiles.mapIndexed { index, profileInfo ->
                profileInfo to CMakeGeneratorParameters.calculateFromProfileInfo(project, profileInfo, index)
            }
            pairs.forEach { (profileInfo, generatorParameters) ->
                val config = profileInfo.profile
                // Name and display name are never null, so they are hashed without the null marker
                // used for nullable strings.
                crc.update(config.name.toByteArray())
                crc.update(config.displayName.toByteArray())
                crc.update(config.toolchainName)
                crc.update(config.buildOptions)
                // CRC32.update(Int) uses only the low eight bits, which is enough for these 0/1
                // flags.
                crc.update(if (config.noGenerator) 1 else 0)
                crc.update(if (config.enabled) 1 else 0)
                crc.update(if (config.fromPreset) 1 else 0)
                // Profiles with no generator parameters add only their own settings and then go on
                // to the next profile.
                if (generatorParameters == null) {
                    return@forEach
                }
                crc.update(generatorParameters.buildType.toByteArray())
                generatorParameters.additionalOptions.forEach { crc.update(it) }
                crc.update(if (generatorParameters.passSystemEnvironment) 1 else 0)
                // The entry count is hashed before the pairs, so entries that run together still
                // give different input.
                crc.update(generatorParameters.additionalEnvironment.size)
                generatorParameters.additionalEnvironment.forEach { (key, value) ->
                    crc.update(key)
                    crc.update(value)
                }
                crc.update(generatorParameters.generationDir.path)
            }
            return crc.value
        }

        /**
         * Flips enabled on every element equal to profile; because equality ignores
         * storageLocation, a copy stored at the other location is also flipped. All other elements
         * are kept, in order.
         */
        @JvmStatic
        fun toggleProfileInList(profile: Profile, profiles: List<Profile>): List<Profile> {
            return profiles.map { if (it == profile) it.withEnabled(!it.enabled) else it }
        }
    }

    /**
     * A snapshot of stored settings as kept in one storage; the merged result of the two storages
     * is also a State.
     */
    data class State(
        val isAutoReloadEnabled: Boolean,
        val profiles: List<Profile>
    ) {
        /**
         * Decides the storage a profile goes to: NOT_SHARED goes to the workspace storage and
         * SHARED to the shared storage.
         */
        enum class Location {
            NOT_SHARED,
            SHARED
        }

        /**
         * Like equals, but compares profiles pairwise in order with Profile.equalsLocation, so a
         * difference in storage location also counts; lists of different lengths are unequal.
         */
        fun equalsLocation(other: State?): Boolean {
            if (other == null) return false
            if (other.javaClass != javaClass) return false
            if (isAutoReloadEnabled != other.isAutoReloadEnabled) return false
            val itThis = profiles.iterator()
            val itOther = other.profiles.iterator()
            while (true) {
                if (!itThis.hasNext() && !itOther.hasNext()) return true
                if (!itThis.hasNext() || !itOther.hasNext() || !itThis.next().equalsLocation(itOther.next())) return false
            }
        }

        companion object {
            /**
             * Auto-reload off and one profile made by the no-argument Profile constructor.
             */
            val DEFAULT = State(false, listOf(Profile()))

            /**
             * Both null gives null, which callers replace with defaults; when only one exists it
             * is returned as it is. With both present, the workspace auto-reload flag wins and the
             * profile lists are merged.
             */
            internal fun merge(local: State?, shared: State?): State? {
                if (local == null && shared == null) {
                    return null
                }
                if (local != null && shared == null) {
                    return local
                }
                if (local == null) {
                    return shared
                }
                return State(local.isAutoReloadEnabled, mergeProfiles(local.profiles, shared!!.profiles))
            }

            /**
             * Keeps every workspace profile in order and then appends shared profiles whose name
             * is not already used. Example: local [Debug], shared [Debug, Release] gives
             * [Debug(local), Release(shared)].
             */
            private fun mergeProfiles(local: List<Profile>, shared: List<Profile>): List<Profile> {
                if (local.isEmpty()) {
                    return shared
                }
                if (shared.isEmpty()) {
                    return local
                }
                val profiles = local.toMutableList()
                shared.forEach {
                    if (profiles.none { profile -> profile.name == it.name }) {
                        profiles.add(it)
                    }
                }
                return profiles
            }
        }
    }

    /**
     * @param generationDir
     *  Should point to absolute path (subdir of Workspace/[project].getBasePath()), specified by user, or null.
     *  If null, then {default_config_dir_name} is used.
     *
     */

    class Profile @JvmOverloads constructor(
        name: String?,
        displayName: String?,
        buildType: String?,
        toolchainName: String?,
        generationOptions: String?,
        val passSystemEnvironment: Boolean,
        additionalEnvironment: Map<String, String>,
        val generationDir: File?,
        buildOptions: String?,
        val enabled: Boolean = true,
        val noGenerator: Boolean = false,
        @Transient
        val storageLocation: Location = DEFAULT_STORAGE_LOCATION,
        val fromPreset: Boolean = false
    ) {
        /**
         * Builds a profile with build type Debug and all other settings at their defaults.
         */
        constructor() : this("Debug")
        constructor(buildType: String?)
            : this(
            null, null,
            buildType, null,
            null, true, emptyMap(),
            null, null
        )

        /**
         * Copies every setting but always resets fromPreset to false.
         */
        constructor(
            profile: Profile
        ) : this(
            profile.name, profile.displayName,
            profile.buildType, profile.toolchainName,
            profile.generationOptions, profile.passSystemEnvironment, profile.additionalEnvironment,
            profile.generationDir, profile.buildOptions, profile.enabled, profile.noGenerator,
            profile.storageLocation, false
        )


        /**
         * The constructor parameters are shadowed by these normalized properties, so every profile
         * built through any constructor, copy or with-method holds trimmed names, a non-null build
         * type, a default display name and null in place of blank options.
         */
        val name = getEffectiveProfileName(name, buildType, toolchainName)
        val displayName = displayName ?: this.name
        val buildType = normalizeBuildType(buildType)
        val toolchainName = normalizeToolchainName(toolchainName)
        val generationOptions = normalizeOptions(generationOptions)
        /**
         * normalizeEnvironment already returns a read-only map, and this wraps it again.
         */
        val additionalEnvironment = Collections.unmodifiableMap(normalizeEnvironment(additionalEnvironment))

        @Suppress("PROPERTY_WONT_BE_SERIALIZED")
        val buildOptions = normalizeOptions(buildOptions)

        /**
         * Goes through the primary constructor, so every copied value is normalized again.
         */
        fun copy(
            name: String? = this.name,
            displayName: String? = this.displayName,
            buildType: String? = this.buildType,
            toolchainName: String? = this.toolchainName,
            generationOptions: String? = this.generationOptions,
            passSystemEnvironment: Boolean = this.passSystemEnvironment,
            additionalEnvironment: Map<String, String> = this.additionalEnvironment,
            generationDir: File? = this.generationDir,
            buildOptions: String? = this.buildOptions,
            enabled: Boolean = this.enabled,
            noGenerator: Boolean = this.noGenerator,
            storageLocation: Location = this.storageLocation,
            fromPreset: Boolean = this.fromPreset
        ) = Profile(
            name, displayName,
            buildType, toolchainName,
            generationOptions, passSystemEnvironment, additionalEnvironment,
            generationDir, buildOptions, enabled, noGenerator, storageLocation, fromPreset
        )

        /**
         * Each with-method changes one setting or a related pair and leaves the receiver
         * untouched.
         */
        fun withName(name: String?) = copy(name = name)
        fun withDisplayName(displayName: String?) = copy(displayName = displayName)
        fun withBuildType(buildType: String?) = copy(buildType = buildType)
        fun withToolchainName(toolchainName: String?) = copy(toolchainName = toolchainName)
        fun withGenerationOptions(generationOptions: String?) = copy(generationOptions = generationOptions)
        fun withEnvironment(passSystemEnvironment: Boolean, additionalEnvironment: Map<String, String>) = copy(passSystemEnvironment = passSystemEnvironment, additionalEnvironment = additionalEnvironment)
        fun withGenerationDir(generationDir: File?) = copy(generationDir = generationDir)
        fun withBuildOptions(buildOptions: String?) = copy(buildOptions = buildOptions)
        fun withEnabled(enabled: Boolean) = copy(enabled = enabled)
        fun withNoGenerator(noGenerator: Boolean) = copy(noGenerator = noGenerator)
        fun withStorageLocation(storageLocation: Location) = copy(storageLocation = storageLocation)
        fun withFromPreset(fromPreset: Boolean) = copy(fromPreset = fromPreset)

        /**
         * storageLocation is left out on purpose, so the same profile stored in either location is
         * equal; equalsLocation compares that too.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other?.javaClass != javaClass) return false

            other as Profile

            if (passSystemEnvironment != other.passSystemEnvironment) return false
            if (name != other.name) return false
            if (displayName != other.displayName) return false
            if (buildType != other.buildType) return false
            if (toolchainName != other.toolchainName) return false
            if (generationDir != other.generationDir) return false
            if (generationOptions != other.generationOptions) return false
            if (additionalEnvironment != other.additionalEnvironment) return false
            if (buildOptions != other.buildOptions) return false
            if (enabled != other.enabled) return false
            if (noGenerator != other.noGenerator) return false
            if (fromPreset != other.fromPreset) return false

            return true
        }

        /**
         * Uses the same fields as equals, so storageLocation has no effect on the hash either.
         */
        override fun hashCode(): Int {
            var result = passSystemEnvironment.hashCode()
            result = 31 * result + name.hashCode()
            result = 31 * result + displayName.hashCode()
            result = 31 * result + buildType.hashCode()
            result = 31 * result + (toolchainName?.hashCode() ?: 0)
            result = 31 * result + (generationDir?.hashCode() ?: 0)
            result = 31 * result + (generationOptions?.hashCode() ?: 0)
            result = 31 * result + additionalEnvironment.hashCode()
            result = 31 * result + (buildOptions?.hashCode() ?: 0)
            result = 31 * result + enabled.hashCode()
            result = 31 * result + noGenerator.hashCode()
            result = 31 * result + fromPreset.hashCode()
            return result
        }

        override fun toString(): String {
            return "Configuration(id=$name, displayName=$displayName, buildType=$buildType, toolchainName=$toolchainName" +
                    ", passSystemEnvironment=$passSystemEnvironment" +
                    ", generationOptions=$generationOptions, additionalEnvironment=$additionalEnvironment" +
                    ", generationDir=$generationDir, buildOptions=$buildOptions" +
                    ", enabled=$enabled, noGenerator=$noGenerator" +
                    " storageLocation=$storageLocation)"
        }

        /**
         * Requires value equality and the same storage location; a null other gives false.
         */
        fun equalsLocation(other: Profile?) = equals(other) && storageLocation == other?.storageLocation

        /**
         * Expands macros in each generation-option token using a data context built on the project
         * and holding the given environment. Without a project the tokens come back unchanged, and
         * a token whose expansion gives null is kept as it was.
         */
        fun expandGenerationOptionsMacros(environment: CPPEnvironment?, project: Project? = null): List<String> {
            // Outside unit tests this must run off the dispatch thread and without read access.
            CPPLog.LOG.assertTrue(
                ApplicationManager.getApplication().isUnitTestMode ||
                        !ApplicationManager.getApplication().isDispatchThread && !ApplicationManager.getApplication().isReadAccessAllowed)
            return getOptionsList(generationOptions).map { option ->
                project?.let { project ->
                    val projectContext = SimpleDataContext.getProjectContext(project)
                    val builder = SimpleDataContext.builder().setParent(projectContext)
                    builder.add(CPPEnvironment.KEY, environment)
                    MacroManager.getInstance().expandSilentMacros(option, false, builder.build()) ?: option
                } ?: option
            }
        }

        /**
         * User build options win; only when they are null are the generator's default options
         * used, and the chosen string is then split into tokens.
         */
        fun getEffectiveBuildOptionsList(generatorType: CMakeGeneratorType): List<String> {
            val effectiveGenerationOptions = generatorType.let { buildOptions ?: getDefaultBuildOptions(it) }
            return getOptionsList(effectiveGenerationOptions)
        }
    }

    /**
     * An empty state with auto-reload off, used when a storage has nothing to copy from.
     */
    private fun newState() = State(false, emptyList())

    @TestOnly
    fun getCMakeState() = state

    /**
     * Runs block while holding storageLock, letting code inside this module group several reads or
     * writes into one locked step.
     */
    internal inline fun <R> lockStorage(block: () -> R) = synchronized(storageLock, block)
}
