/*
 * Reports a project's CMake settings as usage statistics for the "cmake.settings" event log group.
 * getMetrics reads the project's CMake profiles and emits one profile-count event and one
 * auto-reload event. It then reduces each profile to a ProfileMetricData snapshot, merges
 * identical snapshots, and emits one "profile" event per distinct snapshot with the share of
 * profiles it covers. The companion object registers the events and fields, and getMetrics fills
 * those fields by name.
 */
package com.jetbrains.cidr.cpp.cmake.settings

import com.intellij.internal.statistic.beans.MetricEvent
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.eventLog.events.EventId1
import com.intellij.internal.statistic.eventLog.events.EventId2
import com.intellij.internal.statistic.eventLog.events.VarargEventId
import com.intellij.internal.statistic.service.fus.collectors.ProjectUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.CMakeSettings
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavorProvider
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.cmake.model.CMakeModel
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains

class CMakeSettingsUsageCollector : ProjectUsagesCollector() {
  override fun getGroup(): EventLogGroup = GROUP

  /**
   * Holds the reported traits of one profile and no names or paths. As a data class it compares by
   * every field, so two profiles with equal traits are equal and can be grouped.
   */
  private data class ProfileMetricData(
    val buildType: String,
    val isDefaultToolchain: Boolean,
    val toolchainKind: String,
    val flavorType: String,
    val emptyGenerationOptions: Boolean,
    val hasCustomGeneratorOption: Boolean,
    val hasCustomDefinitionOption: Boolean,
    val hasPresetOption: Boolean,
    val noGenerator: Boolean,
    val hasAdditionalEnvironment: Boolean,
    val passSystemEnvironment: Boolean,
    val hasCustomGenerationDir: Boolean,
    val hasCustomBuildOptions: Boolean,
    val isEnabled: Boolean,
    val fromPreset: Boolean,
    val isShared: Boolean
  )

  override fun getMetrics(project: Project): MutableSet<MetricEvent> {
    val settings = CMakeSettings.getInstance(project)
    val profiles = settings.profiles
    val profilesCount = profiles.size
    /**
     * Sends the total profile count and how many of those profiles are enabled. For example, 4
     * profiles with 1 disabled give total 4 and enabled 3.
     */
    val numberMetric = PROFILES_NUMBER.metric(profilesCount, profiles.filter { it.enabled }.size)
    val autoReloadMetric = AUTO_RELOAD.metric(settings.isAutoReloadEnabled)

    val metrics = hashSetOf(numberMetric, autoReloadMetric)

    /**
     * The map runs once per profile, in profile order. groupBy { it } then keys each group by the
     * snapshot itself, so profiles with identical traits fall into one group.
     */
    val profileMetrics = profiles.map { profile ->
      val generationOptionsList = CMakeSettings.getOptionsList(profile.generationOptions)
      val toolchainName = profile.toolchainName
      // A null toolchainName picks the default toolchain, and that case is recorded as
      // isDefaultToolchain. If no toolchain is found, the kind is reported as "unknown", which is
      // in the allowed list of toolchainKind.
      val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName)

      ProfileMetricData(
        buildType = profile.buildType,
        isDefaultToolchain = toolchainName == null,
        toolchainKind = toolchain?.toolSetKind?.name ?: "unknown",
        flavorType = CMakeProjectFlavorService.getInstance(project).flavor.uniqueId,
        emptyGenerationOptions = profile.generationOptions.isNullOrBlank(),
        hasCustomGeneratorOption = CMakeGeneratorUtils.hasUserSpecifiedGenerator(generationOptionsList),
        hasCustomDefinitionOption = generationOptionsList.any { it.startsWith("-D") },
        hasPresetOption = generationOptionsList.any { it.startsWith("--preset") },
        noGenerator = profile.noGenerator,
        hasAdditionalEnvironment = profile.additionalEnvironment.isNotEmpty(),
        passSystemEnvironment = profile.passSystemEnvironment,
        hasCustomGenerationDir = profile.generationDir != null,
        hasCustomBuildOptions = profile.buildOptions != null,
        isEnabled = profile.enabled,
        fromPreset = profile.fromPreset,
        isShared = profile.storageLocation == CMakeSettings.State.Location.SHARED
      )
    }.groupBy { it }

