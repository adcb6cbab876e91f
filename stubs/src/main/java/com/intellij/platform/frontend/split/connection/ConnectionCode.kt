// Stand-in for the host platform.
package com.intellij.platform.frontend.split.connection

/** Why a client connection ended, as the number the host reports. */
enum class ConnectionCode(val value: Int) {
  CONNECTION_PROBLEM(1),
  UNEXPECTED_ERROR(2),
  LAUNCHED_IN_OTHER_PROCESS(3),
  USER_CANCELED(4),
}
