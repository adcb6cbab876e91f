package com.intellij.database.script.generator.dml

import com.intellij.database.datagrid.RowSortOrder

/** Columns by name, each with its direction. */
class ColumnsOrderBy(val columns: List<Pair<String, RowSortOrder.Type>>)
