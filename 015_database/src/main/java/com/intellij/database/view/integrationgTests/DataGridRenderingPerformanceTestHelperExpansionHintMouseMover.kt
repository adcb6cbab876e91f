/*
 * Simulates mouse movement onto a table cell whose rendered content is wider than the cell. It
 * finds the cell through the helper and requires the renderer's preferred width to exceed the cell
 * width. It then moves the pointer to a point outside the cell at the same x, flushes events, and
 * finally moves it into the cell's middle.
 */
package com.intellij.database.view.integrationgTests

import com.intellij.database.run.ui.table.TableResultView
import kotlinx.coroutines.CoroutineScope

internal class DataGridRenderingPerformanceTestHelperExpansionHintMouseMover(
  private val table: TableResultView
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    val measuredCell = DataGridRenderingPerformanceTestHelper.findRenderingCell(table)
    val cellRect = table.getCellRect(measuredCell.row, measuredCell.column, false)
    val renderer = table.getCellRenderer(measuredCell.row, measuredCell.column)
    val component = table.prepareRenderer(renderer, measuredCell.row, measuredCell.column)
    val preferredWidth = component.preferredSize.width

    check(preferredWidth > cellRect.width) {
      "Expansion hint requires clipped renderer"
    }
    check(cellRect.width > 1) {
      "Cell width must be greater than 1"
    }

    // coerceIn keeps x strictly inside the cell, so a width of 2 gives an offset of 1. A width of
    // 1 would give the empty range 1..0, and coerceIn would throw, which the check above guards
    // against.
    val inCellX = cellRect.x + (cellRect.width / 2).coerceIn(1, cellRect.width - 1)
    val inCellY = cellRect.y + (cellRect.height / 2).coerceAtLeast(1)
    // Takes the smaller of the table's last pixel row and one pixel past the rows. For example,
    // height 500 with 10 rows of 20 gives min(499, 201) = 201. Moving there first means the final
    // move enters the cell from another position.
    val outOfBoundsY = (table.height - 1).coerceAtMost(table.rowCount * table.rowHeight + 1)
    DataGridRenderingPerformanceTestHelper.dispatchMouseMove(table, inCellX, outOfBoundsY)
    DataGridRenderingPerformanceTestHelper.dispatchEvents()
    DataGridRenderingPerformanceTestHelper.dispatchMouseMove(table, inCellX, inCellY)
  }
}
