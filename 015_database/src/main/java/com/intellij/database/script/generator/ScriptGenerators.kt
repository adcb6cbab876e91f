package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.model.basic.BasicModel
import com.intellij.openapi.project.Project

/** The script generators of the database systems: their own when they have one, else the generic SQL one. */
object ScriptGenerators {
  @JvmField
  val EP: DbmsExtension<ScriptGenerator> = DbmsExtension("com.intellij.database.scriptGenerator")

  @JvmStatic
  fun forDbms(dbms: Dbms): ScriptGenerator = EP.forDbms(dbms) ?: GenericScriptGenerator(dbms)

  @JvmStatic
  fun byModel(model: BasicModel): ScriptGenerator = forDbms(model.metaModel.dbms)

  /**
   * The script of the task; with a consumer, the script of each of the task's objects goes to the consumer (the result
   * holds them all).
   */
  @JvmStatic
  fun makeScript(project: Project?, task: ScriptingTask): ScriptingResult {
    val generator = forDbms(task.dbms)
    val consumer = task.consumer
    if (consumer == null || task !is ScriptingSingleModelTask) return generator.makeScript(project, task)
    val statements = ArrayList<String>()
    val errors = ArrayList<String>()
    for (element in task.elements) {
      val one = ScriptingSingleModelTask(task.model, task.category, listOf(element), task.options, task.version, task.currentNamespace)
      val result = generator.makeScript(project, one)
      consumer.consume(element, result)
      statements += result.scriptStatementsTexts
      errors += result.errors
    }
    return ScriptingResult(statements, errors)
  }
}
