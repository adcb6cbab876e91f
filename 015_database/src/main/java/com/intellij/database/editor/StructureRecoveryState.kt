/*
 * Records an element's DDL operation, object path and chosen property values as strings keyed by
 * property name, to be written back onto a model element later. saveProperty converts a value with
 * its meta type's exporter, and restoreProperties turns the stored strings back with the importer
 * and sets them. The LinkedHashMap keeps the order in which properties were saved.
 */
package com.intellij.database.editor

import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicObjectNode
import com.intellij.database.model.meta.BasicMetaProperty
import com.intellij.database.model.meta.set
import com.intellij.database.util.ObjectPath
import java.io.Serializable

class StructureRecoveryState : Serializable {
  var operation = DdlOperation.MODIFIED
  var path: ObjectPath = ObjectPath.ROOT
  var modifiedProperties: MutableMap<String, String> = LinkedHashMap()

  internal fun <E : BasicElement> saveProperty(element: E, propertyName: String) {
    val metaObjectProperty = (element as BasicObjectNode<*>).metaObject.properties
      .firstOrNull { it.id.name == propertyName } ?: return
    val value = metaObjectProperty.get(element) ?: return
    modifiedProperties[propertyName] = metaObjectProperty.id.type.exporter.apply<Any>(value) as String? ?: ""
  }

  internal fun <E : BasicElement> restoreProperties(element: E) {
    (element as BasicObjectNode<*>).metaObject.properties.forEach { metaObjectProperty ->
      modifiedProperties[metaObjectProperty.id.name]?.let {
        @Suppress("UNCHECKED_CAST")
        val property = metaObjectProperty as BasicMetaProperty<E, Any>
        val value = property.id.type.importer.apply(it)
        set(element, property, value)
      }
    }
  }

  override fun toString(): String {
    return "StructureRecoveryState($operation $path)"
  }

  companion object {
    val EMPTY = StructureRecoveryState()
  }
}
