// Stand-in for the host platform.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty

/** A view of the property through a mapping: reads map its value, writes map back. */
fun <T, R> ObservableMutableProperty<T>.transform(map: (T) -> R, backwardMap: (R) -> T): ObservableMutableProperty<R> {
  val source = this
  return object : ObservableMutableProperty<R> {
    override fun get(): R = map(source.get())
    override fun set(value: R) = source.set(backwardMap(value))
    override fun afterChange(parentDisposable: Disposable?, listener: (R) -> Unit) =
      source.afterChange(parentDisposable) { listener(map(it)) }
  }
}
