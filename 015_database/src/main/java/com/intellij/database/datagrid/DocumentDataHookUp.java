// Stand-in for the data grid platform: a hook-up over the text of a document (all of it or a part), whose rows are read from
// the text and whose edits (a cell, an added or a deleted row) are written back into the document at once, then read again.
package com.intellij.database.datagrid;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class DocumentDataHookUp extends GridDataHookUpBase {
  private final Document myDocument;
  private TextRange myRange;
  private final GridLoader myLoader;
  private final GridMutator.RowsMutator<GridRow, GridColumn> myMutator = new DocumentMutator();

  protected DocumentDataHookUp(@NotNull Project project, @NotNull Document document, @Nullable TextRange range) {
    super(project, new DataGridListModel());
    myDocument = document;
    myRange = range;
    myLoader = loadingAll(this::read);
  }

  public @NotNull Document getDocument() {
    return myDocument;
  }

  /** The text the grid shows: the document's part, or all of it. */
  protected @NotNull String getText() {
    return myRange == null ? myDocument.getText() : myRange.substring(myDocument.getText());
  }

  /** Reads the rows of the text into the model. */
  protected abstract void read();

  /** The text of the rows under the columns, as the document holds them. */
  protected abstract @NotNull String toText(@NotNull List<GridColumn> columns, @NotNull List<Object[]> rows);

  /** A document that can't be changed, or one of a file that can't be written. */
  @Override
  public boolean isReadOnly() {
    VirtualFile file = FileDocumentManager.getInstance().getFile(myDocument);
    return !myDocument.isWritable() || file != null && file.isInLocalFileSystem() && !file.isWritable();
  }

  @Override
  public @NotNull GridLoader getLoader() {
    return myLoader;
  }

  @Override
  public @NotNull GridMutator<GridRow, GridColumn> getMutator() {
    return myMutator;
  }

  /** Writes the model's rows, changed by the change, into the document's part and reads them again. */
  private void write(@NotNull GridRequestSource source, @NotNull Consumer<List<Object[]>> change) {
    List<Object[]> rows = new ArrayList<>();
    for (GridRow row : myModel.getRows()) {
      Object[] values = new Object[myModel.getColumnCount()];
      for (int i = 0; i < values.length; i++) values[i] = row.getValue(i);
      rows.add(values);
    }
    change.accept(rows);
    String text = toText(myModel.getColumns(), rows);
    int start = myRange == null ? 0 : myRange.getStartOffset();
    int end = myRange == null ? myDocument.getTextLength() : myRange.getEndOffset();
    WriteCommandAction.runWriteCommandAction(getProject(), () -> myDocument.replaceString(start, end, text));
    if (myRange != null) myRange = TextRange.from(start, text.length());
    myLoader.reloadCurrentPage(source);
  }

  private final class DocumentMutator implements GridMutator.RowsMutator<GridRow, GridColumn> {
    @Override
    public void mutate(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns,
                       @Nullable Object value, boolean allowImmediateUpdate) {
      write(source, all -> {
        for (ModelIndex<GridRow> row : rows.asIterable()) {
          for (ModelIndex<GridColumn> column : columns.asIterable()) all.get(row.asInteger())[column.asInteger()] = value;
        }
      });
    }

    @Override
    public boolean hasPendingChanges() {
      return false;
    }

    @Override
    public boolean isUpdateImmediately() {
      return true;
    }

    @Override
    public void submit(@NotNull GridRequestSource source) {
      notifyRequestFinished(source, true);
    }

    @Override
    public void revert(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows, @NotNull ModelIndexSet<GridColumn> columns) {
    }

    @Override
    public void deleteRows(@NotNull GridRequestSource source, @NotNull ModelIndexSet<GridRow> rows) {
      List<Integer> deleted = Arrays.stream(rows.asArray()).boxed().toList();
      write(source, all -> {
        for (int i = all.size() - 1; i >= 0; i--) if (deleted.contains(i)) all.remove(i);
      });
    }

    @Override
    public void insertRows(@NotNull GridRequestSource source, int amount) {
      write(source, all -> {
        for (int i = 0; i < amount; i++) all.add(new Object[myModel.getColumnCount()]);
      });
    }
  }
}
