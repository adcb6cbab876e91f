// Stand-in for the data grid platform: the base of a grid's sorting model: its ordering (the columns and directions), the one
// applied, whether sorting is on, the history of texts applied and the listeners told of changes.
package com.intellij.database.datagrid;

import com.intellij.database.settings.DataGridSettings;
import com.intellij.util.EventDispatcher;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.function.Supplier;

public abstract class AbstractGridSortingModel<Row, Column> implements GridSortingModel<Row, Column> {
  /** Told when the ordering changes and when it is applied. */
  public interface Listener extends EventListener {
    default void orderingChanged() {}

    default void orderingApplied() {}
  }

  /** The grid settings the model follows. */
  private final Supplier<? extends DataGridSettings> mySettings;
  private final EventDispatcher<Listener> myEventDispatcher = EventDispatcher.create(Listener.class);
  private final List<String> myHistory = new ArrayList<>();
  protected List<RowSortOrder<ModelIndex<Column>>> myOrdering = new ArrayList<>();
  private List<RowSortOrder<ModelIndex<Column>>> myAppliedOrdering = new ArrayList<>();
  private boolean mySortingEnabled = true;

  protected AbstractGridSortingModel(@NotNull Supplier<? extends DataGridSettings> settings) {
    mySettings = settings;
  }

  protected @NotNull EventDispatcher<Listener> getEventDispatcher() {
    return myEventDispatcher;
  }

  @Override public boolean isSortingEnabled() { return mySortingEnabled; }
  @Override public void setSortingEnabled(boolean enabled) { mySortingEnabled = enabled; }
  @Override public @NotNull List<RowSortOrder<ModelIndex<Column>>> getOrdering() { return myOrdering; }
  @Override public @NotNull List<String> getHistory() { return myHistory; }

  /** Whether a column can be added to the ordering (sorting by several columns, one after another). */
  public boolean supportsAdditiveSorting() {
    return false;
  }

  @Override
  public void setOrdering(@NotNull List<RowSortOrder<ModelIndex<Column>>> ordering) {
    myOrdering = new ArrayList<>(ordering);
    myEventDispatcher.getMulticaster().orderingChanged();
  }

  protected void setAppliedOrdering(@NotNull List<RowSortOrder<ModelIndex<Column>>> ordering) {
    myAppliedOrdering = new ArrayList<>(ordering);
  }

  /** The current ordering becomes the applied one; the listeners are told. */
  public void apply() {
    setAppliedOrdering(myOrdering);
    myEventDispatcher.getMulticaster().orderingApplied();
  }

  /** The text goes first in the history (once). */
  protected void addToHistory(@NotNull String text) {
    myHistory.remove(text);
    if (!text.isEmpty()) myHistory.add(0, text);
  }

  @Override
  public void setHistory(@NotNull List<String> history) {
    myHistory.clear();
    myHistory.addAll(history);
  }
}
