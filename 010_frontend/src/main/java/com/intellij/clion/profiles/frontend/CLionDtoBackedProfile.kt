/*
 * Adapts an RPC profile DTO to the CLionProfile model, passing its id and name to the base
 * constructor.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.clion.profiles.CLionProfile
import com.intellij.clion.profiles.WarningMessage
import com.intellij.clion.profiles.rpc.CLionProfileDto
import com.intellij.clion.profiles.rpc.WarningMessageDto
import com.intellij.clion.profiles.rpc.WarningMessageDto.Companion.toWarning

internal data class CLionDtoBackedProfile(val dto: CLionProfileDto) : CLionProfile(dto.id, dto.name) {
  /**
   * Computed on each read; null when the DTO carries no warning.
   */
  override val warning: WarningMessage?
    get() = dto.warning?.toWarning()

  override val inlineActionIds: Collection<String>
    get() = dto.inlineActions
}
