package com.jetbrains.cidr.cpp.cmake.presets

/** One `$namespace{value}` of a preset's string, e.g. `$env{HOME}` or `${sourceDir}` (empty namespace). */
data class Macro(val namespace: String, val value: String) {
  /** The macro's text as written, which is what a macro that can't be expanded stays. */
  override fun toString() = "$$namespace{$value}"
}

/** How the macros that depend on the project or environment are expanded for a preset. */
interface ExpansionPolicy {
  fun expandEnvironmentVariable(variable: String, preset: Preset<*>): String?
  fun expandSourceDirMacro(preset: Preset<*>): String?
  fun expandSourceParentDirMacro(preset: Preset<*>): String?
}
