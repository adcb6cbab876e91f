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

/**
 * Writes a part of an entity into an XML element and reads it back; [serialize] may give the child element it made.
 * The companion makes the serializers of single attributes.
 */
abstract class CustomXmlizer<in T> {
  abstract fun serialize(entity: T, element: Element): Element?

  abstract fun deserialize(element: Element?, entity: T)

  @Suppress("UNCHECKED_CAST")
  companion object {
    private fun <T, F> of(name: String, property: KMutableProperty1<T, F>, defValue: F, fromString: (String) -> F, asString: (F) -> String = { "$it" }) =
      Field(name, property as KMutableProperty1<Any, F>, defValue, fromString, asString) as CustomXmlizer<T>

    /** An attribute holding a text; the default is written as no attribute. */
    fun <T> field(name: String, property: KMutableProperty1<T, String>, defValue: String = ""): CustomXmlizer<T> =
      of(name, property, defValue, { it })

    fun <T> field(name: String, property: KMutableProperty1<T, Int>, defValue: Int): CustomXmlizer<T> =
      of(name, property, defValue, { it.toInt() })

    fun <T> field(name: String, property: KMutableProperty1<T, Boolean>, defValue: Boolean): CustomXmlizer<T> =
      of(name, property, defValue, { it.toBoolean() })

    /** An attribute holding an unsigned number, written in hex (0x1f). */
    fun <T> field(name: String, property: KMutableProperty1<T, UInt>, defValue: UInt): CustomXmlizer<T> =
      of(name, property, defValue, { parseUint(it) ?: defValue }, { "0x${it.toString(16)}" })

    inline fun <T, reified E : Enum<E>> field(name: String, property: KMutableProperty1<T, E>, defValue: E): CustomXmlizer<T> =
      enumField(name, property, defValue) { enumValueOf<E>(it) }

    fun <T, E : Enum<E>> enumField(name: String, property: KMutableProperty1<T, E>, defValue: E, valueOf: (String) -> E): CustomXmlizer<T> =
      of(name, property, defValue, valueOf, { it.name })

    /**
     * The settings of a program a target runs (its working directory, environment variables, whether it inherits the
     * system's, an environment file when it has one) followed by the [others].
     */
    fun <T> utilityParameters(workingDirectory: KMutableProperty1<T, String>,
                              environmentFile: KMutableProperty1<T, String?>?,
                              variables: KMutableProperty1<T, Map<String, String>>,
                              passParentEnvironment: KMutableProperty1<T, Boolean>,
                              vararg others: CustomXmlizer<T>): Array<CustomXmlizer<T>> =
      arrayOf(field("working-dir", workingDirectory), EnvironmentXmliser(variables, passParentEnvironment, environmentFile), *others)

    /** An attribute holding a text that may be unset; null when there is no property to keep it. */
    fun <T> fieldNullable(name: String, property: KMutableProperty1<T, String?>?, defValue: String?): CustomXmlizer<T>? =
      property?.let { of(name, it, defValue, { s -> s }, { s -> s ?: "" }) }
  }
}
