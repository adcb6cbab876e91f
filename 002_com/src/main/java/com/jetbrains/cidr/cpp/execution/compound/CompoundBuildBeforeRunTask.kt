/*
 * Before-run task registered under ID that is switched on as soon as it is constructed.
 */
package com.jetbrains.cidr.cpp.execution.compound

import com.intellij.execution.BeforeRunTask

class CompoundBuildBeforeRunTask : BeforeRunTask<CompoundBuildBeforeRunTask>(ID) {
  init {
    isEnabled = true
  }
}
