package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.execution.CidrBuildBeforeRunTaskProvider

@JvmField
val ID: Key<CompoundBuildBeforeRunTask> = Key.create("CLION.COMPOUND.BUILD")

/**
 * The "Build" step of compound run configurations: builds the configuration's target before it starts.
 */
class CidrCompoundBuildBeforeRunTaskProvider : CidrBuildBeforeRunTaskProvider<CompoundBuildBeforeRunTask>() {
  override fun getId(): Key<CompoundBuildBeforeRunTask> = com.jetbrains.cidr.cpp.execution.compound.ID

  /** Only compound configurations get the step. */
  override fun createTask(runConfiguration: RunConfiguration): CompoundBuildBeforeRunTask? =
    if (runConfiguration is CidrCompoundRunConfiguration) CompoundBuildBeforeRunTask() else null
}
