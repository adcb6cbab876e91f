/*
 * Wraps each DvArm in a DatabaseTreeTweakDialog.ArmItem, as a stateless function object that can
 * be passed to map.
 */
package com.intellij.database.explorer.internals

import com.intellij.database.explorer.forest.DvArm

internal object DatabaseTreeTweakDialogShowSelectedFolderContentArmItemsClosure : (DvArm) -> DatabaseTreeTweakDialog.ArmItem {
    override fun invoke(arm: DvArm): DatabaseTreeTweakDialog.ArmItem =
        DatabaseTreeTweakDialog.ArmItem(arm)
}
