/*
 * Predicate that accepts a value only when it is a CMakeCommand PSI element.
 */
package com.jetbrains.cidr.cpp.cmake.workspace

import com.jetbrains.cmake.psi.CMakeCommand

object CMakeWorkspaceUtilCMakeCommandFilter : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is CMakeCommand
}
