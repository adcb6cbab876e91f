/*
 * Holds a serializable set of west build options, with the toolchain name kept out of serialized
 * form.
 */
package com.intellij.clion.west.settings

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class WestProfile(
  @Transient internal var toolchainName: String? = null,
  var westExecutable: String = WestSettings.getDefaultWestExecutableByToolchainName(toolchainName),
  var boardName: String? = null,
  var buildDir: String = "build",
  var buildOptions: String? = null,
  var preferToolchainCMake: Boolean = true,
) {
  companion object
}
