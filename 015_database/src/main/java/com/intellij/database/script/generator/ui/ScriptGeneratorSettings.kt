/*
 * Holds custom scripting options for each DBMS and script category, plus an output path and
 * layout, as a project service saved in the workspace file. Options sit in a concurrent map keyed
 * by DBMS name and category code. getState exports every entry into a ScriptingSettingsState, and
 * loadState rebuilds the map from one.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.Dbms
import com.intellij.database.script.generator.CustomScriptingOptions
import com.intellij.database.script.generator.ScriptCategory
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.runAndLogException
import java.util.concurrent.ConcurrentSkipListMap

@Service(Service.Level.PROJECT)
@State(name = "SQLScriptSettings", storages = [Storage(StoragePathMacros.WORKSPACE_FILE)])
class ScriptGeneratorSettings : PersistentStateComponent<ScriptingSettingsState> {
  /**
   * Keys compare case-insensitively, so "ABC.x" and "abc.x" reach the same entry. The skip-list
   * map stays safe for concurrent reads and writes.
   */
  private val matrix = ConcurrentSkipListMap<String, CustomScriptingOptions>(String.CASE_INSENSITIVE_ORDER)
  @Volatile
  var outputPath: String? = null
  @Volatile
  var outputLayout: String? = null


  private fun keyOf(dbms: Dbms, category: ScriptCategory) = "${dbms.name}.${category.code}"


  /**
   * Passing null removes the entry rather than storing null, because ConcurrentSkipListMap rejects
   * null values.
   */
  fun set(dbms: Dbms, category: ScriptCategory, options: CustomScriptingOptions?) {
    val key = keyOf(dbms, category)
    if (options != null)
      matrix[key] = options
    else
      matrix.remove(key)
  }

  operator fun get(dbms: Dbms, category: ScriptCategory): CustomScriptingOptions? = matrix[keyOf(dbms, category)]

  fun isEmpty(): Boolean = matrix.isEmpty()

  override fun getState(): ScriptingSettingsState {
    val state = ScriptingSettingsState()
    for ((k, o) in matrix)
      state.matrix[k] = o.export()
    state.outputPath = outputPath
    state.outputLayout = outputLayout
    return state
  }

  override fun loadState(state: ScriptingSettingsState) {
    // Clearing first makes sure that entries missing from the loaded state do not survive.
    matrix.clear()
    outputLayout = state.outputLayout
    outputPath = state.outputPath
    for ((k, s) in state.matrix)
      // Each entry is rebuilt on its own. If one fails, including a null stored value that trips
      // !!, it is logged and skipped, and the other entries still load.
      log.runAndLogException {
        matrix[k] = CustomScriptingOptions(s!!)
      }

  }

  /**
   * With no saved state only the map is emptied, so outputPath and outputLayout keep their current
   * values.
   */
  override fun noStateLoaded() {
    matrix.clear()
  }

  /**
   * Writes one "key -> exported options" line per entry, in the map's case-insensitive key order.
   */
  override fun toString(): String {
    val b = StringBuilder()
    for ((k, v) in matrix)
      b.append(k).append(" -> ").append(v.export()).append('\n')

    return b.toString()
  }

  companion object {
    private val log = Logger.getInstance(ScriptGeneratorSettings::class.java)
  }
}
