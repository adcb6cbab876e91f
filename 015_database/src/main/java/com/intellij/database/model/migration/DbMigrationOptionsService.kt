/*
 * Keeps one project's migration options and stores them in the workspace file. The platform saves
 * through getState and restores through loadState. Script options are stored as a string: custom
 * options are exported, delegates are unwrapped first, and defaults are stored as no string at
 * all. The two ignore flags are nullable, so a saved state without them leaves the current values
 * alone.
 */
package com.intellij.database.model.migration

import com.intellij.database.script.generator.CustomScriptingOptions
import com.intellij.database.script.generator.DefaultScriptingOptions
import com.intellij.database.script.generator.DelegateScriptingOptions
import com.intellij.database.script.generator.ScriptingOptions
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.Storage
import com.intellij.openapi.diagnostic.Logger

@com.intellij.openapi.components.State(name = "MigrationScriptOptions", storages = [Storage("\$WORKSPACE_FILE\$")])
@Service(Service.Level.PROJECT)
class DbMigrationOptionsService : PersistentStateComponent<DbMigrationOptionsService.State> {
  val options = DbMigrationOptions.getDefault()

  fun setScriptingOptions(scriptingOptions: ScriptingOptions) {
    options.scriptingOptions = scriptingOptions
  }

  fun setIgnoreImplicitObjects(value: Boolean) {
    options.setIgnoreImplicitObjects(value)
  }

  fun setIgnoreSourceCode(value: Boolean) {
    options.setIgnoreSourceCode(value)
  }

  override fun getState(): State {
    return options.run {
      State(
        optionsStr = getOptionsStateString(scriptingOptions),
        ignoreImplicitObjects = ignoreImplicitObjects,
        ignoreSourceCode = ignoreSourceCode
      )
    }
  }

  /**
   * Delegates are unwrapped recursively until default or custom options are reached; an unknown
   * type is logged and saved as null, so it loads back as the defaults.
   */
  private fun getOptionsStateString(options: ScriptingOptions): String? {
    return when (options) {
      is DefaultScriptingOptions -> null
      is CustomScriptingOptions -> options.export()
      is DelegateScriptingOptions -> getOptionsStateString(options.delegate)
      else -> {
        Logger.getInstance(DbMigrationOptionsService::class.java).error("Unknown options type: ${options.javaClass.name}")
        null
      }
    }
  }

  override fun loadState(state: State) {
    with(state) {
      // Unlike the flags, the scripting options are always replaced, with the defaults when
      // nothing was saved.
      options.scriptingOptions = scriptingOptions
      ignoreImplicitObjects?.let(options::setIgnoreImplicitObjects)
      ignoreSourceCode?.let(options::setIgnoreSourceCode)
    }
  }

  class State(
    var optionsStr: String? = null,
    var ignoreImplicitObjects: Boolean? = null,
    var ignoreSourceCode: Boolean? = null
  ) {
    /**
     * An absent string and an empty one both give the defaults: "" becomes null through ifEmpty,
     * and then DefaultScriptingOptions.
     */
    val scriptingOptions: ScriptingOptions
      get() = optionsStr?.ifEmpty { null }?.let { CustomScriptingOptions(it) } ?: DefaultScriptingOptions
  }
}
