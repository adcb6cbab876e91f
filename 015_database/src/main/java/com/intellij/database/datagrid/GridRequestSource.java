// Stand-in for the data grid platform: where a request of a grid comes from (its place) and what became of it.
package com.intellij.database.datagrid;

import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GridRequestSource {
  /** The place a request is made from (a grid, an editor...). */
  public interface RequestPlace {
    /** Whether a table's request adds the rows' ids (e.g. ctid, ROWID) to the columns it selects. */
    enum RowIdPolicy { DEFAULT, EXCLUDE }

    default @NotNull RowIdPolicy rowIdPolicy() {
      return RowIdPolicy.DEFAULT;
    }
  }

  public final RequestPlace place;
  private final ActionCallback myActionCallback = new ActionCallback();

  public GridRequestSource(@Nullable RequestPlace place) {
    this.place = place;
  }

  public @Nullable RequestPlace getPlace() {
    return place;
  }

  public @NotNull ActionCallback getActionCallback() {
    return myActionCallback;
  }

  public void requestComplete(boolean success) {
    if (success) myActionCallback.setDone();
    else myActionCallback.setRejected();
  }
}
