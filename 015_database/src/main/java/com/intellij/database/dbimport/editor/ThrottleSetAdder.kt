/*
 * Function object that adds each identity it receives to the given throttle set.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

private class ThrottleSetAdder(private val receiver: ThrottleSet<ElementIdentity<*>>) : (ElementIdentity<*>) -> Unit {
  override fun invoke(p1: ElementIdentity<*>) {
    receiver.add(p1)
  }
}
