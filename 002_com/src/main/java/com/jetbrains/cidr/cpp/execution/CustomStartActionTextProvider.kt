/*
 * Supplies a localized start action label for a given debug profile, executor and run
 * configuration; the result may be null.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.cidr.debugger.profiles.CidrDebugProfile
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import org.jetbrains.annotations.Nls

interface CustomStartActionTextProvider {
  fun getStartActionText(debugProfile: CidrDebugProfile<*>, executor: Executor, configuration: RunConfiguration): @Nls String?
}
