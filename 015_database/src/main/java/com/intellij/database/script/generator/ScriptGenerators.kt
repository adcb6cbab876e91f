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

  @JvmStatic
  fun makeScript(project: Project?, task: ScriptingTask): ScriptingResult = forDbms(task.dbms).makeScript(project, task)
}
