package com.intellij.database.script.generator

/** Options on top of others: the values set here win. */
class DelegateScriptingOptions(val delegate: ScriptingOptions) : ScriptingOptions {
  private val values = HashMap<ScriptingOption<*>, Any?>()

  operator fun <T> set(option: ScriptingOption<T>, value: T) {
    values[option] = value
  }

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(option: ScriptingOption<T>): T = if (values.containsKey(option)) values[option] as T else delegate.get(option)
}
