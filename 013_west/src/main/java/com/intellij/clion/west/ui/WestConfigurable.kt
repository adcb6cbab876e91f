package com.intellij.clion.west.ui

import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.ShortcutSet
import java.util.Locale

internal val ADD_SHORTCUT: ShortcutSet = CommonShortcuts.getNewForDialogs()

/**
 * Runs of non-alphanumerics become one dash, e.g. "My Board_1" gives "build-my-board-1".
 */
internal fun buildDirForProfile(name: String) =
    "build-${name.replace("[^a-zA-Z0-9]+".toRegex(), "-").trim('-').lowercase(Locale.ROOT)}"
