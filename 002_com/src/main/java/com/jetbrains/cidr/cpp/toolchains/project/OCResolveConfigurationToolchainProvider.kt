package com.jetbrains.cidr.cpp.toolchains.project

import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * Tells which toolchain a build system compiles a resolve configuration's sources with.
 */
interface OCResolveConfigurationToolchainProvider {
  /** The toolchain of the configuration; null when the configuration is not this build system's. */
  fun getAssociatedToolchainNameInfo(configuration: OCResolveConfiguration): ToolchainQueryResult?
}

/** The toolchain a configuration is compiled with, by name; a null name is the default toolchain. */
data class ToolchainQueryResult(val toolchainName: String?)
