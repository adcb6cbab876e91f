/*
 * Carries a warning's text and description in a serializable form, with extension functions
 * converting between it and WarningMessage.
 */
package com.intellij.clion.profiles.rpc

import com.intellij.clion.profiles.WarningMessage
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class WarningMessageDto(
  val text: String,
  val description: String,
) {
  /**
   * Both converters pass text and description by position, so their order must match each
   * constructor.
   */
  companion object {
    fun WarningMessage.toDto(): WarningMessageDto = WarningMessageDto(text, description)

    fun WarningMessageDto.toWarning(): WarningMessage = WarningMessage(text, description)
  }
}
