package com.jetbrains.cidr.execution

/**
 * A build target of a C/C++ project: its name, whether it makes a program to run, and the build configurations it
 * can be built in.
 */
interface CidrBuildTarget<BC : CidrBuildConfiguration> {
  val name: String

  val isExecutable: Boolean

  fun getBuildConfigurations(): List<BC>
}
