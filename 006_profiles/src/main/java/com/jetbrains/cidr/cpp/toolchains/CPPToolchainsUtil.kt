package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.util.Version

object CPPToolchainsUtil {
  /**
   * How a tool's version compares to the one required: negative when it is older, 0 when it is the same, positive when
   * newer; a version that can't be read counts as older.
   */
  @JvmStatic
  fun compareVersions(required: Version, version: String?): Int = version?.let(Version::parseVersion)?.compareTo(required) ?: -1
}
