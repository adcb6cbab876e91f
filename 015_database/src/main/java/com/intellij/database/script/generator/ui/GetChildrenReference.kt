/*
 * Exposes an element's children as one stateless shared function, for places that expect a
 * Function1 rather than a property access.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.model.basic.BasicElement
import com.intellij.util.containers.JBIterable
import kotlin.jvm.functions.Function1

private object GetChildrenReference : Function1<BasicElement, JBIterable<out BasicElement>> {
  override fun invoke(p1: BasicElement): JBIterable<out BasicElement> {
    return p1.children
  }
}
