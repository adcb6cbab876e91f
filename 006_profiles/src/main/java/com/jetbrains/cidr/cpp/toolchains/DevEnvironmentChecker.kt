package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.extensions.ExtensionPointName

/** The tools a toolchain's environment gives a build: the build tool and the C and C++ compilers, or what went wrong. */
data class DevEnvironment(
  val makePath: String?,
  val cCompilerPath: String?,
  val cxxCompilerPath: String?,
  val error: String?,
  val errorExtra: String?,
)

@JvmField
val EMPTY_DEV_ENVIRONMENT = DevEnvironment(null, null, null, null, null)

/** Finds the tools of a toolchain's environment (the Toolchains page shows them). */
interface DevEnvironmentChecker {
  fun checkDevEnvironment(environment: CPPEnvironment?): DevEnvironment

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DevEnvironmentChecker> = ExtensionPointName.create("cidr.cpp.devEnvironmentChecker")
  }
}
