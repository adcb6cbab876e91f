/*
 * Resolves this module's localized strings from one DynamicBundle backed by the named resource
 * bundle.
 */
package com.intellij.rustrover.webLibraries

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

@NonNls
private const val BUNDLE = "messages.RsWebLibrariesBundle"

object RsWebLibrariesBundle {
  private val INSTANCE = DynamicBundle(RsWebLibrariesBundle::class.java, BUNDLE)

  /**
   * Formats the message immediately with the given parameters.
   */
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String = INSTANCE.getMessage(key, *params)

  /**
   * Defers the lookup until the Supplier is called.
   */
  @JvmStatic
  fun lazyMessage(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> = INSTANCE.getLazyMessage(key, *params)
}
