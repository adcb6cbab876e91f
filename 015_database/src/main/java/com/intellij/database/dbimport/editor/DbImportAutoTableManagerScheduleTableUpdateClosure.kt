/*
 * Wraps a ThrottleSet held as Any into a plain function that adds each given element identity to
 * it.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.ElementIdentity

// Bound reference to ThrottleSet.add.
internal class DbImportAutoTableManagerScheduleTableUpdateClosure(
  @JvmField
  val receiver: Any,
) : (ElementIdentity<*>) -> Unit {
  override operator fun invoke(identity: ElementIdentity<*>) {
    // At runtime the cast checks only that the receiver is a ThrottleSet, not its element type.
    @Suppress("UNCHECKED_CAST")
    (receiver as ThrottleSet<ElementIdentity<*>>).add(identity)
  }
}
