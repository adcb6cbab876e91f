/*
 * Registers a frame diff tool that shows table data diffs through TableDiffViewer, and defines the
 * content those diffs compare. TableDiffContent does not hold grid data directly. It holds a
 * reference-counted producer of a GridDataHookUp, which is acquired while the content is assigned
 * and disposed when the last assignment ends. The producer gets a fresh Disposable on each first
 * acquire, and that Disposable is disposed on the matching final release.
 */
package com.intellij.database.diff;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.datagrid.GridColumn;
import com.intellij.database.datagrid.GridDataHookUp;
import com.intellij.database.datagrid.GridDataHookUpManager;
import com.intellij.database.datagrid.GridRow;
import com.intellij.diff.DiffContext;
import com.intellij.diff.FrameDiffTool;
import com.intellij.diff.contents.DiffContentBase;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TableDiffTool implements FrameDiffTool {
  @Override
  @NotNull
  public String getName() {
    String titleText = DatabaseBundle.message("data.diff.viewer");

    return titleText;
  }

  /**
   * Delegates the decision to TableDiffViewer, so the tool and the viewer apply the same check.
   */
  @Override
  public boolean canShow(@NotNull DiffContext context, @NotNull DiffRequest request) {
    return TableDiffViewer.canShowRequest(context, request);
  }

  @Override
  @NotNull
  public FrameDiffTool.DiffViewer createComponent(@NotNull DiffContext context, @NotNull DiffRequest request) {
    return new TableDiffViewer(context, request);
  }

  public static class TableDiffContent extends DiffContentBase {
    private final MyCountedRef myRef;

    /**
     * The hookup comes from the project's GridDataHookUpManager for the given handle, using the
     * Disposable that MyCountedRef passes in.
     */
    public TableDiffContent(@NotNull GridDataHookUpManager.HookUpHandle handle, @NotNull Project project) {
      this(d -> {
        GridDataHookUpManager manager = GridDataHookUpManager.getInstance(project);
        return manager.acquire(handle, d);
      });
    }

    public TableDiffContent(@NotNull Function<Disposable, GridDataHookUp<GridRow, GridColumn>> producer) {
      myRef = new MyCountedRef(producer);
    }

    /**
     * Null before the content is first assigned, and again after the last assignment ends.
     */
    @Nullable
    public GridDataHookUp<GridRow, GridColumn> getHookUp() {
      return myRef.getLocked();
    }

    @Nullable
    @Override
    public FileType getContentType() {
      return null;
    }

    /**
     * Each assignment must pair with one unassignment. Example: assigning twice and unassigning
     * once keeps the hookup; the second unassignment disposes it.
     */
    @Override
    public void onAssigned(boolean isAssigned) {
      if (isAssigned) {
        myRef.acquire();
      }
      else {
        myRef.release();
      }
    }

    private static class MyCountedRef {
      private final Function<Disposable, GridDataHookUp<GridRow, GridColumn>> myProducer;
      private int myCounter;
      private GridDataHookUp<GridRow, GridColumn> myLocked;
      private Disposable myDisposable;

      MyCountedRef(@NotNull Function<Disposable, GridDataHookUp<GridRow, GridColumn>> producer) {
        myCounter = 0;
        myProducer = producer;
      }

      public void acquire() {
        // Only the first acquirer creates the Disposable and the hookup; later acquirers share
        // them and only raise the count.
        if (myCounter == 0) {
          myDisposable = Disposer.newDisposable();
          myLocked = myProducer.fun(myDisposable);
        }
        myCounter++;
      }

      public void release() {
        myCounter--;
        if (myCounter == 0) {
          // Disposes the Disposable the producer was given and clears both fields, so getLocked
          // returns null until the next first acquire.
          Disposer.dispose(myDisposable);
          myDisposable = null;
          myLocked = null;
        }
      }

      @Nullable
      public GridDataHookUp<GridRow, GridColumn> getLocked() {
        return myLocked;
      }
    }
  }
}
