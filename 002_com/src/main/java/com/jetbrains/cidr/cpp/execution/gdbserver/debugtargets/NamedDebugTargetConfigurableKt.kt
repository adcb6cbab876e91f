/*
 * Picks a free display name by adding a parenthesized counter to a base name, or by raising the
 * counter it already has.
 */
@file:JvmName("NamedDebugTargetConfigurableKt")

package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jetbrains.annotations.Nls
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.annotations.VisibleForTesting

internal typealias IsEnabledDataContext = (AnActionEvent) -> Unit

internal val namePattern =
  """^(.*)\((\d+)\)\s*$""".toRegex()

@VisibleForTesting
internal fun findUniqueName(@Nls defaultName: String, isNameFree: (@Nls String) -> Boolean): String {
  val matchResult = namePattern.matchEntire(defaultName)
  // "Target (3)" splits into base "Target" and start 3. "Target" with no counter starts at 0, so
  // the bare name is tried first.
  val (baseName, initialIndex) =
    if (matchResult != null) {
      val (name, indexStr) = matchResult.destructured
      Pair(name.trim(), indexStr.toIntOrNull() ?: 0)
    }
    else {
      Pair(defaultName, 0)
    }
  var nameSuffix = initialIndex
  // Counters stop below 1000. If nothing from the start value up to 999 is free, the default name
  // comes back unchanged.
  while (nameSuffix < 1000) {
    val name = if (nameSuffix == 0) baseName else "$baseName ($nameSuffix)"
    if (isNameFree(name)) return name
    nameSuffix++
  }
  return defaultName
}
