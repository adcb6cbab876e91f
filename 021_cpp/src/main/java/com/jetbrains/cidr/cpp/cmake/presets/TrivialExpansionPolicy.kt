/*
 * Expands environment-variable and source-directory macros for a preset. A variable takes the
 * preset's own environment value, itself expanded through this policy, or else the process
 * environment value, or else an empty string. A per-instance stack of names under expansion
 * detects cycles.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.openapi.diagnostic.logger
import com.intellij.util.EnvironmentUtil
import java.nio.file.FileSystems
import java.util.ArrayDeque

internal open class TrivialExpansionPolicy : ExpansionPolicy {
  private val macrosUnderExpansion = ArrayDeque<String>()

  override fun expandEnvironmentVariable(variable: String, preset: Preset<*>): String? {
    // A name already on the stack means a cycle: A referring to B and B back to A throws with the
    // chain [B, A].
    if (variable in macrosUnderExpansion) throw CircularReferenceInMacroException(preset, variable, macrosUnderExpansion.toList())
    macrosUnderExpansion.push(variable)
    val expansion = preset.environment[variable]?.expand(this) ?: EnvironmentUtil.getValue(variable).orEmpty()
    // A mismatch is only logged and expansion carries on.
    if (variable != macrosUnderExpansion.peek()) logger<TrivialExpansionPolicy>().warn("Macro expansion stack inconsistency, expected <$variable> got <${macrosUnderExpansion.peek()}>")
    macrosUnderExpansion.pop()
    return expansion
  }

  override fun expandSourceDirMacro(preset: Preset<*>): String? = preset.schema.projectPath.toString()

  /**
   * .. is appended without normalizing, so /p becomes /p/.. with a slash separator.
   */
  override fun expandSourceParentDirMacro(preset: Preset<*>): String? = "${preset.schema.projectPath}${FileSystems.getDefault().separator}.."
}
