package com.intellij.database.dataSource;

import com.intellij.database.util.TreePattern;
import com.intellij.icons.AllIcons;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.Objects;
import java.util.UUID;

/**
 * A DDL mapping: the objects of a data source's scope kept as DDL files in a DDL data source. Dumping the data source writes
 * the files; the mapping names both data sources by their ids.
 */
public final class DdlMapping {
  private final String myUniqueId;
  private @NotNull String myName = "";
  private @Nullable String myDataSourceId;
  private @Nullable String myDdlDataSourceId;
  private @Nullable TreePattern myScope;

  /** A new mapping (a null id: a new unique one). */
  public DdlMapping(@Nullable String uniqueId) {
    myUniqueId = uniqueId == null ? UUID.randomUUID().toString() : uniqueId;
  }

  public @NotNull String getUniqueId() {
    return myUniqueId;
  }

  public @NotNull String getName() {
    return myName;
  }

  public void setName(@Nullable String name) {
    myName = name == null ? "" : name;
  }

  public @Nullable String getDataSourceId() {
    return myDataSourceId;
  }

  public void setDataSourceId(@Nullable String id) {
    myDataSourceId = id;
  }

  public boolean isDataSourceId(@Nullable String id) {
    return id != null && id.equals(myDataSourceId);
  }

  public @Nullable String getDdlDataSourceId() {
    return myDdlDataSourceId;
  }

  public void setDdlDataSourceId(@Nullable String id) {
    myDdlDataSourceId = id;
  }

  public boolean isDdlDataSourceId(@Nullable String id) {
    return id != null && id.equals(myDdlDataSourceId);
  }

  /** The objects the mapping dumps; null: none chosen yet. */
  public @Nullable TreePattern getScope() {
    return myScope;
  }

  public void setScope(@Nullable TreePattern scope) {
    myScope = scope;
  }

  /** A mapping keeps no comment (its page has no comment field), unlike data sources and drivers. */
  public @Nullable String getComment() {
    return null;
  }

  public @NotNull Icon getIcon() {
    return AllIcons.Nodes.DataTables;
  }

  /** A copy: with the given name (null: the same), keeping the id or with a new one. */
  public @NotNull DdlMapping copy(@Nullable String name, boolean keepId) {
    DdlMapping copy = new DdlMapping(keepId ? myUniqueId : null);
    copy.myName = name == null ? myName : name;
    copy.myDataSourceId = myDataSourceId;
    copy.myDdlDataSourceId = myDdlDataSourceId;
    copy.myScope = myScope;
    return copy;
  }

  public boolean equalConfiguration(@NotNull DdlMapping o) {
    return myName.equals(o.myName) && Objects.equals(myDataSourceId, o.myDataSourceId) &&
           Objects.equals(myDdlDataSourceId, o.myDdlDataSourceId) && Objects.equals(myScope, o.myScope);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DdlMapping m && myUniqueId.equals(m.myUniqueId);
  }

  @Override
  public int hashCode() {
    return myUniqueId.hashCode();
  }

  @Override
  public String toString() {
    return myName;
  }
}
