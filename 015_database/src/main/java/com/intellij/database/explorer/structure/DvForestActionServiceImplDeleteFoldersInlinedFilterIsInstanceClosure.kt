/*
 * Predicate that is true only when the value is a DvBushRef of any type argument; null gives
 * false.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvBushRef

object DvForestActionServiceImplDeleteFoldersInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is DvBushRef<*>
}
