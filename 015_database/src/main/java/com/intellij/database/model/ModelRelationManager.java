package com.intellij.database.model;

import com.intellij.database.util.DasUtil;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** Relations between tables beyond the model's own foreign keys: the ones that providers derive. */
public final class ModelRelationManager {
  public static final ExtensionPointName<ModelRelationProvider> EP_NAME = ExtensionPointName.create("com.intellij.database.modelRelationProvider");

  private ModelRelationManager() {
  }

  /** The table's foreign keys: the model's own, then the ones each registered provider derives. */
  public static @NotNull JBIterable<DasForeignKey> getForeignKeys(@Nullable Project project, @NotNull DasTable table) {
    return JBIterable.<DasForeignKey>from(DasUtil.getForeignKeys(table))
      .append(JBIterable.from(EP_NAME.getExtensionList()).flatten(p -> p.getForeignKeys(project, table, null)));
  }

  /** The foreign keys of the tables beside the table (its schema's) that refer to it, the derived ones included. */
  public static @NotNull JBIterable<DasForeignKey> getExportedKeys(@Nullable Project project, @NotNull DasTable table) {
    DasObject parent = table.getDasParent();
    JBIterable<DasTable> tables = parent == null ? JBIterable.of(table) : parent.getDasChildren(null).filter(DasTable.class);
    return tables.flatten(t -> JBIterable.<DasForeignKey>from(DasUtil.getForeignKeys(t)).filter(fk -> table.equals(fk.getRefTable()))
      .append(JBIterable.from(EP_NAME.getExtensionList()).flatten(p -> p.getForeignKeys(project, t, table))));
  }

  /** Derives relations from a table, to the given target table or to any table when it is null. */
  public interface ModelRelationProvider {
    String getId();

    @NotNull JBIterable<DasForeignKey> getForeignKeys(@Nullable Project project, @NotNull DasTable table, @Nullable DasTable target);
  }

  /** A derived foreign key from one table to another; it is no object of the model. */
  public abstract static class ExtraRelation implements DasForeignKey {
    private final DasTable myTable;
    private final DasTable myRefTable;

    protected ExtraRelation(@NotNull DasTable table, @NotNull DasTable refTable) {
      myTable = table;
      myRefTable = refTable;
    }

    /** The id of the provider that derived the relation. */
    public abstract String getProviderId();

    @Override
    public abstract @NotNull MultiRef<? extends DasTypedObject> getColumnsRef();

    @Override
    public abstract @NotNull MultiRef<? extends DasTypedObject> getRefColumns();

    @Override
    public @NotNull DasTable getTable() {
      return myTable;
    }

    @Override
    public @NotNull DasTable getRefTable() {
      return myRefTable;
    }

    @Override
    public @NotNull List<String> getColumnNames() {
      return getColumnsRef().resolveObjects().map(DasObject::getName).toList();
    }

    @Override
    public @NotNull List<String> getRefColumnNames() {
      return getRefColumns().resolveObjects().map(DasObject::getName).toList();
    }

    @Override
    public @NotNull String getName() {
      return "";
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.FOREIGN_KEY;
    }

    @Override
    public @Nullable String getComment() {
      return null;
    }

    @Override
    public @Nullable DasObject getDasParent() {
      return myTable;
    }

    @Override
    public @NotNull JBIterable<? extends DasObject> getDasChildren(@Nullable ObjectKind kind) {
      return JBIterable.empty();
    }
  }
}
