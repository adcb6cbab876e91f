package com.intellij.database.model.basic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/** A foreign key: columns of its table that refer to columns of another. */
public interface BasicForeignKey extends BasicNamedElement {
  @NotNull List<String> getColumnNames();

  @Nullable String getRefSchemaName();

  @NotNull String getRefTableName();

  @NotNull List<String> getRefColumnNames();

  /** The table the key refers to, found by its name in the schema the key names (its table's schema, when it names none), or null. */
  default @Nullable BasicTable getRefTable() {
    BasicElement table = getTable();
    BasicElement schema = table == null ? null : table.getParent();
    if (schema == null) return null;
    String refSchema = getRefSchemaName();
    if (refSchema != null && !refSchema.equals(schema.getName()) && schema.getParent() != null) {
      schema = schema.getParent().getChildren().find(s -> refSchema.equals(s.getName()));
      if (schema == null) return null;
    }
    return schema.getChildren().filter(BasicTable.class).find(t -> getRefTableName().equals(t.getName()));
  }

  /** The table the key refers to. */
  @Override
  default @NotNull com.intellij.util.containers.JBIterable<? extends BasicElement> getPredecessors() {
    return com.intellij.util.containers.JBIterable.of(getRefTable()).filter(java.util.Objects::nonNull);
  }

  /** The table the key is of. */
  default @Nullable BasicElement getTable() {
    return getParent();
  }
}
