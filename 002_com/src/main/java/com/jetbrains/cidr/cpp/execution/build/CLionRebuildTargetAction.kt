/*
 * Rebuild action for a target, whose label names the selected run configuration when there is one.
 */
package com.jetbrains.cidr.cpp.execution.build

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.execution.build.CidrAbstractBuildTargetAction

open class CLionRebuildTargetAction : CidrAbstractBuildTargetAction(false, CLionExecutionBundle.message("cmake.rebuild.name"), null, null) {
  override fun buildText(configuration: RunConfiguration?): String {
    // The configuration name is shortened with an ellipsis to at most 23 characters to keep the
    // label short; with no configuration the generic rebuild label is used.
    return if (configuration != null) CLionExecutionBundle.message("cmake.rebuild.configuration.name",
                                                                   StringUtil.shortenPathWithEllipsis(configuration.name, 23))
    else CLionExecutionBundle.message("cmake.rebuild.name")
  }
}
