package com.jetbrains.cidr

/** The version a tool printed (`cmake version 3.25.1` gives 3.25.1); unknown when it printed none. */
class ToolVersion(@JvmField val versionNumber: String) {
  val isUnknown: Boolean get() = versionNumber.isEmpty()

  override fun toString(): String = if (isUnknown) "unknown" else versionNumber

  companion object {
    @JvmField
    val UNKNOWN: ToolVersion = ToolVersion("")

    private val VERSION = Regex("""(\d+(?:\.\d+)+)""")

    /** The first dotted number of a tool's `--version` output. */
    @JvmStatic
    fun parse(output: String): ToolVersion = VERSION.find(output)?.let { ToolVersion(it.value) } ?: UNKNOWN
  }
}
