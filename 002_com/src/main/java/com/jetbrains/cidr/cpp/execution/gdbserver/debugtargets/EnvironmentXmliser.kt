/*
 * Stores an entity's environment under one env child. The inherit flag and optional script are
 * written as fields of env, and each variable becomes a var element with name and value
 * attributes. Reading without an env child leaves the entity untouched.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import org.jdom.Element
import kotlin.reflect.KMutableProperty1

class EnvironmentXmliser<T>(private val variablesProperty: KMutableProperty1<T, Map<String, String>>,
  inheritProperty: KMutableProperty1<T, Boolean>,
  scriptFile: KMutableProperty1<T, String?>?) : CustomXmlizer<T>()
{
  private val envTag = "env"
  private val varTag = "var"

  private val nameAttr = "name"
  private val valueAttr = "value"

  /**
   * The defaults passed here are true for inherit and null for script.
   */
  private val inheritField = field("inherit", inheritProperty, true)
  private val scriptField = fieldNullable("script", scriptFile, null)

  override fun serialize(entity: T, element: Element): Element {
    val envElement = Element(envTag)
    element.addContent(envElement)
    inheritField.serialize(entity, envElement)
    scriptField?.serialize(entity, envElement)

    val variables = variablesProperty.get(entity)
    for ((key, value) in variables) {
      val element = Element(varTag)
      element.setAttribute(nameAttr, key)
      element.setAttribute(valueAttr, value)
      envElement.addContent(element)
    }
    return envElement
  }

  override fun deserialize(element: Element?, entity: T) {
    val envElement = element?.getChild(envTag) ?: return
    inheritField.deserialize(envElement, entity)
    scriptField?.deserialize(envElement, entity)

    // Only var children count, and a repeated name keeps its last value because toMap lets later
    // pairs overwrite earlier ones.
    val variables = envElement.children.filter { it.name == varTag }.map {
      it.getAttributeValue(nameAttr) to it.getAttributeValue(valueAttr)
    }.toMap()

    variablesProperty.set(entity, variables)
  }
}
