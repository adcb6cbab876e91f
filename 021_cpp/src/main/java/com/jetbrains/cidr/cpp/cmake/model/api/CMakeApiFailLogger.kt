package com.jetbrains.cidr.cpp.cmake.model.api

import java.util.ArrayDeque

/**
 * Raises the errors met while reading the File API reply, each prefixed with where it was met: the scopes pushed
 * (the build directory, then the reply file of a target). A logger made from another starts in that one's scopes.
 */
class CMakeApiFailLogger() {
  private val scopes = ArrayDeque<String>()

  constructor(parent: CMakeApiFailLogger) : this() {
    scopes.addAll(parent.scopes)
  }

  fun pushScope(scope: String) {
    scopes.addLast(scope)
  }

  fun popScope() {
    scopes.pollLast()
  }

  @Throws(CMakeApiException::class)
  fun <T> fail(reason: String): T = throw CMakeApiException(withScopes(reason))

  @Throws(CMakeApiException::class)
  fun fail(cause: Throwable): Nothing = throw CMakeApiException(withScopes(cause.message ?: cause.toString()), cause)

  private fun withScopes(reason: String): String =
    if (scopes.isEmpty()) reason else scopes.joinToString(": ", postfix = ": ") + reason
}
