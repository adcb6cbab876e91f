/*
 * Finds grid columns that can be drawn as geometry and turns cell values into WKT text. A column
 * counts as geometry when the DBMS's GeoHelper accepts its type name. It also counts when its
 * domain is text or unresolved and its first convertible value looks like WKT. Coordinate columns
 * are paired by longitude-like and latitude-like names, and hasApplicableColumns succeeds if
 * either search finds anything.
 */
package com.intellij.database.datagrid

import com.intellij.database.data.types.BaseConversionGraph
import com.intellij.database.data.types.BaseDomainRegistry
import com.intellij.database.data.types.DomainRegistry
import com.intellij.database.data.types.GeoHelper
import com.intellij.database.data.types.domain.TextDomain
import com.intellij.database.dbimport.ObjectToTextConverter
import com.intellij.database.extractors.TextInfo
import com.intellij.database.remote.jdbc.GeoWrapper
import com.intellij.database.remote.jdbc.LobInfo
import com.intellij.database.run.ui.DataAccessType
import com.intellij.openapi.util.Couple
import com.intellij.util.containers.JBIterable
import org.jetbrains.annotations.TestOnly
import kotlin.jvm.JvmStatic
import kotlin.text.Regex
import kotlin.text.RegexOption

object GeoViewer {
  @JvmStatic
  fun hasApplicableColumns(grid: DataGrid): Boolean = collectGeoColumns(grid).isNotEmpty() || collectCoordinateColumns(grid).isNotEmpty()

  @JvmStatic
  fun collectGeoColumns(grid: DataGrid): JBIterable<ModelIndex<GridColumn>> {
    val data: GridModel<GridRow, GridColumn> = grid.getDataModel(DataAccessType.DATABASE_DATA)
    val dbms = DataGridUtilCore.getDbms(grid)
    val ds = DataGridUtilCore.getDatabaseSystem(grid)
    val registry = BaseDomainRegistry.get(dbms, ds?.version)
    val helper = GeoHelper.EP.forDbms(dbms)
    val cvt = ObjectToTextConverter(BaseConversionGraph.get(grid))
    return grid.visibleColumns.asIterable().filter {isGeoColumn(helper, registry, cvt, data, it)}
  }

  private val LON_PATTERN = Regex(".*(lon(?:g(?:itude)?)?|(?<=\\b|_)x(?=\\b|_)).*", RegexOption.IGNORE_CASE)
  private val LAT_PATTERN = Regex(".*(lat(?:itude)?|(?<=\\b|_)y(?=\\b|_)).*", RegexOption.IGNORE_CASE)

  @JvmStatic
  fun collectCoordinateColumns(grid: DataGrid): JBIterable<Couple<ModelIndex<GridColumn>>> {
    val data: GridModel<GridRow, GridColumn> = grid.getDataModel(DataAccessType.DATABASE_DATA)
    // Keyed by group name; slot 0 holds the longitude column and slot 1 the latitude column, and a
    // later column with the same group and role overwrites the earlier one.
    val map = mutableMapOf<String, Array<ModelIndex<GridColumn>?>>()
    for (idx in grid.visibleColumns.asIterable()) {
      val column = data.getColumn(idx) ?: continue
      val name = column.name
      // Longitude is tried first, so a name that matches both patterns is treated as longitude.
      val (match, isLon) = LON_PATTERN.matchEntire(name)?.let { it to true }
                           ?: LAT_PATTERN.matchEntire(column.name)?.let { it to false }
                           ?: continue
      // columns are paired by their name with the longitude/latitude part cut out
      val groupName = match.groups.get(1)?.range?.let { range -> name.substring(0, range.first) + name.substring(range.last + 1) } ?: "coords"
      map.getOrPut(groupName) { arrayOfNulls<ModelIndex<GridColumn>>(2) }.set(if (isLon) 0 else 1, idx)
    }
    // Only groups with both slots filled yield a (longitude, latitude) couple; half-filled groups
    // are dropped.
    return JBIterable.from(map.values).filterMap { indexes ->
      val idx0 = indexes.get(0) ?: return@filterMap null
      val idx1 = indexes.get(1) ?: return@filterMap null
      Couple.of(idx0, idx1)
    }
  }

  @JvmStatic
  private fun isGeoColumn(helper: GeoHelper, registry: DomainRegistry?, cvt: ObjectToTextConverter, data: GridModel<GridRow, GridColumn>, cIdx: ModelIndex<GridColumn>): Boolean {
    val column = data.getColumn(cIdx) ?: return false
    // A matching type name decides at once; otherwise only text-domain columns, or columns with no
    // domain (including when registry is null), are sampled for WKT.
    if (column.typeName?.let { helper.isGeoType(it) } == true) return true
    val domain = registry?.getDomain(column)
    return if (domain is TextDomain || domain == null) return isPossiblyWkt(cvt, data, cIdx) else false
  }

  @JvmStatic
  private fun isPossiblyWkt(cvt: ObjectToTextConverter, data: GridModel<GridRow, GridColumn>, cIdx: ModelIndex<GridColumn>): Boolean {
    // Accepts an optional "SRID=n;" prefix, then EMPTY or a geometry keyword with optional Z/M and
    // an opening parenthesis; matching is case-sensitive and anchored at the start.
    val pattern_wkt = Regex("^(?:SRID\\s*=\\s*\\d+\\s*;\\s*)?(?:EMPTY|(?:POINT|LINESTRING|LINEARRING|POLYGON|MULTIPOINT|MULTILINESTRING|MULTIPOLYGON|GEOMETRYCOLLECTION|CIRCLE)Z?M?\\s*\\()")
    val column = data.getColumn(cIdx) ?: return false
    // Only the first row whose value converts to non-null text is tested; a grid with no such row
    // gives false.
    return data.rowIndices.asIterable()
      .filter {it != null}
      .filterMap { cvt.convert(data.getValueAt(it, cIdx), column) }
      .first()
      ?.toString()
      ?.let { pattern_wkt.find(it) != null }
    ?: false
  }

  @TestOnly
  @JvmStatic
  fun toWkt(grid: DataGrid, cIdx: ModelIndex<GridColumn>, rIdx: ModelIndex<GridRow>): String? {
    val dbms = DataGridUtil.getDbms(grid)
    val data = grid.getDataModel(DataAccessType.DATABASE_DATA)
    val cellVal = data.getValueAt(rIdx, cIdx)
    val column = data.getColumn(cIdx)
    return toWkt(cellVal, GeoHelper.EP.forDbms(dbms), column)
  }

  /**
   * Text and untruncated LOB contents are re-dispatched through the same cases, truncated LOBs
   * give null, and any other value goes to the helper.
   */
  fun toWkt(cellVal: Any?, helper: GeoHelper, column: GridColumn?): String? = when (cellVal) {
    null -> null
    is TextInfo -> toWkt(cellVal.text, helper, column)
    is LobInfo.ClobInfo -> cellVal.takeUnless { it.isTruncated }?.let { toWkt(it.data, helper, column) }
    is LobInfo.BlobInfo -> cellVal.takeUnless { it.isTruncated }?.let { toWkt(it.data, helper, column) }
    is GeoWrapper -> cellVal.wkt
    else -> helper.extractGeometryAsWkt(cellVal, column)
  }

}
