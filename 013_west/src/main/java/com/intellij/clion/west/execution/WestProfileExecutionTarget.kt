/*
 * Execution target for a single west build profile. It appears under a west-specific group name
 * and accepts only WestRunConfiguration run configurations.
 */
package com.intellij.clion.west.execution

import com.intellij.clion.west.CLionWestBundle
import com.intellij.execution.configurations.RunConfiguration
import com.jetbrains.cidr.cpp.execution.CMakeBuildProfileExecutionTarget

internal class WestProfileExecutionTarget(profileName: String) : CMakeBuildProfileExecutionTarget(profileName, null) {
  override fun getGroupName(): String = CLionWestBundle.message("west.execution.target.group.name")

  override fun canRun(configuration: RunConfiguration): Boolean {
    return configuration is WestRunConfiguration
  }
}
