package com.intellij.cidr.debugger.profiles

/**
 * A problem with a debug profile: a short text and a longer description.
 */
data class Warning(val text: String, val description: String) {
  companion object {
    /** The profile can't be used in the environment asked for. */
    @JvmStatic
    fun Incompatible(description: String): Warning = Warning(CidrDebugProfileBundle.message("debugProfile.warning.incompatible"), description)

    /** The profile's settings are missing or wrong. */
    @JvmStatic
    fun Misconfigured(description: String): Warning = Warning(CidrDebugProfileBundle.message("debugProfile.warning.misconfigured"), description)

    /** The profile's target failed to start and is marked broken. */
    @JvmStatic
    fun Broken(description: String): Warning = Warning(CidrDebugProfileBundle.message("debugProfile.warning.broken"), description)
  }
}
