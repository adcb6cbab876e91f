/*
 * Compares two tables held as rows of cell values and reports which row ranges differ and, for
 * rows paired despite a few unequal cells, which cells differ. process is the entry point. It
 * short-circuits when either side has no rows. Otherwise it drops the columns found in only one
 * table so both sides have equal widths, then diffs the rows. TableDiffResult.recover maps the
 * results back to full-table indices. Left and right values travel together as Couple pairs keyed
 * by a Boolean, where true means the left (first) side, and the settings in Data steer both fuzzy
 * row pairing and column detection.
 */
package com.intellij.database.diff

import com.intellij.database.datagrid.mutating.ColumnDescriptor
import com.intellij.diff.comparison.DiffIterableUtilEx
import com.intellij.diff.comparison.iterables.DiffIterable
import com.intellij.diff.util.Range
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Comparing
import com.intellij.openapi.util.Couple
import com.intellij.openapi.util.TextRange
import com.intellij.util.containers.ContainerUtil
import it.unimi.dsi.fastutil.ints.IntArrayList
import it.unimi.dsi.fastutil.ints.IntList
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import java.util.Collections

object TableDiffBuilder {
  private val START: Couple<Boolean> = Couple.of(true, false)
  /**
   * Indexes a Couple by side: true yields first (left) and false yields second (right).
   */
  private operator fun <T> Couple<out T>.get(left: Boolean) = if(left) first else second
  private inline fun <T, U> Couple<out T>.map(f: (T) -> U) = Couple.of(f(first), f(second))
  private inline fun <T, U> zip(a: Couple<out T>, o: Couple<out U>) = Couple.of(Pair(a.first, o.first), Pair(a.second, o.second))
  private inline fun <T> Couple<T>.all(f: (T) -> Boolean) = f(this.first) && f(this.second)
  private inline fun <T> Couple<T>.any(f: (T) -> Boolean) = f(this.first) || f(this.second)
  fun <T> Couple<out T>.invert(): Couple<T> = Couple.of(second, first)

  /**
   * start1/end1 become the left TextRange and start2/end2 the right one; the ends stay exclusive.
   */
  private fun Range.asCouple() = Couple.of(TextRange.create(start1, end1), TextRange.create(start2, end2))

  private fun Data.asCouple() = Couple.of(getData(true), getData(false))

  class TableData(columns: List<ColumnDescriptor>, table: List<List<Any?>>) {
    val columns: List<ColumnDescriptor> = Collections.unmodifiableList(columns)
    val table: List<List<Any?>> = Collections.unmodifiableList(table)
    // Returns a copy without the columns whose indices are in col, removed from the header list
    // and from every row alike; col must be ascending because skip walks it with a single cursor.
    fun skipped(col: IntList): TableData {
      val resColumns = ArrayList<ColumnDescriptor>()
      val resTable = ArrayList<List<Any?>>()
      if (col.isNotEmpty()) {
        table.forEach { row ->
          resTable.add(skip(row, col))
        }
        resColumns.addAll(skip(columns, col))
      } else {
        resTable.addAll(table)
        resColumns.addAll(columns)
      }
      return TableData(resColumns, resTable)
    }

    val rows get() = table.size
    val cols get() = columns.size
  }

  class Data(val data: Couple<TableData>, val settings: TableDiffSettingsHolder.Settings, val indicator: ProgressIndicator) {
    fun getData(left: Boolean) = data[left]
    /**
     * Pairs each side's table with the skip list in the same position, so col.first is removed
     * from the left table and col.second from the right.
     */
    fun skipped(col: Couple<out IntList>) = Data(zip(data, col).map { (d, cols) -> d.skipped(cols) },
                                                 settings, indicator)
  }

