package com.intellij.database.editor

/**
 * Mirrors the element hierarchy so child states can be restored under their parent.
 */
data class StructureRecoveryStateTree(val editorSavedState: StructureRecoveryState,
                                      val children: List<StructureRecoveryStateTree> = emptyList())
