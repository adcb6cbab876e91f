/*
 * Turns one scripting task into a suspend function of a coroutine scope. The function builds the
 * script for the owner panel's project and does not use the scope argument.
 */
package com.intellij.database.schemaEditor

import com.intellij.database.script.generator.ScriptGenerators
import com.intellij.database.script.generator.ScriptingResult
import com.intellij.database.script.generator.ScriptingTask
import kotlinx.coroutines.CoroutineScope

internal class ScriptTaskRunner(
  private val myOwner: DbObjectEditorDialogPanelBase,
  private val task: ScriptingTask,
) : suspend (CoroutineScope) -> ScriptingResult {
  override suspend fun invoke(scope: CoroutineScope): ScriptingResult {
    return ScriptGenerators.makeScript(myOwner.myProject, task)
  }
}
