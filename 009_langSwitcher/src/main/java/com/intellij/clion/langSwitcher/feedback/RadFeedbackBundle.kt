/*
 * Looks up localized texts for the feedback dialog from messages.RadFeedbackMessages through one
 * DynamicBundle.
 */
package com.intellij.clion.langSwitcher.feedback

import com.intellij.DynamicBundle
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.RadFeedbackMessages"

internal object RadFeedbackBundle {
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return bundle.getMessage(key, *params)
  }

  /**
   * Initialized along with the object, before message() can be called.
   */
  private val bundle = DynamicBundle(RadFeedbackBundle.javaClass, BUNDLE)
}
