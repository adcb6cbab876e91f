/*
 * Resolves localized texts from messages.CLionLangSwitcherBundle through one shared DynamicBundle,
 * either at once or lazily.
 */
package com.intellij.clion.langSwitcher

import com.intellij.DynamicBundle
import com.intellij.openapi.util.NlsSafe
import java.util.function.Supplier
import org.jetbrains.annotations.PropertyKey

object CLionLangSwitcherBundle {
  const val BUNDLE = "messages.CLionLangSwitcherBundle"

  val INSTANCE = DynamicBundle(CLionLangSwitcherBundle::class.java, BUNDLE)

  @JvmStatic
  @NlsSafe
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String {
    return INSTANCE.getMessage(key, *params)
  }

  /**
   * Looks the text up only when the supplier is called, not when the supplier is created.
   */
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> {
    return INSTANCE.getLazyMessage(key, *params)
  }
}
