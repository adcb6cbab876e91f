/*
 * Predicate that is true only for values of type DvBushRef, whatever the type argument.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvBushRef

object DvForestActionServiceImplAdjustDataSourcePathsInlinedFilterIsInstanceClosure : (Any?) -> Boolean {
  override fun invoke(it: Any?) = it is DvBushRef<*>
}
