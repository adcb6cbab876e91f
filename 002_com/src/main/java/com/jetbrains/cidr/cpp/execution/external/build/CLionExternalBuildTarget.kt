/*
 * Models an external build target as a named list of build configurations identified by a UUID.
 * Its default configuration type comes from the constructor or is inferred from the first
 * configuration via inferDefaultType.
 */
package com.jetbrains.cidr.cpp.execution.external.build

import com.intellij.icons.AllIcons
import com.jetbrains.cidr.cpp.execution.external.build.CLionExternalConfiguration.Type
import com.jetbrains.cidr.execution.CidrBuildTarget
import java.util.UUID
import javax.swing.Icon

/**
 * When no id is given, a fresh random UUID is used, so separately built targets are unequal even
 * with identical fields, and the listener diff matches targets by this id.
 */
@Suppress("EqualsOrHashCode")
class CLionExternalBuildTarget(override val name: String,
                               val projectName: String,
                               private val configurations: List<CLionExternalBuildConfiguration>,
                               defaultType: Type? = null,
                               val id: UUID = UUID.randomUUID()) : CidrBuildTarget<CLionExternalBuildConfiguration> {

  val defaultType: Type = defaultType ?: inferDefaultType(defaultConfiguration())

  val icon: Icon
    get() = AllIcons.RunConfigurations.Application

  override val isExecutable = false

  override fun getBuildConfigurations(): List<CLionExternalBuildConfiguration> = configurations

  fun defaultConfiguration(): CLionExternalBuildConfiguration? = configurations.firstOrNull()

  /**
   * Copies each configuration but keeps id and defaultType, so the copy still matches this target
   * by id.
   */
  fun copy() = CLionExternalBuildTarget(name, projectName, configurations.map { it.copy() }, defaultType, id)

  /**
   * defaultType takes no part in equality, so targets that differ only in it compare equal.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as CLionExternalBuildTarget

    if (name != other.name) return false
    if (projectName != other.projectName) return false
    if (configurations != other.configurations) return false
    if (id != other.id) return false

    return true
  }

  override fun hashCode(): Int {
    var result = name.hashCode()
    result = 31 * result + projectName.hashCode()
    result = 31 * result + configurations.hashCode()
    result = 31 * result + id.hashCode()
    return result
  }
}

internal fun inferDefaultType(defaultConfiguration: CLionExternalBuildConfiguration?): Type {
  if (defaultConfiguration == null) return Type.Tool
  // The build step's type wins over the clean step's type, and Tool is used when both are absent
  // or there is no configuration.
  return defaultConfiguration.build?.type ?: defaultConfiguration.clean?.type ?: Type.Tool
}
