package com.jetbrains.cidr.cpp.toolchains.project

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

/**
 * Tells which toolchain a build system compiles a resolve configuration's sources with.
 */
interface OCResolveConfigurationToolchainProvider {
  /** The toolchain of the configuration; null when the configuration is not this build system's. */
  fun getAssociatedToolchainNameInfo(configuration: OCResolveConfiguration): ToolchainQueryResult?

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<OCResolveConfigurationToolchainProvider> = ExtensionPointName.create("cidr.resolveConfigurationToolchainProvider")
  }
}

/** The toolchain a configuration is compiled with, by name; a null name is the default toolchain. */
data class ToolchainQueryResult(val toolchainName: String?)
