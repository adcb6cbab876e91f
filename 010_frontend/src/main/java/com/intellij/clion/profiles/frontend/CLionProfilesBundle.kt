/*
 * Resolves localized messages for this module from the resource bundle named by BUNDLE_FQN.
 */
package com.intellij.clion.profiles.frontend

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

@Suppress("unused")
object CLionProfilesBundle {
  /**
   * Looks up key and formats the message with params.
   */
  fun message(@PropertyKey(resourceBundle = BUNDLE_FQN) key: String, vararg params: Any): String = BUNDLE.getMessage(key,
                                                                                                                   *params)

  private val BUNDLE = DynamicBundle(
    CLionProfilesBundle::class.java,
    BUNDLE_FQN,
  )
}
