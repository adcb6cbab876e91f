package com.intellij.database.script.generator

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicMajorObject
import com.intellij.database.model.basic.BasicSchema
import com.intellij.util.containers.JBIterable

/** The schema's own objects (tables, views, routines) that its DBMS's script generator can create. */
fun getScriptableMajorObjects(schema: BasicSchema): JBIterable<BasicElement> {
  val generator = ScriptGenerators.byModel(schema.model)
  val version = schema.model.root.serverVersion
  return schema.children.filter(BasicMajorObject::class.java).filter(BasicElement::class.java)
    .filter { generator.capabilities(it).createAlone.get(version) }
}
