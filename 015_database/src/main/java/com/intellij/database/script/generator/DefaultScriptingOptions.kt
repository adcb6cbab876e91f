package com.intellij.database.script.generator

/** The options at their default values. */
object DefaultScriptingOptions : ScriptingOptions {
  override fun <T> get(option: ScriptingOption<T>): T = option.defaultValue
}
