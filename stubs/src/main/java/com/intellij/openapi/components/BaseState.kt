// Stand-in for the host platform.
package com.intellij.openapi.components

import java.util.concurrent.atomic.AtomicLong
import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A settings state: its properties, declared with string(), enum() and list(), are what XmlSerializer writes and reads;
 * setting one to a new value counts as a modification.
 */
abstract class BaseState {
  private val stored = ArrayList<StoredProperty<*>>()
  private val modifications = AtomicLong()

  /** The declared properties, in declaration order. */
  fun getStoredProperties(): List<StoredProperty<*>> = stored

  val modificationCount: Long get() = modifications.get()

  fun intIncrementModificationCount() {
    modifications.incrementAndGet()
  }

  /** Counts what was set so far as no modification (a state just loaded). */
  fun resetModificationCount() {
    modifications.set(0)
  }

  /** States of the same class are equal when their properties have equal values. */
  override fun equals(other: Any?): Boolean =
    other is BaseState && other.javaClass == javaClass && other.stored.map { it.value } == stored.map { it.value }

  override fun hashCode(): Int = stored.map { it.value }.hashCode()

  protected fun string(defaultValue: String? = null): StoredPropertyProvider<String?> =
    provider(defaultValue, String::class.java, null)

  protected fun <E : Enum<E>> enum(defaultValue: E): PropertyDelegateProvider<BaseState, StoredProperty<E>> =
    provider(defaultValue, defaultValue.declaringJavaClass, null)

  protected inline fun <reified T : Any> list(): PropertyDelegateProvider<BaseState, StoredProperty<MutableList<T>>> =
    listProvider(T::class.java)

  protected fun property(defaultValue: Boolean): PropertyDelegateProvider<BaseState, StoredProperty<Boolean>> =
    provider(defaultValue, Boolean::class.javaPrimitiveType!!, null)

  protected fun property(defaultValue: Int): PropertyDelegateProvider<BaseState, StoredProperty<Int>> =
    provider(defaultValue, Int::class.javaPrimitiveType!!, null)

  /** A nested state, kept in this one. */
  protected fun <T : BaseState> property(defaultValue: T): PropertyDelegateProvider<BaseState, StoredProperty<T>> =
    provider(defaultValue, defaultValue.javaClass, null)

  /** A property of any type whose default the predicate tells (a default value is not written). */
  protected inline fun <reified T> property(defaultValue: T, noinline isDefault: (T) -> Boolean): PropertyDelegateProvider<BaseState, StoredProperty<T>> =
    anyProvider(defaultValue, T::class.java)

  @PublishedApi
  internal fun <T> anyProvider(defaultValue: T, type: Class<*>): PropertyDelegateProvider<BaseState, StoredProperty<T>> = provider(defaultValue, type, null)

  /** A map of texts that keeps its order. */
  protected fun <K : Any, V : Any> linkedMap(): PropertyDelegateProvider<BaseState, StoredProperty<MutableMap<K, V>>> =
    provider(LinkedHashMap(), MutableMap::class.java, null)

  /** A map of texts. */
  protected fun <K : Any, V : Any> map(): PropertyDelegateProvider<BaseState, StoredProperty<MutableMap<K, V>>> =
    provider(HashMap(), MutableMap::class.java, null)

  @PublishedApi
  internal fun <T : Any> listProvider(elementType: Class<T>): PropertyDelegateProvider<BaseState, StoredProperty<MutableList<T>>> =
    provider(ArrayList(), MutableList::class.java, elementType)

  private fun <T> provider(defaultValue: T, type: Class<*>, elementType: Class<*>?) =
    StoredPropertyProvider { name -> StoredProperty(name, defaultValue, type, elementType, this).also { stored += it } }
}

/** The name an @OptionTag on the state's Kotlin property gives it (kept on the property's synthetic annotations method), else its own. */
private fun optionName(state: BaseState, name: String): String =
  generateSequence<Class<*>>(state.javaClass) { it.superclass }
    .flatMap { it.declaredMethods.asSequence() }
    .firstOrNull { it.name == "get${name.replaceFirstChar(Char::uppercaseChar)}\$annotations" }
    ?.getAnnotation(com.intellij.util.xmlb.annotations.OptionTag::class.java)?.value?.takeIf { it.isNotEmpty() } ?: name

/** Makes the stored property of a Kotlin property, or of a name a state gives itself. */
class StoredPropertyProvider<T>(private val make: (String) -> StoredProperty<T>) : PropertyDelegateProvider<BaseState, StoredProperty<T>> {
  override fun provideDelegate(thisRef: BaseState, property: KProperty<*>): StoredProperty<T> = make(optionName(thisRef, property.name))

  fun provideDelegate(thisRef: BaseState, name: String): StoredProperty<T> = make(name)
}

/** One property of a state: its name, type (and element type for a list), default and current value. */
class StoredProperty<T>(val name: String, val defaultValue: T, val type: Class<*>, val elementType: Class<*>?,
                        private val owner: BaseState) : ReadWriteProperty<BaseState, T> {
  var value: T = defaultValue
    private set

  override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

  override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
    set(value)
  }

  fun getValue(thisRef: BaseState): T = value

  fun setValue(thisRef: BaseState, value: T) {
    set(value)
  }

  @Suppress("UNCHECKED_CAST")
  fun set(newValue: Any?) {
    if (value == newValue) return
    value = newValue as T
    owner.intIncrementModificationCount()
  }
}
