package com.intellij.clion.profiles

/**
 * One entry of a profile group in the profile switcher.
 */
open class CLionProfile(val id: String, val name: String) {
  open val warning: WarningMessage? get() = null

  /**
   * Ids of actions shown as buttons on the profile's row.
   */
  open val inlineActionIds: Collection<String> get() = emptyList()
}
