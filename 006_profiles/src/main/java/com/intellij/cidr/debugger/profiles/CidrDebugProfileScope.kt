/*
 * Where a debug profile lives: IDE-wide or per project.
 */
package com.intellij.cidr.debugger.profiles

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
enum class CidrDebugProfileScope {
  IDE,
  PROJECT,
}
