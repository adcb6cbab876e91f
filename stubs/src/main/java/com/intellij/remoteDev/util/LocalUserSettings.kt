// Stand-in for the host platform.
package com.intellij.remoteDev.util

/** The local user's settings for remote sessions: the name shown to the host. */
object LocalUserSettings {
  @Volatile
  private var userName: String? = null

  @JvmStatic
  fun setUserName(name: String) {
    userName = name
  }

  @JvmStatic
  fun getUserName(): String? = userName
}
