/*
 * Expands one parsed preset macro into text, either bound to a preset (schema, file, name,
 * toolchain and an expansion policy) or unbound, knowing only a directory path. The macro's
 * namespace picks the source: "env" goes through the policy, "penv" reads the process environment,
 * and an empty namespace looks up a fixed set of standard names. Host system name and path-list
 * separator come from a C++ environment built from the preset's toolchain or the default one.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import com.intellij.util.EnvironmentUtil
import com.jetbrains.cidr.cpp.cmake.model.CMakeHostSystemName
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.toolchains.EnvironmentProblems
import java.nio.file.FileSystems
import java.nio.file.Path

// Macros that cannot be expanded are left in their original textual form
fun expandMacroBound(macro: Macro, preset: Preset<*>, policy: ExpansionPolicy): String =
  when(macro.namespace) {
    "env" -> policy.expandEnvironmentVariable(macro.value, preset)
    "penv" -> EnvironmentUtil.getValue(macro.value) ?: ""
    "" -> handleStandardMacroBound(macro.value, preset, policy)
    "vendor" -> null
    else -> null
  } ?: macro.toString()

/**
 * Without a preset, "env" falls to the else branch and stays as text, while a missing "penv"
 * variable becomes an empty string.
 */
fun expandMacroUnbound(macro: Macro, containingDirPath: Path): String =
  when(macro.namespace) {
    "penv" -> EnvironmentUtil.getValue(macro.value) ?: ""
    "" -> handleStandardMacroUnbound(macro.value, containingDirPath)
    "vendor" -> null
    else -> null
  } ?: macro.toString()

/**
 * Returns null for unknown names, so the caller keeps the macro's text.
 */
private fun handleStandardMacroBound(value: String, preset: Preset<*>, policy: ExpansionPolicy): String? {
  return when (value) {
    "sourceDirName" -> preset.schema.projectPath.fileName.toString()
    "sourceDir" -> policy.expandSourceDirMacro(preset)
    "sourceParentDir" -> policy.expandSourceParentDirMacro(preset)
    "generator" -> preset.generator
    "dollar" -> "$"
    "hostSystemName" -> expandHostSystemName(preset)
    "fileDir" -> preset.file.parent.toString()
    "presetName" -> preset.name
    "pathListSep" -> expandPathListSep(preset)
    else -> null
  }
}

/**
 * The given path serves as source dir and file dir alike. For sourceParentDir, "/proj" becomes
 * "/proj/.." with no normalization. Generator and presetName need a preset, so they return null.
 */
private fun handleStandardMacroUnbound(value: String, filePath: Path): String? {
  return when (value) {
    "sourceDirName" -> filePath.fileName.toString()
    "sourceDir" -> filePath.toString()
    "sourceParentDir" -> filePath.toString() + FileSystems.getDefault().separator + ".."
    "generator" -> null
    "dollar" -> "$"
    "hostSystemName" -> expandHostSystemName()
    "fileDir" -> filePath.toString()
    "presetName" -> null
    "pathListSep" -> expandPathListSep()
    else -> null
  }
}

/**
 * With the default null preset, the default toolchain decides the name.
 */
private fun expandHostSystemName(preset: Preset<*>? = null): String? {
  val cppEnvironment = getCppEnvironmentFromPresetOrDefault(preset) ?: return null
  return CMakeHostSystemName.fromCppEnvironment(cppEnvironment).name
}

private fun expandPathListSep(preset: Preset<*>? = null): String? {
  val cppEnvironment = getCppEnvironmentFromPresetOrDefault(preset) ?: return null
  return cppEnvironment.toolSet.pathSeparator.toString()
}


private fun getCppEnvironmentFromPresetOrDefault(preset: Preset<*>?): CPPEnvironment? {
  // A BuildPreset takes the toolchain name from its configure preset, and any other preset kind
  // passes null.
  val providedToolchainName = when (preset) {
    is ConfigurePreset<*> -> preset.toolchainName
    is BuildPreset -> preset.configurePreset.toolchainName
    else -> null
  }
  val toolchains = CPPToolchains.getInstance()
  // If neither lookup finds a toolchain, the result is null and the macro stays unexpanded.
  val actualToolchain = toolchains.getToolchainByNameOrDefault(providedToolchainName) ?: toolchains.defaultToolchain
  // A fresh EnvironmentProblems is created on each call and discarded.
  return actualToolchain?.let { CPPToolchains.createCPPEnvironment(null, it, EnvironmentProblems(), false) }
}
