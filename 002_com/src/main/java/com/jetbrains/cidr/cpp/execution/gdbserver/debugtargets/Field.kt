package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import kotlin.reflect.KMutableProperty1
import org.jdom.Element

private class Field<T : Any, F>(
  private val name: String,
  private val property: KMutableProperty1<T, F>,
  private val defValue: F,
  private val fromString: (String) -> F,
  private val asString: (F) -> String = { "$it" }
) : CustomXmlizer<T>(
) {
  override fun serialize(entity: T, element: Element): Element? {
    property.get(entity).let {
      // Values equal to the default are not written, so the attribute only appears when changed; a
      // missing attribute reads back as the default.
      if (it != defValue) {
        element.setAttribute(name, asString(it))
      }
    }
    return null
  }

  override fun deserialize(element: Element?, entity: T) {
    val s = element?.getAttributeValue(name)
    try {
      property.set(entity, if (s != null) fromString(s) else defValue)
    }
    catch (t: Throwable) {
      property.set(entity, defValue)
    }
  }
}
