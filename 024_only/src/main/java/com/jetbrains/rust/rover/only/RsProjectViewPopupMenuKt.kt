/*
 * Declares the fixed top-to-bottom order of the project view popup as groups of action ids between
 * separators, with a third-party slot just before the final group of other items.
 */
@file:JvmName("RsProjectViewPopupMenuKt")

package com.jetbrains.rust.rover.only

import com.intellij.openapi.actionSystem.IdeActions

internal val PROJECT_VIEW_POPUP_LAYOUT: List<RsMenuItem> = rsMenuLayout {
    actions("NewGroup")
    separator()
    // Mixes a plain id string with the platform's Delete action constant; both are action ids.
    actions("CutCopyPasteGroup", IdeActions.ACTION_DELETE)
    separator()
    actions("FindUsages", "FindInPath", "ReplaceInPath")
    separator()
    actions("ReformatCode", "OptimizeImports")
    separator()
    actions("RunContextGroup")
    separator()
    actions("RenameElement", "RefactoringMenu")
    separator()
    actions("LocalHistory", "VcsFileGroupPopup", "SynchronizeCurrentFile")
    separator()
    actions("RevealGroup")
    separator()
    actions("Cargo.AttachCargoProject")
    separator()
    // Separators on both sides keep third-party entries in their own section.
    thirdPartyActions()
    separator()
    actions("RsProjectViewOtherPopupMenu")
}
