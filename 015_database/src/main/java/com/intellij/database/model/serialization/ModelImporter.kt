package com.intellij.database.model.serialization

import com.intellij.database.Dbms
import com.intellij.database.model.ModelFactory
import com.intellij.database.model.ObjectKind
import com.intellij.database.model.basic.BasicModElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.meta.BasicMetaObject
import com.intellij.database.model.meta.BasicMetaProperty
import com.thoughtworks.xstream.io.HierarchicalStreamReader

/**
 * Reads a model written by [serialize] into a new model of the factory: the `model` node's DBMS, then a node for each object,
 * named by its kind, its properties as attributes (read by their types), its children nested.
 * This storage has the XML form only: no fast (binary) form is tried or loaded.
 */
class ModelImporter(private val factory: ModelFactory) {
  val triedLoadFast: Boolean = false
  val loadedFast: Boolean = false

  /** Whether the file held kinds or properties this model has not, which the model read leaves out. */
  var wasMigrated: Boolean = false
    private set

  /** Reads the `model` node the reader is at, or finds it among the children of the node the reader is at (`data-source`). */
  fun read(reader: HierarchicalStreamReader): BasicModModel {
    while (reader.nodeName != "model") {
      require(reader.hasMoreChildren()) { "no model in ${reader.nodeName}" }
      reader.moveDown()
    }
    val model = factory.createModel(Dbms.byName(reader.getAttribute("dbms")) ?: Dbms.UNKNOWN)
    model.mod { root ->
      if (reader.hasMoreChildren()) {
        reader.moveDown()
        readElement(reader, root)
        reader.moveUp()
      }
    }
    return model
  }

  private fun readElement(reader: HierarchicalStreamReader, element: BasicModElement) {
    @Suppress("UNCHECKED_CAST")
    val meta = element.metaObject as BasicMetaObject<BasicModElement>
    for (i in 0 until reader.attributeCount) {
      val property = meta.allProperties.find { it.id.name == reader.getAttributeName(i) }
      if (property == null || property.isReadOnly) wasMigrated = true
      else set(property, element, reader.getAttribute(i))
    }
    while (reader.hasMoreChildren()) {
      reader.moveDown()
      val family = ObjectKind.getKind(reader.nodeName)?.let { element.familyOf(it) }
      if (family == null) wasMigrated = true
      else readElement(reader, family.createNewOne())
      reader.moveUp()
    }
  }

  private fun <T> set(property: BasicMetaProperty<BasicModElement, T>, element: BasicModElement, text: String) {
    property.set(element, property.id.type.importer.apply(text))
  }
}
