/*
 * Extends the key-column applier so that each foreign-key column also carries the column it
 * references in the referenced table. Applying writes the referenced names back to the key, in
 * item order. Extracting pairs those names with the extracted columns by position, against the
 * identity of the referenced table. Resolving then matches each item's referenced name against
 * that same table.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.schemaEditor.ElementIdentity;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.database.schemaEditor.model.state.DbReferenceModelState;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbForeignKeyColumnsModelApplier<E extends BasicModForeignKey, C extends DbForeignKeyColumnsModelApplier.FkColumn>
  extends DbKeyColumnsModelApplier<E, C> {

  @Override
  public C createItem(@Nullable C src) {
    // Unchecked cast: the created item is always an FkColumn, built from src, or empty when src is
    // null.
    return (C)new FkColumn(src);
  }

  @Override
  protected void applyItems(@NotNull ElementOwner owner, @NotNull E e, @NotNull List<C> items) {
    super.applyItems(owner, e, items);
    // The base class writes the local columns first; referenced names follow in the same order, so
    // item i pairs local column i with referenced column i.
    e.setRefColNames(ContainerUtil.map(items, t -> ColumnApplyHelper.getReferenceValue(t.refName, owner)));
  }

  @Override
  protected @NotNull List<C> extractColumns(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model,
                                            @NotNull ElementOwner owner,
                                            @NotNull E e) {
    List<C> res = super.extractColumns(model, owner, e);
    List<String> refColNames = e.getRefColumnNames();
    // Identity of the referenced table, resolved from the model's REF_TABLE_REF; it can be null.
    ElementIdentity<?> refTableId = getRefTableId(model);
    // Pairs only up to the shorter list, e.g. 3 columns and 2 referenced names give target ids to
    // the first two only.
    int count = Math.min(refColNames.size(), res.size());
    for (int i = 0; i < count; i++) {
      ColumnApplyHelper.identifyAndSetTargetId(owner, refTableId, refColNames.get(i), false, res.get(i).refName, model);
    }
    return res;
  }

  private @Nullable ElementIdentity<?> getRefTableId(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model) {
    return DbReferenceModelState.resolveReference(model.getController(), model.getIdentity(), BasicModForeignKey.REF_TABLE_REF);
  }

  @Override
  protected void resolveItems(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model,
                              @NotNull ElementOwner owner,
                              @NotNull E e,
                              List<C> items) {
    super.resolveItems(model, owner, e, items);
    ElementIdentity<?> refTableId = getRefTableId(model);
    for (C item : items) {
      // Each referenced name is resolved against the referenced table, not against the key's own
      // table.
      ColumnApplyHelper.resolve(owner, refTableId, ColumnApplyHelper.getReferenceValue(item.refName, owner), item.refName, model);
    }
  }

  public static class FkColumn extends KeyColumn {
    public @NlsSafe @NotNull ColumnNameState refName;

    public FkColumn(@Nullable FkColumn src) {
      super(src);
      // Built from the source's referenced name, or from null for a new item.
      refName = new ColumnNameState(src == null ? null : src.refName);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof FkColumn)) return false;
      // Two columns differ if only their referenced names differ.
      return super.equals(o) && refName.equals(((FkColumn)o).refName);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), refName);
    }
  }
}
