package com.intellij.database.model;

import com.intellij.database.dataSource.DataSourceSchemaMapping;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicNamespace;
import com.intellij.database.util.ObjectPath;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Snapshots of well-known namespaces (system catalogs) that may stand in for introspecting them: a namespace mapped to a snapshot
 * is read from it. Snapshots are registered by the paths of the namespaces they describe.
 */
public final class DataSourceSnapshotManager {
  /** Whether namespaces are never substituted automatically. */
  public static final boolean IGNORE_AUTO_MINI_CAT = Boolean.getBoolean("database.ignore.auto.minicat");

  private static final DataSourceSnapshotManager INSTANCE = new DataSourceSnapshotManager();

  private final Map<String, ObjectPath> mySnapshots = new ConcurrentHashMap<>();

  public static @NotNull DataSourceSnapshotManager getInstance() {
    return INSTANCE;
  }

  /** The path of the snapshot that can stand in for the namespace, or null. */
  public @Nullable ObjectPath getBasePath(@NotNull BasicElement namespace, boolean strict) {
    return mySnapshots.get(namespace.getName());
  }

  public boolean canSubstitute(@NotNull BasicNamespace namespace, boolean explicit, boolean strict) {
    return getBasePath(namespace, strict) != null;
  }

  /** The snapshot the mapping substitutes for the namespace, or null. */
  public @Nullable ObjectPath map(@NotNull BasicNamespace namespace, @NotNull DataSourceSchemaMapping mapping, boolean strict) {
    return mapping.isUseMiniCat() || !strict ? getBasePath(namespace, strict) : null;
  }
}
