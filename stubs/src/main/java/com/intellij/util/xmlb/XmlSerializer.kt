// Stand-in for the host platform.
package com.intellij.util.xmlb

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Tag
import org.jdom.Element
import java.lang.reflect.Field
import java.lang.reflect.Modifier

/**
 * Writes a bean into XML and reads it back. Each property that is set and differs from its default becomes
 * `<option name="..." value="..."/>` (strings, numbers, booleans, enums) or `<option name="...">` holding the XML of
 * its value (a list's items, an element, a bean). A BaseState's properties are its stored properties; a plain bean's
 * are its non-static, non-transient fields. A bean's element is named by its @Tag, else by its class's simple name.
 */
object XmlSerializer {
  @JvmStatic
  fun serialize(bean: Any): Element = Element(tagName(bean.javaClass)).also { serializeInto(bean, it) }

  @JvmStatic
  fun <T : Any> deserialize(element: Element, type: Class<T>): T {
    val constructor = try {
      type.getDeclaredConstructor()
    }
    catch (e: NoSuchMethodException) {
      throw XmlSerializationException("${type.name} can't be made from ${element.name}", e)
    }
    constructor.isAccessible = true
    return constructor.newInstance().also { deserializeInto(it, element) }
  }

  @JvmStatic
  fun serializeInto(bean: Any, target: Element) {
    if (bean is BaseState) {
      for (p in bean.getStoredProperties()) {
        val value = p.value
        if (value is BaseState) {
          writeNested(bean, p.name, value, target)
          continue
        }
        // A list's default is the list itself, so a list is left out only when it is empty.
        if (value == null || (if (value is Collection<*>) value.isEmpty() else if (value is Map<*, *>) value.isEmpty() else value == p.defaultValue)) continue
        target.addContent(option(p.name, value))
      }
      return
    }
    for (f in fields(bean.javaClass)) {
      val value = f.get(bean) ?: continue
      target.addContent(option(f.name, value))
    }
  }

  @JvmStatic
  fun deserializeInto(bean: Any, source: Element) {
    val options = source.getChildren("option").associateBy { it.getAttributeValue("name") }
    if (bean is BaseState) {
      for (p in bean.getStoredProperties()) {
        if (p.value is BaseState && !surroundsWithTag(bean, p.name)) {
          source.getChild(tagName(p.type))?.let { p.set(deserialize(it, p.type)) }
          continue
        }
        val option = options[p.name] ?: continue
        if (p.type == MutableMap::class.java) {
          @Suppress("UNCHECKED_CAST") val map = p.value as MutableMap<String, String>
          map.clear()
          for (entry in option.getChildren("entry")) map[entry.getAttributeValue("key")] = entry.getAttributeValue("value") ?: ""
          bean.intIncrementModificationCount()
        }
        else if (p.elementType != null) {
          @Suppress("UNCHECKED_CAST") val list = p.value as MutableList<Any>
          list.clear()
          option.getChildren().mapTo(list) { item -> read(item, p.elementType) }
          bean.intIncrementModificationCount()
        }
        else p.set(readOption(option, p.type))
      }
      return
    }
    for (f in fields(bean.javaClass)) {
      val option = options[f.name] ?: continue
      // a list field's items are read by the type its declaration gives them
      val itemType = if (List::class.java.isAssignableFrom(f.type)) (f.genericType as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.firstOrNull() as? Class<*> else null
      f.set(bean, if (itemType != null) option.getChildren().mapTo(ArrayList()) { read(it, itemType) } else readOption(option, f.type))
    }
  }

  /**
   * A nested state (its default is the same object, changed in place) is written when it holds anything: in its own
   * element, surrounded by an option of the property's name unless the property's getter says
   * @Property(surroundWithTag = false).
   */
  private fun writeNested(owner: BaseState, name: String, value: BaseState, target: Element) {
    val element = serialize(value)
    if (element.children.isEmpty() && element.attributes.isEmpty()) return
    target.addContent(if (surroundsWithTag(owner, name)) Element("option").setAttribute("name", name).addContent(element) else element)
  }

  private fun surroundsWithTag(owner: BaseState, name: String): Boolean =
    generateSequence<Class<*>>(owner.javaClass) { it.superclass }
      .flatMap { it.declaredMethods.asSequence() }
      .firstOrNull { it.name == "get${name.replaceFirstChar(Char::uppercaseChar)}" }
      ?.getAnnotation(com.intellij.util.xmlb.annotations.Property::class.java)?.surroundWithTag ?: true

  private fun fields(type: Class<*>): List<Field> = generateSequence(type) { it.superclass }
    .takeWhile { it != Any::class.java }
    .flatMap { it.declaredFields.asSequence() }
    .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) && !it.isSynthetic }
    .onEach { it.isAccessible = true }
    .toList()

  private fun tagName(type: Class<*>): String = type.getAnnotation(Tag::class.java)?.value?.ifEmpty { null } ?: type.simpleName

  private fun isScalar(value: Any) = value is String || value is Boolean || value is Number || value is Enum<*>

  private fun option(name: String, value: Any): Element {
    val option = Element("option").setAttribute("name", name)
    when {
      isScalar(value) -> option.setAttribute("value", (value as? Enum<*>)?.name ?: value.toString())
      value is Element -> option.addContent(value.clone())
      value is Collection<*> -> value.filterNotNull().forEach { option.addContent(item(it)) }
      value is Map<*, *> -> value.forEach { (k, v) -> option.addContent(Element("entry").setAttribute("key", k.toString()).setAttribute("value", v.toString())) }
      else -> option.addContent(serialize(value))
    }
    return option
  }

  private fun item(value: Any): Element =
    if (isScalar(value)) Element("option").setAttribute("value", value.toString()) else serialize(value)

  private fun read(item: Element, type: Class<*>): Any =
    if (item.name == "option" && item.getAttributeValue("value") != null) scalar(item.getAttributeValue("value"), type)
    else deserialize(item, type)

  private fun readOption(option: Element, type: Class<*>): Any? {
    option.getAttributeValue("value")?.let { return scalar(it, type) }
    val child = option.getChildren().firstOrNull() ?: return null
    return if (type == Element::class.java) child.clone() else deserialize(child, type)
  }

  private fun scalar(text: String, type: Class<*>): Any = when (type) {
    Boolean::class.javaPrimitiveType, java.lang.Boolean::class.java -> text.toBoolean()
    Int::class.javaPrimitiveType, java.lang.Integer::class.java -> text.toInt()
    Long::class.javaPrimitiveType, java.lang.Long::class.java -> text.toLong()
    else -> if (type.isEnum) type.enumConstants.first { (it as Enum<*>).name == text } else text
  }
}
