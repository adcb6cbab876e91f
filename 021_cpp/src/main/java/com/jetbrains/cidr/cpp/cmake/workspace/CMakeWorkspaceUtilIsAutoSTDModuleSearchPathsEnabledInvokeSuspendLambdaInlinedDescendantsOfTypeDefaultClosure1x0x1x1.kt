package com.jetbrains.cidr.cpp.cmake.workspace

import com.jetbrains.cmake.psi.CMakeCommand

/**
 * Keeps only CMakeCommand elements; anything else, including null, yields false.
 */
object CMakeWorkspaceUtilIsAutoSTDModuleSearchPathsEnabledInvokeSuspendLambdaInlinedDescendantsOfTypeDefaultClosure1x0x1x1 : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is CMakeCommand
}
