package com.jetbrains.codeWithMe.lobby

import kotlinx.serialization.Serializable

/**
 * A string that is sent as a plain JSON string but never shown by [toString], so that names, addresses and
 * tokens stay out of logs.
 */
@Serializable
@JvmInline
value class HideableString(val value: String) {
  override fun toString(): String = "<hidden>"
}
