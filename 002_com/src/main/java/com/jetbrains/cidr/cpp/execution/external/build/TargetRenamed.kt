/*
 * Event carrying a target's value before and after a rename.
 */
package com.jetbrains.cidr.cpp.execution.external.build

data class TargetRenamed(
  val from: CLionExternalBuildTarget,
  val to: CLionExternalBuildTarget
) : CLionExternalBuildManagerEvent()
