package com.jetbrains.cidr

import com.intellij.openapi.util.Version

/** The version a tool printed (`cmake version 3.25.1` gives 3.25.1); unknown (all parts -1) when it printed none. */
class ToolVersion(@JvmField val versionNumber: Version) {
  val isUnknown: Boolean get() = versionNumber.major < 0

  override fun toString(): String = if (isUnknown) "unknown" else versionNumber.toString()

  companion object {
    @JvmField
    val UNKNOWN: ToolVersion = ToolVersion(Version(-1, -1, -1))

    private val VERSION = Regex("""(\d+(?:\.\d+)+)""")

    /** The first dotted number of a tool's `--version` output. */
    @JvmStatic
    fun parse(output: String): ToolVersion = VERSION.find(output)?.let { Version.parseVersion(it.value) }?.let(::ToolVersion) ?: UNKNOWN
  }
}
