/*
 * Records where a control sits in a grid: row, column and column span.
 */
package com.intellij.database.dataSource.url.ui

data class PlacementInfo(val control: Control, val row: Int, val column: Int, val columSpan: Int)
