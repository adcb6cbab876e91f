/*
 * Wraps the configurable's name-uniqueness check as a (String) -> Boolean predicate, the shape
 * findUniqueName takes.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jetbrains.annotations.Nls

internal class NamedDebugTargetConfigurableFindNewNameClosure(
  private val configurable: NamedDebugTargetConfigurable
) : (@Nls String) -> Boolean {
  override fun invoke(name: String) = configurable.isNameUnique(name)
}