    /**
     * This loop only runs when there is at least one profile, so profilesCount is never zero in
     * the division below.
     */
    for ((identity, similarMetrics) in profileMetrics) {
      metrics.add(
        PROFILE.metric(
          buildType.with(identity.buildType),
          isDefaultToolchain.with(identity.isDefaultToolchain),
          toolchainKind.with(identity.toolchainKind),
          flavorType.with(identity.flavorType),
          emptyGenerationOptions.with(identity.emptyGenerationOptions),
          hasCustomGeneratorOption.with(identity.hasCustomGeneratorOption),
          hasCustomDefinitionOption.with(identity.hasCustomDefinitionOption),
          hasPresetOption.with(identity.hasPresetOption),
          noGenerator.with(identity.noGenerator),
          hasAdditionalEnvironment.with(identity.hasAdditionalEnvironment),
          passSystemEnvironment.with(identity.passSystemEnvironment),
          hasCustomGenerationDir.with(identity.hasCustomGenerationDir),
          hasCustomBuildOptions.with(identity.hasCustomBuildOptions),
          isEnabled.with(identity.isEnabled),
          fromPreset.with(identity.fromPreset),
          isShared.with(identity.isShared),
          similarProfiles.with((similarMetrics.size * 100) / profilesCount)
        )
      )
    }

    return metrics
  }

  companion object {
    /**
     * The second argument is the group version.
     */
    private val GROUP = EventLogGroup("cmake.settings", 6)

    @JvmField
    val PROFILES_NUMBER: EventId2<Int, Int> = GROUP.registerEvent(
      "number",
      EventFields.RoundedInt("total"),
      EventFields.RoundedInt("enabled"),
    )

    @JvmField
    val AUTO_RELOAD: EventId1<Boolean> = GROUP.registerEvent(
      "autoReload",
      EventFields.Boolean("enabled"),
    )

    /**
     * The allowed values of this field are the default build types from CMakeModel.
     */
    private val buildType = EventFields.String("buildType", CMakeModel.DEFAULT_BUILD_TYPES)
    private val isDefaultToolchain = EventFields.Boolean("isDefaultToolchain")
    /**
     * "unknown" is prepended to the toolchain kind names so that the fallback value from
     * getMetrics is a listed value.
     */
    private val toolchainKind = EventFields.String("toolchainKind", listOf("unknown") + CPPToolSet.Kind.entries.map { it.name })
    /**
     * The allowed values are the unique ids of the flavors that CMakeFlavorProvider returns when
     * the companion object is initialized.
     */
    private val flavorType = EventFields.String("flavorType", CMakeFlavorProvider.getFlavors().map { it.uniqueId })
    private val emptyGenerationOptions = EventFields.Boolean("emptyGenerationOptions")
    private val hasCustomGeneratorOption = EventFields.Boolean("hasCustomGeneratorOption")
    private val hasCustomDefinitionOption = EventFields.Boolean("hasCustomDefinitionOption")
    private val hasPresetOption = EventFields.Boolean("hasPresetOption")
    private val noGenerator = EventFields.Boolean("noGenerator")
    private val hasAdditionalEnvironment = EventFields.Boolean("hasAdditionalEnvironment")
    private val passSystemEnvironment = EventFields.Boolean("passSystemEnvironment")
    private val hasCustomGenerationDir = EventFields.Boolean("hasCustomGenerationDir")
    private val hasCustomBuildOptions = EventFields.Boolean("hasCustomBuildOptions")
    private val isEnabled = EventFields.Boolean("isEnabled")
    private val fromPreset = EventFields.Boolean("fromPreset")
    private val isShared = EventFields.Boolean("isShared")

    private val similarProfiles = EventFields.Int("similarProfilesPercent")

    /**
     * Companion properties initialize in declaration order, so GROUP and every field must be
     * declared above this line. Otherwise they would still be null when registerVarargEvent reads
     * them. Each field passed to PROFILE.metric in getMetrics is registered here.
     */
    @JvmField
    val PROFILE: VarargEventId = GROUP.registerVarargEvent(
      "profile",
      buildType,
      isDefaultToolchain,
      toolchainKind,
      flavorType,
      emptyGenerationOptions,
      hasCustomGeneratorOption,
      hasCustomDefinitionOption,
      hasPresetOption,
      noGenerator,
      hasAdditionalEnvironment,
      passSystemEnvironment,
      hasCustomGenerationDir,
      hasCustomBuildOptions,
      isEnabled,
      fromPreset,
      isShared,
      similarProfiles,
    )
  }
}
