package com.jetbrains.cidr.lang.workspace.headerRoots

/**
 * A folder the compiler searches for headers: the user's (`#include "..."` first) or the system's; [isFramework] when it
 * holds Apple frameworks rather than plain headers.
 */
data class HeadersSearchPath(val path: String, val isFramework: Boolean, val kind: Kind) {
  enum class Kind { USER, SYSTEM }
}
