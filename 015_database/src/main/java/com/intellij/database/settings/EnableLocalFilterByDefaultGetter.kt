package com.intellij.database.settings

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument getter reference for the local filter default, bound to a DatabaseSettings
 * receiver.
 */
internal class EnableLocalFilterByDefaultGetter(private val receiver: Any?) : () -> Boolean {
  override fun invoke(): Boolean {
    return (receiver as DatabaseSettings).isEnableLocalFilterByDefault()
  }
}
