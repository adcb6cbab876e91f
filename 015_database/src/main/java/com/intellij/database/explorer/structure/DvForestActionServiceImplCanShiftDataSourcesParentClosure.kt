/*
 * Function object that maps a bush reference to its parent folder; the declared result type allows
 * null.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvBushRef
import com.intellij.database.explorer.forest.DvFolder

internal object DvForestActionServiceImplCanShiftDataSourcesParentClosure : (DvBushRef<*>) -> DvFolder? {
  override fun invoke(receiver: DvBushRef<*>): DvFolder? = receiver.parent
}