  /**
   * skippedCols and skippedRows hold, per side, full-table indices that were left out of the
   * comparison.
   */
  class TableDiffResult private constructor(rowDiff: List<RowDiffRange>,
                                            cellDiff: List<CellDiff>,
                                            val skippedCols: Couple<out List<Int>>,
                                            val skippedRows: Couple<out List<Int>>) {
    constructor(
      rowDiff: List<RowDiffRange>,
      cellDiff: List<CellDiff>
    ): this(rowDiff, cellDiff, Couple.of(listOf(), listOf()), Couple.of(listOf(), listOf()))
    @JvmField
    val rowDiff: List<RowDiffRange> = Collections.unmodifiableList(rowDiff)
    @JvmField
    val cellDiff: List<CellDiff> = Collections.unmodifiableList(cellDiff)
    /**
     * Lifts this result from reduced-table to full-table coordinates. createMapping turns each
     * skip list into a reduced-to-full index table. Earlier skipped indices are mapped through it,
     * merged with the new skip lists and sorted, and every row range and cell position is
     * translated the same way. A side with no skips gets a null mapping and keeps its indices.
     */
    fun recover(skipCols: Couple<out List<Int>>,
                skipRows: Couple<out List<Int>>): TableDiffResult {
      val newSkippedCols = Couple.of(IntArrayList(skipCols.first), IntArrayList(skipCols.second))
      val newSkippedRows = Couple.of(IntArrayList(skipRows.first), IntArrayList(skipRows.second))
      val cmap = Couple.of(createMapping(skipCols.first), createMapping(skipCols.second))
      val rmap = Couple.of(createMapping(skipRows.first), createMapping(skipRows.second))
      map(newSkippedCols, skippedCols, cmap)
      map(newSkippedRows, skippedRows, rmap)
      newSkippedCols.map { it.sort(null) }
      newSkippedRows.map { it.sort(null) }

      val newRowDiff = rowDiff.map { r -> map(r, rmap) }
      val newCellDiff = cellDiff.map { c -> map(c, cmap, rmap) }
      return TableDiffResult(newRowDiff, newCellDiff, newSkippedCols, newSkippedRows)
    }

    /**
     * Swaps left and right in every range, cell and skip list, giving the result for the tables
     * compared in the opposite order.
     */
    fun invert(): TableDiffResult {
      val list: List<RowDiffRange> = rowDiff.map { RowDiffRange(it.ranges.invert(), it.fuzzy) }
      val list2: List<CellDiff> = cellDiff.map { CellDiff(it.row2, it.col2, it.row1, it.col1) }
      return TableDiffResult(list, list2, skippedCols.invert(), skippedRows.invert())
    }
    /**
     * Cell diffs are only produced alongside fuzzy row ranges, so an empty rowDiff also means no
     * cell diffs; skipped columns do not count against equality.
     */
    fun isEqual() = rowDiff.isEmpty()
  }

  class RowDiffRange(val ranges: Couple<TextRange>, val fuzzy: Boolean) {
    /**
     * An empty left range means the rows exist only on the right (INSERT), and an empty right
     * range means they exist only on the left (REMOVE).
     */
    val type get() = when {
      ranges.first.isEmpty -> DiffType.INSERT
      ranges.second.isEmpty -> DiffType.REMOVE
      else -> DiffType.REPLACE
    }
  }

  enum class DiffType {
    INSERT, REMOVE, REPLACE
  }

  /**
   * row1/col1 locate the cell in the left table and row2/col2 in the right one.
   */
  class CellDiff(@JvmField val row1: Int, @JvmField val col1: Int, @JvmField val row2: Int, @JvmField val col2: Int)

  fun CellDiff.cols() = Couple.of(col1, col2)
  fun CellDiff.rows() = Couple.of(row1, row2)
  private fun asCellDiff(cols: Couple<Int>, rows: Couple<Int>) = CellDiff(rows.first, cols.first, rows.second, cols.second)

  /**
   * Copies list minus the positions in skip, advancing cursor k each time the next skipped index
   * is reached. Example: [a, b, c, d] with skip [1, 3] gives [a, c].
   */
  private fun <T> skip(list: List<T>, skip: IntList): List<T> {
    val cols = ArrayList<T>(list.size - skip.size)
    var k = 0
    for (i in list.indices) {
      if (k >= skip.size || i != skip.getInt(k)) {
        cols.add(list[i])
      }
      else {
        k++
      }
    }
    return cols
  }

