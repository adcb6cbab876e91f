/*
 * Turns a profile transfer object into a profile backed by that object.
 */
@file:JvmName("FrontendCachedCLionProfileGroupKt")

package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.rpc.CLionProfileDto

internal fun CLionProfileDto.toProfile(): CLionProfile {
  return CLionDtoBackedProfile(this)
}
