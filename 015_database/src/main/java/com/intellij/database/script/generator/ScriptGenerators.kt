package com.intellij.database.script.generator

import com.intellij.database.Dbms
import com.intellij.database.DbmsExtension
import com.intellij.database.model.basic.BasicElement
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
   * The script of the task; with a consumer, the script of each place the consumer gives the task's objects goes to it (the result
   * holds them all). An object inside one that has a place comes with that one's script.
   */
  @JvmStatic
  fun makeScript(project: Project?, task: ScriptingTask): ScriptingResult {
    val generator = forDbms(task.dbms)
    val consumer = task.consumer
    if (consumer == null || task !is ScriptingSingleModelTask) return generator.makeScript(project, task)
    return makeScript(project, generator, task, consumer)
  }

  private fun <T : Any> makeScript(project: Project?, generator: ScriptGenerator, task: ScriptingSingleModelTask, consumer: ScriptConsumer<T>): ScriptingResult {
    val elements = task.elements.toSet()
    val places = LinkedHashMap<T, MutableList<BasicElement>>()
    for (element in task.elements) {
      if (generateSequence(element.parent) { it.parent }.any { it in elements && consumer.distribute(it) != null }) continue
      val place = consumer.distribute(element) ?: continue
      places.getOrPut(place) { ArrayList() } += element
    }
    val statements = ArrayList<String>()
    val errors = ArrayList<String>()
    for ((place, group) in places) {
      val one = ScriptingSingleModelTask(task.model, task.category, group, task.options, task.version, task.currentNamespace)
      val result = generator.makeScript(project, one)
      consumer.consume(place, result)
      statements += result.scriptStatementsTexts
      errors += result.errors
    }
    return ScriptingResult(statements, errors)
  }
}
