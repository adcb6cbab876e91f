package com.jetbrains.cidr.cpp.toolchains

import com.intellij.openapi.util.Version

object CPPToolchainsUtil {
  /**
   * How a tool's version compares to the one required: negative when it is older, 0 when it is the same, positive when
   * newer; a version that can't be read counts as older.
   */
  @JvmStatic
  fun compareVersions(required: Version, version: String?): Int = version?.let(Version::parseVersion)?.compareTo(required) ?: -1

  /** As for a version's text; an unknown version (major part -1) counts as older. */
  @JvmStatic
  fun compareVersions(required: Version, version: Version?): Int = version?.takeIf { it.major >= 0 }?.compareTo(required) ?: -1

  /** The version with its parts not given as `*` ("3.15.*"). */
  @JvmStatic
  fun toWildcardString(version: Version): String =
    listOf(version.major, version.minor, version.bugfix).joinToString(".") { if (it < 0) "*" else it.toString() }
}
