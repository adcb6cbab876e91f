/*
 * Function object that returns the parent folder of a nice folder; the declared result type
 * permits null.
 */
package com.intellij.database.explorer.structure

import com.intellij.database.explorer.forest.DvFolder
import com.intellij.database.explorer.forest.DvNiceFolder

internal object DvForestActionServiceImplCanShiftFoldersParentClosure : (DvNiceFolder) -> DvFolder? {
  override fun invoke(receiver: DvNiceFolder): DvFolder? = receiver.parent
}
