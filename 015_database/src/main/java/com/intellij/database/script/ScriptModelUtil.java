// Stand-in for the SQL language plugin: the part of a script an editor's selection or caret stands for.
package com.intellij.database.script;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.sql.psi.SqlPsiFacade;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptModelUtil {
  private ScriptModelUtil() {
  }

  /** The selection of the editor, or its caret position. */
  public static @NotNull TextRange getSelectionForConsole(@Nullable Editor editor, @Nullable Object execOption) {
    if (editor == null) return new ScriptModel.PositionRange(0);
    SelectionModel selection = editor.getSelectionModel();
    if (selection.hasSelection()) return new TextRange(selection.getSelectionStart(), selection.getSelectionEnd());
    return new ScriptModel.PositionRange(editor.getCaretModel().getOffset());
  }

  public static @NotNull ScriptModel<?> adjustModelForSelection(@NotNull ScriptModel<?> model, @NotNull Document document,
                                                                @Nullable TextRange selection, @Nullable Object execOption) {
    return model.subModel(adjustSelectionRange(model, document, selection, execOption));
  }

  public static @Nullable TextRange adjustSelectionRange(@NotNull ScriptModel<?> model, @NotNull Document document,
                                                         @Nullable TextRange selection, @Nullable Object execOption) {
    if (selection == null) return null;
    int length = document.getTextLength();
    int start = Math.min(selection.getStartOffset(), length);
    int end = Math.min(selection.getEndOffset(), length);
    return selection instanceof ScriptModel.PositionRange ? new ScriptModel.PositionRange(start) : new TextRange(start, end);
  }

  /** The range of the statements the selection touches, or of the statement at the caret. */
  public static @NotNull TextRange getSelectedStatementsRange(@NotNull Object console, @NotNull Editor editor, @Nullable Object execOption) {
    TextRange selection = getSelectionForConsole(editor, execOption);
    if (!(selection instanceof ScriptModel.PositionRange)) return selection;
    PsiFile file = editor.getProject() == null ? null : PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
    if (file == null) return TextRange.EMPTY_RANGE;
    ScriptModel<?> model = SqlPsiFacade.getInstance(file.getProject()).createScriptModel(file).subModel(selection);
    TextRange result = null;
    for (ScriptModel.StatementIt<?> it : model.statements()) {
      result = result == null ? it.range() : result.union(it.range());
    }
    return result == null ? TextRange.EMPTY_RANGE : result;
  }
}
