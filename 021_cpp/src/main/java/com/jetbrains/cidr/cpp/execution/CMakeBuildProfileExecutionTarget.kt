/*
 * Turns a CMake build profile into an IDE execution target that run configurations can be launched
 * on. The id is built from the profile name and decides equality. The display name falls back to
 * the profile name. The companion's helpers read the profile name back from any target and decide
 * which run configurations a profile target may run.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.cpp.CMakeBundle
import com.jetbrains.cidr.cpp.cmake.model.CMakeTarget
import com.jetbrains.cidr.cpp.execution.compound.CidrCompoundRunConfiguration
import com.jetbrains.cidr.cpp.execution.debugger.CMakeListRunConfiguration

import javax.swing.Icon

open class CMakeBuildProfileExecutionTarget @JvmOverloads constructor(
  @param:NlsSafe val profileName: String,
  @param:NlsSafe private val profileDisplayName: String? = null
) : ExecutionTarget() {
  /**
   * The prefix keeps these ids apart from other target kinds; for profile "Debug" the id is
   * "CMakeBuildProfile:Debug".
   */
  override fun getId(): String = "CMakeBuildProfile:$profileName"

  override fun getDisplayName(): String = profileDisplayName ?: profileName
  override fun getIcon(): Icon? = null
  override fun getGroupName(): String = CMakeBundle.message("cmake.execution.target.group.name")

  /**
   * Delegates to the first registered customizer, so that one extension decides this for every
   * profile target.
   */
  override fun isExternallyManaged(): Boolean = CMakeBuildProfileExecutionTargetCustomizer.getInstance().isExternallyManaged()

  override fun canRun(configuration: RunConfiguration): Boolean = isCMakeRunConfiguration(configuration)

  /**
   * Two targets with the same profile name are equal even when their display names differ.
   */
  override fun equals(other: Any?): Boolean = other is CMakeBuildProfileExecutionTarget && id == other.id

  companion object {
    @JvmStatic
    fun getProfileName(target: ExecutionTarget) = (target as? CMakeBuildProfileExecutionTarget)?.profileName

    /**
     * A compound configuration counts only when its build target is a CMake target.
     */
    fun isCMakeRunConfiguration(configuration: RunConfiguration): Boolean = configuration is CMakeAppRunConfiguration ||
                                                                            configuration is CMakeListRunConfiguration ||
                                                                            (configuration is CidrCompoundRunConfiguration && configuration.buildTarget is CMakeTarget)
  }
}