  @JvmStatic
  fun process(data: Data): TableDiffResult {
    // With zero rows on one side nothing can be aligned, so one range spans every row of both
    // tables. For example, 0 vs 4 rows gives left [0,0) and right [0,4), an INSERT. Two empty
    // tables give no ranges and count as equal.
    val rowCnt = Couple.of(data.data.first.rows, data.data.second.rows)
    if (rowCnt.any { it == 0}) {
      val rowDiff = ArrayList<RowDiffRange>()
      if (rowCnt.any { it != 0 }) {
        rowDiff.add(RowDiffRange(Couple.of(TextRange.create(0, rowCnt.first), TextRange.create(0, rowCnt.second)), false))
      }
      return TableDiffResult(rowDiff, listOf())
    } else {
      val skippedCols = Couple.of(IntArrayList(), IntArrayList())
      // Fills skippedCols only when the column counts differ; the returned flag tells whether the
      // tables must be reduced.
      val skip = findColumnsToSkip(data, skippedCols)
      val eqData = if (skip) data.skipped(skippedCols) else data
      val colCnt = Couple.of(eqData.getData(true).cols, eqData.getData(false).cols)
      assert(colCnt.first == colCnt.second)
      val subRes = processSameCols(eqData)
      // Skipped indices refer to the reduced table here, so recover maps column positions back; no
      // rows were skipped, hence the empty row lists.
      return if (!skip) subRes else subRes.recover(skippedCols, Couple.of(listOf(), listOf()))
    }
  }

  // Collects into [cols] the columns of the wider table that have no counterpart in the other one.
  private fun findColumnsToSkip(data: Data, cols: Couple<out IntList>): Boolean {
    val colCnt = Couple.of(data.getData(true).cols, data.getData(false).cols)
    if (colCnt.first == colCnt.second) return false
    val matchedByName = Couple.of(IntOpenHashSet(), IntOpenHashSet())
    // Column headers are diffed so that two columns pair only when both names are non-empty and
    // identical.
    if (data.settings.matchColumnNames) {
      val tables = data.asCouple()
      val colsDiff = diff(Couple.of(tables.first.columns, tables.second.columns)) { o1, o2 ->
        val n1 = o1.name
        val n2 = o2.name
        n1.isNotEmpty() && n2.isNotEmpty() && n1 == n2
      }
      val unmatchedByName = Couple.of(IntArrayList(), IntArrayList())
      colsDiff.changes().forEach { range ->
        zip(range.asCouple(), unmatchedByName).map {
          val (rg, unmatched) = it
          for (i in rg.startOffset until rg.endOffset) {
            unmatched.add(i)
          }
        }
      }

      // If every left column found a same-named partner, the right table's unmatched columns are
      // the extras, and vice versa below; the data is not examined in that case.
      if (unmatchedByName.first.isEmpty()) {
        cols.second.addAll(unmatchedByName.second)
        return true
      }
      if (unmatchedByName.second.isEmpty()) {
        cols.first.addAll(unmatchedByName.first)
        return true
      }

      // Both sides have unmatched names, so the name-matched indices are kept; a cell difference
      // in such a column later stops two rows from pairing.
      colsDiff.unchanged().forEach { range ->
        zip(range.asCouple(), matchedByName).map {
          val (rg, matched) = it
          for (i in rg.startOffset until rg.endOffset) {
            matched.add(i)
          }
        }
      }
    }

    // Without insertion detection the extras are taken to be the trailing columns of the wider
    // table; for example, 3 vs 5 columns skips right columns 3 and 4.
    if (!data.settings.detectColumnInsertion) {
      val small = colCnt.first < colCnt.second
      for (i in colCnt[small] until colCnt[!small]) {
        cols[!small].add(i)
      }
      return true
    }

    val m = minOf(colCnt.first, colCnt.second)
    // A sampled row pair must agree in at least this many cells, and never fewer than one; for
    // example, a minimum width of 4 with threshold 1 needs 3 equal cells.
    val shouldMatch = (m - data.settings.columnMismatchThreshold).coerceAtLeast(1)

    val tables = data.asCouple()
    val sample = data.settings.columnDetectionSample
    val fuzzy = Couple.of(ContainerUtil.getFirstItems(tables.first.table, sample),
                          ContainerUtil.getFirstItems(tables.second.table, sample))
    // Rows pair through a nested cell-level diff. A pair is rejected if any changed cell range
    // covers a name-matched column index on either side, or if fewer than shouldMatch cells line
    // up unchanged.
    val fuzzyDiff = diff(fuzzy) { o1, o2 ->
      val diff = DiffIterableUtilEx.diff(o1, o2, data.indicator)
      if (matchedByName.any { !it.isEmpty() }) {
        diff.changes().forEach { range ->
          zip(range.asCouple(), matchedByName).map { (rg, matched) ->
            for (i in rg.startOffset until rg.endOffset) {
              if (matched.contains(i)) return@diff false
            }
          }
        }
      }
      var matched = 0
      diff.unchanged().forEach {
        matched += it.end1 - it.start1
      }
      matched >= shouldMatch
    }
    // number of sampled rows in which each column differs
    val changes = Couple.of(IntArray(colCnt.first), IntArray(colCnt.second))
    // Each row pair that the sample diff aligned is diffed again cell by cell. Every column index
    // inside a changed range gets its counter raised on its own side.
    fuzzyDiff.unchanged().forEach { range ->
      val rg = range.asCouple()
      val lens = rg.map { it.length }
      assert(lens.first == lens.second)
      for (i in 0 until lens.first) {
        val rows = zip(fuzzy, rg).map { (d, r) -> d[r.startOffset + i] }
        val columnsDiff = DiffIterableUtilEx.diff(rows.first, rows.second, data.indicator)
        columnsDiff.changes().forEach { columnsRange ->
          zip(columnsRange.asCouple(), changes).map { (rg, ch) ->
            for (k in rg.startOffset until rg.endOffset) {
              ch[k]++
            }
          }
        }
      }
    }
    val small = colCnt.first < colCnt.second
    // The wider side drops as many columns as the width difference, choosing those that differed
    // in the most sampled rows.
    findNMax(changes[!small], colCnt[!small] - colCnt[small], cols[!small])
    return true
  }

