package com.intellij.database.explorer.forest

/** Where shifted folders or data sources go: among their siblings, or a level up or down. */
@Suppress("EnumEntryName")
enum class ShiftDirection { shiftSiblingsUp, shiftSiblingsDown, shiftLevelUp, shiftLevelDown }
