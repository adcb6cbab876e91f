package com.intellij.database.data.types;

import com.intellij.database.DbmsExtension;
import com.intellij.database.datagrid.GridColumn;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKTReader;
import org.locationtech.jts.io.WKTWriter;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;

/**
 * How a DBMS stores geometries: which column types hold them and their values' well-known text. The one registered for every DBMS
 * reads well-known binary (PostGIS' hex EWKB, MySQL's with its SRID before it) and checks well-known text.
 */
public class GeoHelper {
  public static final DbmsExtension<GeoHelper> EP = new DbmsExtension<>("com.intellij.database.geoHelper");

  private static final Set<String> GEO_TYPES = Set.of("geometry", "geography", "point", "linestring", "polygon", "multipoint",
                                                      "multilinestring", "multipolygon", "geometrycollection", "geomcollection",
                                                      "sdo_geometry", "st_geometry");

  /** Whether the column type (a name such as "geometry(Point,4326)" or "public.geography") holds geometries. */
  public boolean isGeoType(@NotNull String typeName) {
    String name = typeName.replaceFirst("\\(.*", "").trim().toLowerCase(Locale.ROOT);
    return GEO_TYPES.contains(name.substring(name.lastIndexOf('.') + 1));
  }

  /** The value's geometry as well-known text, or null when it holds none. */
  public @Nullable String extractGeometryAsWkt(@Nullable Object value, @Nullable GridColumn column) {
    if (value instanceof String text) {
      if (text.length() % 2 == 0 && text.matches("[0-9A-Fa-f]+")) return wktOf(WKBReader.hexToBytes(text));
      try {
        new WKTReader().read(text);
        return text;
      }
      catch (ParseException e) {
        return null;
      }
    }
    return value instanceof byte[] bytes ? wktOf(bytes) : null;
  }

  private static @Nullable String wktOf(byte @NotNull [] wkb) {
    Geometry geometry = read(wkb);
    // MySQL keeps a 4-byte SRID before the well-known binary.
    if (geometry == null && wkb.length > 4) geometry = read(Arrays.copyOfRange(wkb, 4, wkb.length));
    return geometry == null ? null : new WKTWriter().write(geometry);
  }

  private static @Nullable Geometry read(byte @NotNull [] wkb) {
    try {
      return new WKBReader().read(wkb);
    }
    catch (ParseException | RuntimeException e) {
      return null;
    }
  }
}