  /**
   * Marks the n largest values in n rounds, each scanning for the biggest unmarked value; the
   * strict comparison keeps the lowest index on ties. Indices are appended in ascending order, so
   * [2, 0, 2, 1] with n = 2 yields 0 and 2. n above data.size fails the assertion.
   */
  private fun findNMax(data: IntArray, n: Int, maxIds: IntList) {
    val maxes = BooleanArray(data.size)
    for (i in 0 until n) {
      var max = Int.MIN_VALUE
      var maxi = -1
      for (j in data.indices) {
        if (!maxes[j] && max < data[j]) {
          max = data[j]
          maxi = j
        }
      }
      assert(maxi != -1)
      maxes[maxi] = true
    }
    for (i in maxes.indices) {
      if (maxes[i]) maxIds.add(i)
    }
  }

  private fun processSameCols(data: Data): TableDiffResult {
    val rowDiff = ArrayList<RowDiffRange>()
    val cellDiff = ArrayList<CellDiff>()
    // Whole rows are compared first, so only rows inside changed blocks go on to fuzzy matching.
    val fairDiff = DiffIterableUtilEx.diff(data.getData(true).table, data.getData(false).table, data.indicator)
    fairDiff.changes().forEach {
      // A positive columnMismatchThreshold lets rows inside a changed block pair up despite a few
      // unequal cells; at zero each block is reported unchanged.
      if (data.settings.columnMismatchThreshold > 0) {
        appendFuzzyMatch(it, data, rowDiff, cellDiff)
      } else {
        rowDiff.add(RowDiffRange(it.asCouple(), false))
      }
    }
    return TableDiffResult(rowDiff, cellDiff)
  }

  /**
   * Rows of different lengths never match, and counting stops once mismatches exceed threshold.
   * Example: with threshold 1, [1, 2, 3] vs [1, 5, 6] returns false at the third cell.
   */
  private fun matches(a: List<*>, b: List<*>, threshold: Int): Boolean {
    if (a.size != b.size) return false
    var mismatches = 0
    for (i in a.indices) {
      if (!Comparing.equal(a[i], b[i])) {
        mismatches++
      }
      if (mismatches > threshold) return false
    }
    return true
  }

