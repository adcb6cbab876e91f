// Stand-in for the host platform.
package com.jetbrains.thinclient

import com.intellij.DynamicBundle

object PlatformFrontendSplitBundle : DynamicBundle(PlatformFrontendSplitBundle::class.java, "messages.PlatformFrontendSplitBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
