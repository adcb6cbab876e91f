package com.intellij.clion.profiles

import com.intellij.openapi.actionSystem.DataKey

/**
 * The profile and group a profile row's inline action was invoked on.
 */
object CLionProfileDataKeys {
  @JvmField
  val PROFILE_ID: DataKey<String> = DataKey.create("clion.profiles.profileId")

  @JvmField
  val PROFILE_GROUP_ID: DataKey<String> = DataKey.create("clion.profiles.profileGroupId")
}
