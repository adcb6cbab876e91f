package com.intellij.database.model.serialization

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.util.TreePattern
import com.thoughtworks.xstream.io.HierarchicalStreamWriter

/**
 * Writes the model as XML: a `model` node (its DBMS, the introspection scope when given) holding a node for each model object,
 * named by the object's kind, with its properties that have a value as attributes, its children nested.
 */
fun BasicModel.serialize(writer: HierarchicalStreamWriter, scope: TreePattern?) {
  writer.startNode("model")
  writer.addAttribute("dbms", dbms.name)
  if (scope != null && !scope.isEmpty()) writer.addAttribute("scope", scope.text)
  serializeElement(root, writer)
  writer.endNode()
  writer.flush()
}

@Suppress("UNCHECKED_CAST")
private fun serializeElement(element: BasicElement, writer: HierarchicalStreamWriter) {
  writer.startNode(element.kind.code())
  val meta = element.metaObject as com.intellij.database.model.meta.BasicMetaObject<BasicElement>
  for (property in meta.allProperties) {
    val value = property.get(element) ?: continue
    if (value is Collection<*> && value.isEmpty() || value == false) continue
    writer.addAttribute(property.id.name, property.id.type.exporter.apply<String>(value))
  }
  for (child in element.children) serializeElement(child, writer)
  writer.endNode()
}
