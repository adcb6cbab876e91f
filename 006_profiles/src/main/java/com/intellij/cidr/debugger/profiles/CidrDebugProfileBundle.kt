/*
 * Looks up localized debug-profile messages by key in the messages.CidrDebugProfileBundle resource
 * bundle, substituting the given parameters through one shared DynamicBundle instance.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

@NonNls
private const val BUNDLE = "messages.CidrDebugProfileBundle"

object CidrDebugProfileBundle {
  private val INSTANCE = DynamicBundle(CidrDebugProfileBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = INSTANCE.getMessage(key, *params)
}
