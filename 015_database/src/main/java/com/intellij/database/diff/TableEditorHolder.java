/*
 * Wraps a TableDiffEditor as a diff EditorHolder and forwards component, focus and disposal calls
 * to it. Its factory builds holders only for a TableDiffContent whose hookup is currently present,
 * which means the content is assigned through onAssigned. It reports all other content as not
 * showable.
 */
package com.intellij.database.diff;

import com.intellij.diff.DiffContext;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.tools.holders.EditorHolder;
import com.intellij.diff.tools.holders.EditorHolderFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.ObjectUtils;

import java.awt.event.FocusListener;
import java.util.Objects;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TableEditorHolder extends EditorHolder {
  @NotNull protected final TableDiffEditor myEditor;

  public TableEditorHolder(@NotNull TableDiffEditor editor) {
    myEditor = editor;
  }

  @NotNull
  public TableDiffEditor getEditor() {
    return myEditor;
  }

  /**
   * Disposing the holder also disposes the wrapped editor, so the holder owns the editor's
   * lifetime.
   */
  @Override
  public void dispose() {
    Disposer.dispose(myEditor);
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return myEditor.getComponent();
  }

  @Override
  public void installFocusListener(@NotNull FocusListener listener) {
    // No listener is installed when the editor has no preferred focused component.
    JComponent component = myEditor.getPreferredFocusedComponent();
    if (component != null) component.addFocusListener(listener);
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return myEditor.getPreferredFocusedComponent();
  }

  public static class TableEditorHolderFactory extends EditorHolderFactory<TableEditorHolder> {
    public static final TableEditorHolderFactory INSTANCE = new TableEditorHolderFactory();

    /**
     * Callers should check canShowContent first. Any other content type throws
     * IllegalArgumentException, and a TableDiffContent with a null hookup throws
     * NullPointerException from requireNonNull.
     */
    @Override
    @NotNull
    public TableEditorHolder create(@NotNull DiffContent content, @NotNull DiffContext context) {
      if (content instanceof TableDiffTool.TableDiffContent) {
        TableDiffTool.TableDiffContent tableDiffContent = (TableDiffTool.TableDiffContent)content;
        return new TableEditorHolder(new TableDiffEditor(context, Objects.requireNonNull(tableDiffContent.getHookUp())));
      }
      else {
        throw new IllegalArgumentException(content.toString());
      }
    }

    /**
     * Both this and wantShowContent accept exactly the contents create can build: a
     * TableDiffContent with a non-null hookup.
     */
    @Override
    public boolean canShowContent(@NotNull DiffContent content, @NotNull DiffContext context) {
      TableDiffTool.TableDiffContent tableContent = ObjectUtils.tryCast(content, TableDiffTool.TableDiffContent.class);
      return tableContent != null && tableContent.getHookUp() != null;
    }

    @Override
    public boolean wantShowContent(@NotNull DiffContent content, @NotNull DiffContext context) {
      TableDiffTool.TableDiffContent tableContent = ObjectUtils.tryCast(content, TableDiffTool.TableDiffContent.class);
      return tableContent != null && tableContent.getHookUp() != null;
    }
  }
}
