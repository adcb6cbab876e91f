// Stand-in for the host platform: values a page's fields share and whose changes they hear.
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import kotlin.reflect.KProperty

/** A value whose changes can be listened to; a Kotlin property may delegate to it. */
interface ObservableProperty<out T> {
  fun get(): T

  /** Calls the listener with each new value, until the disposable (if any) is disposed. */
  fun afterChange(parentDisposable: Disposable? = null, listener: (T) -> Unit)

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

/** An observable value that can be set. */
interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = set(value)
}

/** A property of a [PropertyGraph]. */
interface GraphProperty<T> : ObservableMutableProperty<T>

/** Keeps its value and tells its listeners of each value set (equal values too). */
internal open class AtomicObservableProperty<T>(initial: T) : GraphProperty<T> {
  @Volatile
  private var value: T = initial
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value

  override fun set(value: T) {
    this.value = value
    listeners.forEach { it(value) }
  }

  override fun afterChange(parentDisposable: Disposable?, listener: (T) -> Unit) {
    listeners.add(listener)
    if (parentDisposable != null) Disposer.register(parentDisposable, Disposable { listeners.remove(listener) })
  }
}

/** Makes the properties of one page. */
class PropertyGraph(@Suppress("UNUSED_PARAMETER") debugName: String? = null) {
  fun <T> property(initial: T): GraphProperty<T> = AtomicObservableProperty(initial)

  /** A property whose first value is computed when the property is made. */
  fun <T> lazyProperty(initial: () -> T): GraphProperty<T> = AtomicObservableProperty(initial())
}

/** An observable value on its own (outside a [PropertyGraph]). */
open class AtomicProperty<T>(initial: T) : GraphProperty<T> by AtomicObservableProperty(initial)
