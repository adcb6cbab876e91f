/*
 * Holds analysis state that is read and written across threads: volatile flags, plus a concurrent
 * map keyed first by a string and then by problem type.
 */
package com.intellij.database.console.runConfiguration

import com.intellij.openapi.util.Ref

import java.util.concurrent.ConcurrentHashMap

class FileAnalysisResult(
  @Volatile var exists: Boolean = false,
  @Volatile var computing: Boolean = false,
  val perLanguage: MutableMap<String, MutableMap<DatabaseScriptRunConfigurationSettingsEditor.ProblemType, Pair<String, Ref<Int>>>> =
    ConcurrentHashMap()
)
