/*
 * Resolves localized UI strings for the West plugin from the messages.CLionWestBundle resource
 * bundle, filling in the given parameters.
 */
package com.intellij.clion.west

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.CLionWestBundle"

object CLionWestBundle {
  private val bundle = DynamicBundle(CLionWestBundle::class.java, BUNDLE)

  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    bundle.getMessage(key, *params)
}
