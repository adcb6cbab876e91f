/*
 * Extends the key-column applier with a sort order for each index column. Applying records the
 * names of descending columns in the index's set of reverse column names. Extracting marks a
 * column as descending when its actual name is in that set. Names of columns with no target id get
 * a marker character in front, and sanitizeColName strips it again.
 */
package com.intellij.database.schemaEditor.model.applier;

import com.intellij.database.model.DasIndex;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.schemaEditor.ElementOwner;
import com.intellij.database.schemaEditor.model.DbEditorModel;
import com.intellij.database.schemaEditor.model.state.DbCollectionModelState;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbIndexColumnsModelApplier<E extends BasicModIndex, C extends DbIndexColumnsModelApplier.IndexColumn>
  extends DbKeyColumnsModelApplier<E, C> {
  /**
   * Put in front of a column name when that column has no target id.
   */
  private static final char MISSING_COLUMN_MARKER = '\033';

  @Override
  public C createItem(@Nullable C src) {
    return (C)new IndexColumn(src);
  }

  @Override
  protected void applyItems(@NotNull ElementOwner owner, @NotNull E e, @NotNull List<C> items) {
    super.applyItems(owner, e, items);
    // map2SetNotNull drops the nulls, so only DESCENDING columns land in the set, and duplicate
    // names collapse.
    e.setReverseColNames(ContainerUtil.map2SetNotNull(items, t -> t.sorting == DasIndex.Sorting.DESCENDING ? getColName(owner, t) : null));
  }

  @Override
  protected @NotNull String getColName(@NotNull ElementOwner owner, C c) {
    String res = super.getColName(owner, c);
    // For example, a column "id" with no target id is written as the marker followed by "id".
    return c.name.getTargetId() == null ? MISSING_COLUMN_MARKER + res : res;
  }

  @Override
  protected @NotNull List<C> extractColumns(@NotNull DbEditorModel<E, DbCollectionModelState<C>> model,
                                            @NotNull ElementOwner owner,
                                            @NotNull E e) {
    List<C> res = super.extractColumns(model, owner, e);
    Set<String> rev = e.getReverseColNames();
    for (C col : res) {
      // Any column whose name is not in the set gets NONE, so an ascending column reads back as
      // NONE.
      col.sorting = rev.contains(col.name.getActualName()) ? DasIndex.Sorting.DESCENDING : DasIndex.Sorting.NONE;
    }
    return res;
  }

  @Override
  protected String sanitizeColName(String name) {
    // Removes the marker added by getColName, along with any repeats of it at the start.
    return StringUtil.trimLeading(name, MISSING_COLUMN_MARKER);
  }

  public static class IndexColumn extends KeyColumn {
    public @NotNull DasIndex.Sorting sorting;

    public IndexColumn(@Nullable IndexColumn src) {
      super(src);
      // A new column starts unsorted; a copy takes the source's order.
      sorting = src == null ? DasIndex.Sorting.NONE : src.sorting;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof IndexColumn)) return false;
      return super.equals(o) && sorting == ((IndexColumn)o).sorting;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), sorting);
    }
  }
}
