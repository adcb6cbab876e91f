/*
 * Serializes an entity by running groups of field serializers, each group under its own child tag;
 * the empty name makes a group use the parent element itself.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jdom.Element

open class EntityXmliser<T>(private val fieldsBySubTagName: Map<String, Array<out CustomXmlizer<T>>>) : CustomXmlizer<T>() {
  //case '' is for fields without tag subelement
  override fun serialize(entity: T, element: Element): Element {
    for ((elementName, serializers) in fieldsBySubTagName) {
      val subElement = if (elementName == "") element else Element(elementName).also { element.addContent(it) }
      serializers.forEach { it.serialize(entity, subElement) }
    }
    return element
  }

  override fun deserialize(element: Element?, entity: T) {
    for ((elementName, serializers) in fieldsBySubTagName) {
      // A missing child tag, or a null element, skips that group, so the entity keeps those fields
      // as they were; only the empty-name group receives a null element.
      val subElement: Element? = if (elementName == "") element else element?.getChild(elementName) ?: continue
      serializers.forEach { it.deserialize(subElement, entity) }
    }
  }
}
