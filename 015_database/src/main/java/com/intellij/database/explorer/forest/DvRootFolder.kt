package com.intellij.database.explorer.forest

/** The root of a tree of folders. */
interface DvRootFolder
