// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection

import com.intellij.DynamicBundle

object PlatformFrontendSplitConnectionBundle : DynamicBundle(PlatformFrontendSplitConnectionBundle::class.java, "messages.PlatformFrontendSplitConnectionBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
