package com.intellij.database.dataSource;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.util.ObjectPath;
import com.intellij.database.util.TreePattern;
import com.intellij.database.util.TreePatternUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a data source gets the namespaces of its scope: introspected, or read from a snapshot that stands in for them (a "mini
 * catalog") when the mapping allows it. The mapping keeps, for each pattern, how its namespaces are got and from where.
 */
public final class DataSourceSchemaMapping {
  private boolean myUseMiniCat;
  private final Map<String, Map.Entry<String, ObjectPath>> myEntries = new LinkedHashMap<>();
  /** The scope the mapping was made for (the namespaces checked with it), or null when it keeps the data source's. */
  private @Nullable TreePattern myIntrospectionScope;

  public @Nullable TreePattern getIntrospectionScope() {
    return myIntrospectionScope;
  }

  public void setIntrospectionScope(@Nullable TreePattern scope) {
    myIntrospectionScope = scope;
  }

  public boolean isUseMiniCat() {
    return myUseMiniCat;
  }

  public void setUseMiniCat(boolean useMiniCat) {
    myUseMiniCat = useMiniCat;
  }

  /** Maps the namespaces of the pattern: got the way of the type, from the path. */
  public void put(@NotNull TreePattern pattern, @NotNull String type, @NotNull ObjectPath path) {
    myEntries.put(pattern.getText(), Map.entry(type, path));
  }

  public @Nullable ObjectPath get(@NotNull TreePattern pattern) {
    Map.Entry<String, ObjectPath> e = myEntries.get(pattern.getText());
    return e == null ? null : e.getValue();
  }

  /** Drops the mapping of the pattern. */
  public void prune(@NotNull TreePattern pattern) {
    myEntries.remove(pattern.getText());
  }

  /** Makes this mapping the same as the other. */
  public void assign(@NotNull DataSourceSchemaMapping other) {
    if (other == this) return;
    myUseMiniCat = other.myUseMiniCat;
    myIntrospectionScope = other.myIntrospectionScope;
    myEntries.clear();
    myEntries.putAll(other.myEntries);
  }

  public @NotNull DataSourceSchemaMapping copy() {
    DataSourceSchemaMapping copy = new DataSourceSchemaMapping();
    copy.assign(this);
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DataSourceSchemaMapping m && myUseMiniCat == m.myUseMiniCat && myEntries.equals(m.myEntries) &&
           java.util.Objects.equals(myIntrospectionScope, m.myIntrospectionScope);
  }

  @Override
  public int hashCode() {
    return myEntries.hashCode() * 31 + (myUseMiniCat ? 1 : 0);
  }

  /** Whether the scope selects the namespace (objects that are not namespaces are always selected). */
  public static boolean matches(@Nullable TreePattern scope, @Nullable DasObject object) {
    if (object == null) return false;
    if (!ObjectKind.getDatabaseKinds().contains(object.getKind())) return true;
    return scope != null && TreePatternUtils.matches(scope, object);
  }

  /** Whether the object is in this mapping's introspection scope; a mapping with none (or an empty one) introspects all, as a data source does. */
  public boolean isIntrospected(@Nullable DasObject object) {
    return myIntrospectionScope == null || myIntrospectionScope.root == null ? object != null : isIntrospected(myIntrospectionScope, object);
  }

  /** Whether the scope makes the namespace introspected. */
  public static boolean isIntrospected(@Nullable TreePattern scope, @Nullable DasObject object) {
    return matches(scope, object);
  }

  /** The pattern of the one namespace of the path. */
  public static @NotNull TreePattern asPattern(@Nullable ObjectPath path) {
    return TreePatternUtils.create(path);
  }
}