  /**
   * Rediffs one changed block with the tolerant matches predicate. The resulting ranges are
   * relative to the block, so each is shifted by the block's start on its side. Unpaired ranges
   * are added as non-fuzzy, and paired ranges as fuzzy with their cell differences; the unpaired
   * ones come first.
   */
  private fun appendFuzzyMatch(range: Range,
                               data: Data,
                               rowDiff: MutableList<RowDiffRange>,
                               cellDiff: MutableList<CellDiff>) {
    val rg = range.asCouple()
    val rangeData: Couple<List<List<Any?>>> = zip(data.asCouple(), rg).map { (d, r) ->
      d.table.subList(r.startOffset, r.endOffset)
    }
    val fuzzyDiff = diff(rangeData) { a, b -> matches(a, b, data.settings.columnMismatchThreshold) }
    fuzzyDiff.changes().forEach {
      rowDiff.add(RowDiffRange(shiftToStart(it.asCouple(), rg), false))
    }
    fuzzyDiff.unchanged().forEach {
      rowDiff.add(RowDiffRange(shiftToStart(it.asCouple(), rg), true))
      appendCellDiff(zip(it.asCouple(), rg).map { (r, base) -> r.shiftRight(base.startOffset)}, data, cellDiff)
    }
  }

  private fun shiftToStart(c: Couple<TextRange>, base: Couple<TextRange>): Couple<TextRange> {
    return zip(c, base).map { (r, b) -> r.shiftRight(b.startOffset) }
  }

  /**
   * Walks the paired rows in step and compares cells at the same column index, relying on both
   * tables having equal widths after column skipping.
   */
  private fun appendCellDiff(range: Couple<TextRange>, data: Data, cellDiff: MutableList<CellDiff>) {
    val lens = range.map { it.length }
    assert(lens.first == lens.second)
    val allData = data.asCouple().map { it.table }
    for (i in 0 until lens.first) {
      val rows = Couple.of(range.first.startOffset + i, range.second.startOffset + i)
      val rowData = zip(allData, rows).map { (d, r) -> d[r] }
      for (j in rowData.first.indices) {
        if (!Comparing.equal(rowData.first[j], rowData.second[j])) {
          cellDiff.add(CellDiff(rows.first, j, rows.second, j))
        }
      }
    }
  }

  private fun map(diff: CellDiff, cmap: Couple<IntArray?>, rmap: Couple<IntArray?>): CellDiff {
    val couple = zip(diff.cols(), cmap).map { (col, mapping) -> map(mapping, col)}
    val couple3 = zip(diff.rows(), rmap).map { (row, mapping) -> map(mapping, row) }
    return asCellDiff(couple, couple3)
  }

  private fun map(range: RowDiffRange, rmap: Couple<IntArray?>): RowDiffRange {
    return RowDiffRange(zip(range.ranges, rmap).map { (rg, mapping) -> TextRange.create(map(mapping, rg.startOffset), map(mapping, rg.endOffset)) }, range.fuzzy)
  }

  /**
   * Indices past the table's end are extrapolated from its last entry, since everything after the
   * last skipped index shifts by the same amount. With mapping [0, 2, 4], index 5 maps to 5 - 2 +
   * 4 = 7.
   */
  private fun map(mapping: IntArray?, idx: Int): Int {
    if (mapping == null) return idx
    if (idx < mapping.size) return mapping[idx]
    val last = mapping.size - 1
    return idx - last + mapping[last]
  }

  // Maps indices of the list without the skipped items to indices of the full list; null if nothing is skipped.
  private fun createMapping(skip: List<Int>): IntArray? {
    if (skip.isEmpty()) return null
    val end = skip.last() + 1
    val res = IntArray(end - skip.size + 1)
    var s = 0
    for (i in 0..end) {
      if (s < skip.size && i == skip[s]) {
        s++
      } else {
        res[i - s] = i
      }
    }
    return res
  }

  private fun map(tgt: Couple<out IntList>, src: Couple<out List<Int>>, mapping: Couple<IntArray?>) {
    map(tgt.first, src.first, mapping.first)
    map(tgt.second, src.second, mapping.second)
  }
  /**
   * Appends each source index, translated through mapping, to target; the callers sort the result
   * afterwards.
   */
  private fun map(target: IntList, source: List<Int>, mapping: IntArray?) {
    for (i in source.indices) {
      target.add(map(mapping, source[i]))
    }
  }
  // 0 marks equal elements, 1 different ones
  private fun <T> diff(c: Couple<List<T>>, comp: (T, T) -> Boolean): DiffIterable {
    // Turns the boolean predicate into the integer form described above.
    return DiffAlgo.diff(c.first, c.second) { p0, p1 ->
      if (comp(p0, p1))
        0
      else
        1
    }
  }
}
