package com.intellij.database.script.generator.ui

/** What ScriptGeneratorSettings keeps in the workspace: each DBMS's and category's options (exported), the output folder and layout. */
class ScriptingSettingsState {
  @JvmField
  var matrix: MutableMap<String, String?> = LinkedHashMap()
  @JvmField
  var outputPath: String? = null
  @JvmField
  var outputLayout: String? = null
}
