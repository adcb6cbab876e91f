package com.intellij.database.script.generator

/** Options the user set: the given values, the defaults for the rest. */
class CustomScriptingOptions(values: Map<out ScriptingOption<*>?, Any?>) : ScriptingOptions {
  private val values: Map<ScriptingOption<*>, Any?> = values.filterKeys { it != null }.mapKeys { it.key!! }

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(option: ScriptingOption<T>): T =
    if (values.containsKey(option)) values[option] as T else option.defaultValue

  /** The options of a text [export] made. */
  constructor(text: String) : this((ScriptingOptionStatic.importScriptingOptions(text) as CustomScriptingOptions).values)

  /** The set values as the settings store them: `id=value` lines. */
  fun export(): String = values.entries.joinToString("\n") { "${it.key.id}=${it.value}" }

  override fun equals(other: Any?): Boolean = other is CustomScriptingOptions && other.values == values
  override fun hashCode(): Int = values.hashCode()
  override fun toString(): String = values.toString()
}
