// Stand-in for the host platform.
package com.intellij.remoteDev

import com.intellij.DynamicBundle

object RemoteDevUtilBundle : DynamicBundle(RemoteDevUtilBundle::class.java, "messages.RemoteDevUtilBundle") {
  @JvmStatic
  fun message(key: String, vararg params: Any): String = getMessage(key, *params)
}
