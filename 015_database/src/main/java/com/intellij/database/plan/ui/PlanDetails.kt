package com.intellij.database.plan.ui

import com.intellij.database.DatabaseBundle
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.ListTableModel

/** A row of the plan view's details table: a parameter or measure of the selected operation, and its value as shown. */
internal data class DetailRow(val name: String, val value: String)

/** The model of the plan view's details table: the name and the value of each row. */
internal fun createDetailsTableModel(): ListTableModel<DetailRow> = ListTableModel(
  object : ColumnInfo<DetailRow, String>(DatabaseBundle.message("PlanView.details.column.name")) {
    override fun valueOf(item: DetailRow): String = item.name
  },
  object : ColumnInfo<DetailRow, String>(DatabaseBundle.message("PlanView.details.column.value")) {
    override fun valueOf(item: DetailRow): String = item.value
  })
