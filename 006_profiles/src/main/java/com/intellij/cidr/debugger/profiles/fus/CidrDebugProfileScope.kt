package com.intellij.cidr.debugger.profiles.fus

/**
 * Where the reported debug profiles are stored.
 */
enum class CidrDebugProfileScope {
  APPLICATION,
  PROJECT_LOCAL,
  PROJECT_SHARED,
}
