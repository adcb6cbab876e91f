/*
 * Keeps the project's CMake profiles in step with its preset files, following an advanced setting
 * that decides which kinds of preset become profiles. load reads the parsed schema off the EDT and
 * turns the enabled, non-hidden presets into profiles while collecting problems. It gives
 * duplicate titles distinct names and passes the result on. applyPresets, run under the write
 * lock, merges those profiles with the non-preset ones and hands all problems to the reporting
 * service. The schema is cached under the instance lock and parsed again when stale or after a
 * toolchain CMake environment change.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.actions.OpenCMakeSettingsAction
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblem
import com.jetbrains.cidr.cpp.cmake.presets.problems.PresetProblemReportingService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.nio.file.Path

@Service(Service.Level.PROJECT)
@State(
  name = "CMakePresetLoader",
  storages = [Storage(StoragePathMacros.WORKSPACE_FILE)],
  reportStatistic = false
)
class CMakePresetLoader(
  internal val project: Project,
  private val coroutineScope: CoroutineScope
) : PersistentStateComponent<CMakePresetLoader.Companion.CMakePresetLoaderSettings>, Disposable.Default {
  /**
   * Written from the toolchain listener without the lock and read inside loadProjectSchema, so it
   * is volatile to make the write visible there.
   */
  @Volatile
  private var requiresPresetReparse = false
  /**
   * Cached schema; it is only assigned inside the synchronized loadProjectSchema.
   */
  private var schemaInternal: Schema? = null
  /**
   * Persisted in the workspace file; while useNewFormat is false, stored preset profile names are
   * treated as the old format and are migrated by getPresetNames.
   */
  private var state = CMakePresetLoaderSettings(useNewFormat = false)

  init {
    // Connected with this service as the disposable, so the subscription ends when the service is
    // disposed.
    ApplicationManager.getApplication()
      .messageBus.connect(this)
      .subscribe(
        CPPToolchainsListener.TOPIC,
        object : CPPToolchainsListener {
          override fun toolchainCMakeEnvironmentChanged(toolchains: Set<CPPToolchains.Toolchain>) {
            // The flag is set before the reparse is launched, so the next schema read parses the
            // files again even if they have not changed.
            requiresPresetReparse = true
            coroutineScope.launch {
              CMakeWorkspace.getInstance(project).reparseAfterToolchainChange(true)
            }
          }
        })
  }

  override fun getState() = state

  override fun loadState(state: CMakePresetLoaderSettings) {
    this.state = state
  }

  /**
   * Synchronized so that concurrent callers do not parse at the same time or race on the cache; if
   * parsing throws, the exception propagates and the old cache stays in place.
   */
  @Throws(NoPresetFilesException::class, FileParsingException::class)
  fun loadProjectSchema(): Schema = synchronized(this) {
    val actualSchema = actualSchema
    schemaInternal = actualSchema
    actualSchema
  }

  @get:Throws(NoPresetFilesException::class, FileParsingException::class)
  private val actualSchema: Schema
    get() {
      var schema = schemaInternal
      // Reparses when there is no cache, when isUpToDate is false or null, or when a toolchain
      // change set the flag; the flag is cleared only after loadForProject returns, so a failed
      // parse leaves it set.
      if (schema?.isUpToDate(project) != true || requiresPresetReparse) {
        schema = Schema.loadForProject(project)
        requiresPresetReparse = false
      }
      return schema
    }

  /**
   * Any PresetParsingException yields an empty list instead of propagating to the caller.
   */
  fun getPresetFiles(): Collection<Path> {
    try {
      return loadProjectSchema().presetFiles
    }
    catch (e: PresetParsingException) {
      return emptyList()
    }
  }

  /**
   * ignoreReload is passed on so that the profile change made here can skip the workspace's next
   * profiles-changed event.
   */
  suspend fun load(ignoreReload: Boolean = false) = withContext(Dispatchers.Default) loadActivity@{
    val mode = presetIntegrationMode
    when (mode) {
      CMakePresetLoaderMode.NONE -> {
        val settings = CMakeWorkspace.getInstance(project).settings
        // Checked under a read action first so that the EDT write action is only scheduled when
        // there is something to remove.
        val hasPresetProfiles = readAction { settings.profiles.any { it.fromPreset } }
        if (hasPresetProfiles) {
            edtWriteAction {
              // The project may be disposed between the read action and this write action.
              if (project.isDisposed) return@edtWriteAction

              // Preset integration is disabled: drop all profiles that were loaded from presets
              val existingPresets = settings.profiles.filter { it.fromPreset }
              // Keep non-preset profiles
              settings.profiles = settings.profiles.subtract(existingPresets).toList()

              // No names are passed as loaded and no problems are passed, so every enabled preset
              // profile is reported as removed because its preset no longer exists.
              val enabledPresets = existingPresets.filter { it.enabled == true }
              showMissingPresetsNotification(emptyList(), names(enabledPresets), emptyList())
          }
        }
        return@loadActivity
      }

      CMakePresetLoaderMode.BUILD,
      CMakePresetLoaderMode.CONFIGURE,
      CMakePresetLoaderMode.CONFIGURE_AND_BUILD -> {}
    }

    val problems = mutableListOf<PresetProblem>()
    val presets = try {
      // Parsing reads files, so it runs on the IO dispatcher.
      val schema = withContext(Dispatchers.IO) { loadProjectSchema() }
      when (mode) {
        CMakePresetLoaderMode.BUILD -> schema.buildPresetsMap.values.toList()
        CMakePresetLoaderMode.CONFIGURE -> schema.configurePresetsMap.values.toList()
        CMakePresetLoaderMode.CONFIGURE_AND_BUILD -> schema.configurePresetsMap.values.toList() +
                                                     schema.buildPresetsMap.values.toList()
      }
    } catch (e: Exception) {
      when (e) {
        is NoPresetFilesException -> LOG.info("CMake presets files do not exist")
        is FileParsingException -> problems.add(e.asProblem(project))
        else -> LOG.warn("Preset schema cannot be read because of ", e)
      }
      // A missing or broken schema does not stop the run; it carries on with no presets.
      emptyList()
    }
    val toolchains = CPPToolchains.getInstance().toolchains
    // Only presets with enabled exactly true are converted, so a null enabled value is skipped
    // just as false is.
    val profilesFromPresets = presets.filterNot { it.hidden == true }.filter { it.enabled == true }.mapNotNull {
      try {
        it to it.toCMakeProfile(toolchains)
      }
      catch (e: InvalidPresetException) {
        problems.add(e.asProblem(project))
        null
      }
      catch (e: Exception) {
        LOG.warn("Preset ${it.name} cannot be converted to profile because of ", e)
        null
      }
    }
    // For example, two profiles titled "Debug" and named "a" and "b" become "Debug [a]" and "Debug
    // [b]", while a title that occurs once is left unchanged.
    val duplicatedTitles = profilesFromPresets.map { it.second.displayName }.groupingBy { it }.eachCount().filterValues { it > 1 }.keys
    // Append the profile name to displayName for profiles with duplicated titles
    val adjustedProfilesFromPresets = profilesFromPresets.map {
      it.first to it.second.withDisplayName(
        if (it.second.displayName in duplicatedTitles) it.second.displayName + " [${it.second.name}]"
        else it.second.displayName
      )
    }
    // Settings are written on the EDT inside a write action, as applyPresets requires the write
    // lock; the notifications follow.
    showPresetNotifications(problems, adjustedProfilesFromPresets, ignoreReload)
  }

  internal fun names(profiles: List<CMakeSettings.Profile>) = profiles.map { it.name }

  /**
   * Returns the preset profiles that existed before, the enabled subset of those, and the profiles
   * just loaded, in that order.
   */
  @RequiresWriteLock
  internal fun applyPresets(
    profilesFromPresets: List<Pair<Preset<*>, CMakeSettings.Profile>>,
    problems: MutableList<PresetProblem>,
    ignoreReload: Boolean
  ): Triple<List<CMakeSettings.Profile>, List<CMakeSettings.Profile>, List<CMakeSettings.Profile>> {
    val workspace = CMakeWorkspace.getInstance(project)
    val profiles = workspace.settings.profiles
    val existingPresets = profiles.filter { it.fromPreset == true }
    val enabledPresets = existingPresets.filter { it.enabled == true }
    val existingNonPresetProfileNames = names(profiles.filter { it.fromPreset == false })
    // A preset conflicts if either its name or its display name equals the name of a non-preset
    // profile; such presets are reported and left out.
    val conflictingNewPresets = profilesFromPresets.filter { (_, profile) ->
      profile.name in existingNonPresetProfileNames || profile.displayName in existingNonPresetProfileNames
    }
    conflictingNewPresets.forEach { (preset, _) ->
      problems.add(
        PresetProblem(
          project,
          preset.file,
          CMakeBundle.message("preset.cannot.be.imported.cmake.profile.same.name", preset.name)
        )
      )
    }
    val toolchainNames = CPPToolchains.getInstance().toolchains.map { it.name }.toSet()
    // Presets naming an unknown toolchain are reported, but they are still loaded.
    val presetsWithInvalidToolchain = profilesFromPresets.filter { it.second.specifiesInvalidToolchain(toolchainNames) }
    presetsWithInvalidToolchain.forEach { (preset, profile) ->
      problems.add(
        PresetProblem(
          project,
          preset.file,
          CMakeBundle.message("preset.toolchain.not.found", preset.name, profile.toolchainName),
          preset
        )
      )
    }
    // The list passed in includes the problems gathered by load, together with the conflict and
    // toolchain problems added above.
    project.service<PresetProblemReportingService>().setProblems(problems)

    // Converts old-format names to current profile names so they can be compared with the loaded
    // profiles.
    val existingPresetNames = getPresetNames(existingPresets, profilesFromPresets)
    val enabledPresetNames = getPresetNames(enabledPresets, profilesFromPresets)

    val conflictingNewPresetNames = conflictingNewPresets.map { it.second.name }
    // A profile that already existed keeps its previous enabled flag; a new one gets its initial
    // state from CMakeEnabledProfileInitializer. The result is sorted by name.
    val loadedPresets = profilesFromPresets
      .map { (_, profile) -> profile }
      .filterNot { profile -> profile.name in conflictingNewPresetNames }
      .map { profile ->
        if (profile.name in existingPresetNames) profile.withEnabled(profile.name in enabledPresetNames)
        else CMakeEnabledProfileInitializer.applyFirst(project, profile)
      }
      .sortedBy { it.name }

    // The ignore flag is reset to false right after the assignment, so only this one change is
    // affected.
    workspace.ignoreNextProfilesChangedEvent(ignoreReload)
    workspace.settings.profiles = profiles.filterNot { it.fromPreset == true } + loadedPresets
    workspace.ignoreNextProfilesChangedEvent(false)
    // From now on the stored names are in the new format, so getPresetNames no longer migrates
    // them.
    state.useNewFormat = true
    return Triple(existingPresets, enabledPresets, loadedPresets)
  }

  /**
   * In the old format, a name containing the configure postfix has it removed, so
   * "Debug-configure-preset" becomes "Debug". Any other name is taken to be a build preset name
   * and is mapped to that preset's profile name; if no build preset matches, the name is dropped
   * with a warning.
   */
  private fun getPresetNames(
    enabledPresets: List<CMakeSettings.Profile>,
    profilesFromPresets: List<Pair<Preset<*>, CMakeSettings.Profile>>
  ) = if (state.useNewFormat) names(enabledPresets)
  else names(enabledPresets).mapNotNull {
    if (OLD_CONFIGURE_POSTFIX !in it) {
      profilesFromPresets.firstOrNull { (preset, _) ->
        preset is BuildPreset && preset.name == it
      }?.second?.name ?: run {
        LOG.warn("Can't find matching build preset for profile $it to migrate")
        null
      }
    } else it.replace(OLD_CONFIGURE_POSTFIX, "")
  }

  /**
   * Only names that are loaded but were not present before count as new.
   */
  internal fun showNewPresetsNotification(loadedPresetNames: List<String>, existingPresetNames: List<String>) {
    val newPresetNames = loadedPresetNames.subtract(existingPresetNames)
    if (newPresetNames.isNotEmpty()) {
      showPresetNotification(
        project,
        CMakeBundle.message("notification.title.cmake.presets"),
        CMakeBundle.message("notification.loaded.n.new.presets", newPresetNames.size),
        NotificationType.INFORMATION,
        listOf<NotificationAction>(NotificationAction.createExpiring(CMakeBundle.message("notification.action.presets.view")) { event, _ ->
          OpenCMakeSettingsAction().actionPerformed(event)
        })
      )
    }
  }

  internal fun showMissingPresetsNotification(
    problems: List<PresetProblem>,
    enabledPresetNames: List<String>,
    loadedPresetNames: List<String>
  ) {
    val namesWithProblems = problems.mapNotNull { it.preset?.name }
    // Splits the enabled names that were not loaded by whether a reported problem names that
    // preset. For example, with enabled [a, b], loaded [b] and a problem on a, the result is
    // {true: [a]}.
    val diffPresets = enabledPresetNames.subtract(loadedPresetNames).groupBy { it in namesWithProblems }
    if (diffPresets.isNotEmpty()) {
      showPresetNotification(
        project,
        CMakeBundle.message("notification.title.cmake.presets"),
        getMissingPresetsMessage(diffPresets),
        NotificationType.WARNING,
        diffPresets[true]?.let { listOf<NotificationAction>(getShowProblemsAction(project)) } ?: emptyList()
      )
    }
  }

  /**
   * With both groups present the result is "error message. not exist message." including a final
   * period; with one group it has no trailing period.
   */
  private fun getMissingPresetsMessage(missingPresets: Map<Boolean, List<String>>): String {
    val errorMessage = missingPresets[true]?.let {
      CMakeBundle.message(
        "notification.profiles.were.removed.error",
        it.size,
        it.joinToString {
          StringUtil.wrapWithDoubleQuote(it)
        }
      )
    }
    val doesntExistMessage = missingPresets[false]?.let {
      CMakeBundle.message(
        "notification.profiles.were.removed.not.exist",
        it.size,
        it.joinToString { StringUtil.wrapWithDoubleQuote(it) })
    }
    val shownProblemsMessages = listOfNotNull(errorMessage, doesntExistMessage)
    return shownProblemsMessages.joinToString(
      separator = ". ",
      postfix = if (shownProblemsMessages.size > 1) "." else ""
    )
  }

  companion object {
    @Serializable
    class CMakePresetLoaderSettings(
      var useNewFormat: Boolean
    )

    private val LOG = logger<CMakePresetLoader>()
    private const val OLD_CONFIGURE_POSTFIX = "-configure-preset"

    private const val PRESET_INTEGRATION_SETTING_ID = "cmake.enable.cmake.presets.integration"

    /**
     * The setting is read on each access, so a change takes effect at the next load.
     */
    val presetIntegrationMode: CMakePresetLoaderMode
      get() = AdvancedSettings.getEnum(PRESET_INTEGRATION_SETTING_ID, CMakePresetLoaderMode::class.java)
  }
}

/**
 * A profile with no toolchain name never counts as invalid; by default it is checked against the
 * names of the currently configured toolchains.
 */
fun CMakeSettings.Profile.specifiesInvalidToolchain(toolchainNames: Set<String> = CPPToolchains.getInstance().toolchains.map { it.name }.toSet()): Boolean = toolchainName?.let { it !in toolchainNames } ?: false
