// Stand-in for the host platform: an observable boolean (usable as a component predicate in the UI DSL).
package com.intellij.openapi.observable.properties

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.intellij.ui.layout.ComponentPredicate
import java.util.concurrent.CopyOnWriteArrayList

open class AtomicBooleanProperty(initial: Boolean) : ComponentPredicate() {
  @Volatile
  private var value = initial
  private val listeners = CopyOnWriteArrayList<(Boolean) -> Unit>()

  fun get(): Boolean = value

  fun set(value: Boolean) {
    if (this.value == value) return
    this.value = value
    listeners.forEach { it(value) }
  }

  fun afterChange(listener: (Boolean) -> Unit) {
    listeners.add(listener)
  }

  fun afterChange(parentDisposable: Disposable, listener: (Boolean) -> Unit) {
    listeners.add(listener)
    Disposer.register(parentDisposable) { listeners.remove(listener) }
  }

  override fun invoke(): Boolean = value

  override fun addListener(listener: (Boolean) -> Unit) {
    listeners.add(listener)
  }
}
