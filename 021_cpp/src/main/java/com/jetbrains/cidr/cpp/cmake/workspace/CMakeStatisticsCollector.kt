/*
 * Defines the "cmake" usage event group and its events, which other code logs through the JvmField
 * handles. logGenerator first reduces the generator name to one of the values allowed for the
 * generator.used event.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeFlavorProvider
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorSpec
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorType
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object CMakeStatisticsCollector : CounterUsagesCollector() {
  @JvmStatic
  fun logGenerator(project: Project?, generatorSpec: CMakeGeneratorSpec, additionalOptions: List<String>) {
    val generatorName = generatorSpec.generatorType.name
    // Examples: an empty name logs "None", a name in the known list logs itself, and any other
    // name logs "Unknown". This keeps the logged value inside the list registered for the event.
    val newValue = when {
      generatorName.isEmpty() -> NO_GENERATOR
      generatorName in KNOWN_GENERATORS -> generatorName
      else -> UNKNOWN_GENERATOR
    }
    // isDefault is true only when a generator type is set and the extra options do not name a
    // generator themselves.
    val isDefault = generatorSpec.generatorType != CMakeGeneratorType.NONE
                    && !CMakeGeneratorUtils.hasUserSpecifiedGenerator(additionalOptions)
    GENERATOR.log(project, newValue, isDefault)
  }

  private const val UNKNOWN_GENERATOR = "Unknown"
  private const val NO_GENERATOR = "None"

  private val GROUP = EventLogGroup("cmake", 14)
  @JvmField
  val RELOAD_ACTIVITY = GROUP.registerIdeActivity("reload")
  @JvmField
  val PREPARE_FAILED = GROUP.registerEvent("prepare.failed")
  @JvmField
  val SYNC_FAILED = GROUP.registerEvent("sync.failed")
  @JvmField
  val LOAD_MODEL_FAILED = GROUP.registerEvent("load.model.failed")
  @JvmField
  val ERROR = GROUP.registerEvent("error")
  @JvmField
  val RELOAD_PROFILES = GROUP.registerEvent("reload.active.profiles", EventFields.Int("number"))
  @JvmField
  val PROFILES_LOADED = GROUP.registerEvent("profiles.loaded", EventFields.Int("total"), EventFields.Int("success"))

  /**
   * This list must be declared before GENERATOR, because object properties initialize in textual
   * order. If it came later, GENERATOR would be built before the list exists.
   */
  private val KNOWN_GENERATORS = CMakeGeneratorType.allKnownGenerators().map { it.name } + NO_GENERATOR + UNKNOWN_GENERATOR

  @JvmField
  val GENERATOR = GROUP.registerEvent("generator.used", EventFields.String("name", KNOWN_GENERATORS.toList()), EventFields.Boolean("isDefault"))

  @JvmField
  val OPTIONS_TABLE_EXPANDED = GROUP.registerEvent("options.table.expanded")

  @JvmField
  val OPTIONS_TABLE_VALUE_EDITED = GROUP.registerEvent("options.table.value.edited")

  @JvmField
  val RELOAD_FLAVOR_TOOLCHAIN = GROUP.registerEvent("reload.toolchain",
                                                    EventFields.String("flavor_type", CMakeFlavorProvider.getFlavors().map { it.uniqueId }),
                                                    EventFields.Enum("toolset",
                                                                     CPPToolSet.Kind::class.java))

  /**
   * Exposes the group that all events above were registered on.
   */
  override fun getGroup() = GROUP
}
