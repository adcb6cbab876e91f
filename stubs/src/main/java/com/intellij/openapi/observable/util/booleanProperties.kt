// Stand-in for the host platform: operations on observable booleans.
@file:JvmName("BooleanPropertiesKt")
package com.intellij.openapi.observable.util

import com.intellij.ui.layout.ComponentPredicate

/** The observable boolean negated. */
fun ComponentPredicate.not(): ComponentPredicate {
  val predicate = this
  return object : ComponentPredicate() {
    override fun invoke(): Boolean = !predicate()

    override fun addListener(listener: (Boolean) -> Unit) = predicate.addListener { listener(!it) }
  }
}
