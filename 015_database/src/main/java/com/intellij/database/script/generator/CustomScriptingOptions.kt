package com.intellij.database.script.generator

/** Options the user set: the given values, the defaults for the rest. */
class CustomScriptingOptions(values: Map<out ScriptingOption<*>?, Any?>) : ScriptingOptions {
  private val values: Map<ScriptingOption<*>, Any?> = values.filterKeys { it != null }.mapKeys { it.key!! }

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(option: ScriptingOption<T>): T =
    if (values.containsKey(option)) values[option] as T else option.defaultValue

  /** The set values by option id, as texts (what the settings store). */
  fun export(): Map<String, String> = values.entries.associate { it.key.id to it.value.toString() }

  override fun equals(other: Any?): Boolean = other is CustomScriptingOptions && other.values == values
  override fun hashCode(): Int = values.hashCode()
  override fun toString(): String = values.toString()
}
