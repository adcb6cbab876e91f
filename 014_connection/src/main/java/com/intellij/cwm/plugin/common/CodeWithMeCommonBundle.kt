package com.intellij.cwm.plugin.common

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey

object CodeWithMeCommonBundle {
  @NonNls
  private const val BUNDLE: String = "messages.CodeWithMeCommonBundle"

  private val delegate = DynamicBundle(CodeWithMeCommonBundle::class.java, BUNDLE)

  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): @Nls String =
    delegate.getMessage(key, *params)
}
