/*
 * Singleton entity source whose string form is simply its own name, for readable output.
 */
package com.jetbrains.cidr.cpp.cmake.workspace.model

import com.intellij.platform.workspace.storage.EntitySource

object CMakeExcludeEntitySource : EntitySource {
  override fun toString(): String = "CMakeExcludeEntitySource"
}
