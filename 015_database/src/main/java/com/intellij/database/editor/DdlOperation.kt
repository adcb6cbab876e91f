package com.intellij.database.editor

/** What a table-structure editor did to an element since it was loaded: kept in its recovery state. */
enum class DdlOperation { ADDED, MODIFIED, REMOVED }
