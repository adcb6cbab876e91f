/*
 * Offers an action that opens a file, a selected fragment or a CSV-backed data grid's file as an
 * editable table. Both update and actionPerformed find the target the same way. In the context
 * toolbar they use the host editor; elsewhere they prefer an injected editor, and with no editor
 * file they fall back to the grid's CSV document. A selection spanning several SQL tokens opens a
 * fragment editor with the SQL dialect straight away. In every other case a format dialog with a
 * table preview comes first, and only a confirmed format opens either the whole-file CSV editor or
 * a fragment editor.
 */
package com.intellij.database.actions;

import com.intellij.codeInsight.actions.BaseCodeInsightAction;
import com.intellij.database.DataGridBundle;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.csv.CsvFileType;
import com.intellij.database.csv.CsvFormat;
import com.intellij.database.csv.CsvFormatResolver;
import com.intellij.database.csv.ui.CsvFormatsSelectionUI;
import com.intellij.database.csv.ui.FormatsListAndPreviewPanel;
import com.intellij.database.csv.ui.preview.CsvFormatPreview;
import com.intellij.database.csv.ui.preview.TableCsvFormatPreview;
import com.intellij.database.datagrid.CoreGrid;
import com.intellij.database.datagrid.CsvDocumentDataHookUp;
import com.intellij.database.datagrid.DataGrid;
import com.intellij.database.datagrid.DocumentDataHookUp;
import com.intellij.database.datagrid.GridUtil;
import com.intellij.database.dbimport.csv.CsvSource;
import com.intellij.database.editor.CsvTableFileEditorProvider;
import com.intellij.database.editor.FragmentTableFileEditorProvider;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PerformWithDocumentsCommitted;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlFile;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.JBUI;

import java.util.Objects;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EditAsTableAction extends DumbAwareAction implements PerformWithDocumentsCommitted {
  /**
   * Key under which the dialog builder stores the format dialog's size between invocations.
   */
  private static final String CSV_FORMAT_DIALOG_DIMENSION_SERVICE_KEY = "editAsTableFormatDialogDimension";

  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // update reads PSI, languages and file types, so it runs on a background thread rather than
    // the UI thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    String place = e.getPlace();
    // Outside the context toolbar the injected editor at the caret is preferred, so selection and
    // language refer to the injected fragment.
    Editor editor = "ContextToolbar".equals(place) ? e.getData(CommonDataKeys.EDITOR) : getEditor(e);
    var fileFromEditor = editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
    // With no file behind an editor, a data grid showing a CSV document can still supply the file;
    // this case also switches the text to the change-format wording below.
    var file = fileFromEditor == null ? getFileFromDataGrid(e) : fileFromEditor;
    Project project = e.getProject();
    // The template text is restored because an earlier update may have set the change-format text
    // on this presentation.
    if (project == null || file == null) {
      e.getPresentation().setText(getTemplatePresentation().getText());
      e.getPresentation().setEnabledAndVisible(false);
      return;
    }
    // fragment means the action will open an SQL fragment directly, with no dialog, which also
    // drops the ellipsis from the text.
    boolean available, fragment = false;
    if ("ContextToolbar".equals(place)) {
      available = FileTypeManager.getInstance().isFileOfType(file, CsvFileType.INSTANCE);
    }
    else if (EditorUtil.contextMenuInvokedOutsideOfSelection(e)) {
      available = false;
    }
    else {
      Language language = LanguageUtil.getLanguageForPsi(project, file);
      TextRange selection = getSelection(editor);
      boolean oneElemSelection = selection != null && isOneTokenSelection(editor, selection);
      boolean textual = false;
      fragment = selection != null && language instanceof SqlLanguageDialect;
      if (language != null && language.isKindOf(PlainTextLanguage.INSTANCE)) {
        textual = true;
      }
      // A selection lying inside one SQL token, such as a string literal, is treated as text to
      // parse as CSV rather than as an SQL fragment.
      if (fragment && oneElemSelection) {
        fragment = false;
        textual = true;
      }
      // In the editor popup menu the action shows only for SQL fragments or textual content; at
      // any other place it stays visible.
      available = fragment || textual || !"EditorPopup".equals(place);
    }

    // The ellipsis tells the user a dialog follows; it is omitted when a fragment opens directly.
    String text = fileFromEditor == null ? DataGridBundle.message("action.FileEditor.ChangeFormat.text") :
                  getTemplatePresentation().getText() + (fragment ? "" : "...");
    e.getPresentation().setText(text);
    // Once a project and file are found the action is enabled; only its visibility depends on
    // availability.
    e.getPresentation().setEnabled(true);
    e.getPresentation().setVisible(available);
  }

  public static int getPreviewCharacterCount() {
    return CsvSource.getPreviewCharacterCount();
  }

  /**
   * Only a grid whose hook-up is a CsvDocumentDataHookUp yields a file; any other grid, or no
   * grid, gives null.
   */
  private static @Nullable VirtualFile getFileFromDataGrid(AnActionEvent e) {
    DataGrid grid = GridUtil.getDataGrid(e.getDataContext());
    DocumentDataHookUp hookUp = grid == null ? null : GridUtil.getDocumentDataHookUp((CoreGrid)grid);
    return hookUp instanceof CsvDocumentDataHookUp ? FileDocumentManager.getInstance().getFile(hookUp.getDocument()) : null;
  }

  private static @Nullable Editor getEditor(AnActionEvent e) {
    Project project = e.getProject();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // chooseNotNull falls back to the host editor when there is no injected editor at the caret.
    return editor == null || project == null ? editor : ObjectUtils.chooseNotNull(BaseCodeInsightAction.getInjectedEditor(project, editor, false), editor);
  }

  /**
   * Tests whether the whole selection fits inside the single PSI element at its midpoint. For a
   * selection 10..20 it probes offset 15; if the element there spans 8..22 the result is true.
   */
  private static boolean isOneTokenSelection(@NotNull Editor e, @NotNull TextRange r) {
    if (e.getProject() == null) return false;
    PsiFile file = PsiDocumentManager.getInstance(e.getProject()).getPsiFile(e.getDocument());
    if (file == null) return false;
    PsiElement elem = file.findElementAt(r.getStartOffset() + r.getLength() / 2);
    if (elem == null) return false;
    return elem.getTextRange().contains(r);
  }


  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    String place = e.getPlace();
    Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) return;
    Editor editor = "ContextToolbar".equals(place) ? e.getData(CommonDataKeys.EDITOR) : getEditor(e);
    var fileFromEditor = editor == null ? null : FileDocumentManager.getInstance().getFile(editor.getDocument());
    var file = fileFromEditor == null ? getFileFromDataGrid(e) : fileFromEditor;
    // The document comes from the file rather than the editor, so the grid case also works;
    // without a document nothing happens.
    Document document = file == null ? null : FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return;
    TextRange selection = getSelection(editor);
    if (selection != null) {
      Language language = LanguageUtil.getLanguageForPsi(project, file);
      // Mirrors update: a multi-token SQL selection skips the format dialog and opens a fragment
      // editor with the dialect.
      if (language instanceof SqlLanguageDialect && !isOneTokenSelection(editor, selection)) {
        FragmentTableFileEditorProvider.openFragmentEditor(project, file, selection, (SqlLanguageDialect)language);
        return;
      }
    }
    CsvFormat format = showDataFormatEditorDialog(project, file, document, selection);
    if (format == null) return;
    // Opening is deferred until focus settles after the dialog closes.
    IdeFocusManager.getInstance(project).doWhenFocusSettlesDown(() -> {
      // The whole-file CSV editor is used only with no selection, a file with a persistent id, and
      // either a real file editor or the grid case. Otherwise a fragment editor covers the
      // selection or the full document from 0 to its length.
      if (selection == null && file instanceof VirtualFileWithId && (EditorUtil.isRealFileEditor(editor) || fileFromEditor == null)) {
        CsvTableFileEditorProvider.openEditor(project, file, format);
      }
      else {
        FragmentTableFileEditorProvider.openFragmentEditor(project, file, selection != null ? selection : TextRange.from(0, document.getTextLength()), format);
      }
    });
  }

  /**
   * Returns the editor selection in any mode. With an empty selection, only a Postgres SQL file
   * can supply a range: the element at the caret, when its element type prints as
   * "#SQL_RAW_INPUT".
   */
  private static @Nullable TextRange getSelection(@Nullable Editor editor) {
    if (editor == null) return null;
    TextRange res = EditorUtil.getSelectionInAnyMode(editor);
    if (res.isEmpty()) {
      if (editor.getProject() == null) return null;
      SqlFile file = ObjectUtils.tryCast(PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument()), SqlFile.class);
      if (file == null || !file.getSqlLanguage().getDbms().isPostgres()) return null;
      PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
      IElementType type = element == null ? null : element.getNode().getElementType();
      return type != null && type.toString().equals("#SQL_RAW_INPUT") ? element.getTextRange() : null;
    }
    else {
      return res;
    }
  }

  /**
   * Shows a modal dialog with a format list and a table preview of the selected text, or of a
   * length-limited prefix of the document. It returns the format selected when OK is pressed, and
   * null on cancel.
   */
  public static @Nullable CsvFormat showDataFormatEditorDialog(@NotNull Project project,
                                                               @NotNull VirtualFile file,
                                                               @NotNull Document document,
                                                               @Nullable TextRange selection) {
    // Owns the form and the preview; registering it with the dialog below disposes them when the
    // dialog closes.
    Disposable disposable = Disposer.newDisposable();
    String text = selection == null ? getLimitedText(document) : selection.subSequence(document.getCharsSequence()).toString();
    CsvFormatsSelectionUI formatsForm = CsvFormatsSelectionUI.createDatabaseSettingsBackedForm(disposable);
    // The initial format is resolved by passing the STATE, FILE and CONTENT getters in that order.
    CsvFormat format = CsvFormatResolver.getFormat(project,
                                                   file,
                                                   true,
                                                   null,
                                                   CsvFormatResolver.FormatGetter.STATE,
                                                   CsvFormatResolver.FormatGetter.FILE,
                                                   CsvFormatResolver.FormatGetter.CONTENT
    );

    formatsForm.select(format);
    // The preview is built from what the form actually selected after select; requireNonNull
    // throws if the form ends up with no selection.
    CsvFormat selectedFormat = formatsForm.getSelectedFormat();
    CsvFormatPreview preview =
      new TableCsvFormatPreview(project, Objects.requireNonNull(selectedFormat), text, disposable, null);
    JPanel panel = new FormatsListAndPreviewPanel(formatsForm, preview);
    // JBUI scales the preferred size for the screen; a size stored under the dimension key may
    // take its place.
    panel.setPreferredSize(JBUI.size(800, 600));

    // The title gets an extra fragment message when a selection is being edited.
    DialogBuilder dialog = new DialogBuilder(project).title(DatabaseBundle.message("dialog.title.format",
                                                                                   file.getName(),
                                                                                   selection != null
                                                                                   ? DatabaseBundle.message("dialog.title.format.fragment")
                                                                                   : ""))
      .centerPanel(panel)
      .dimensionKey(CSV_FORMAT_DIALOG_DIMENSION_SERVICE_KEY);
    dialog.addOkAction().setText(DatabaseBundle.message("dialog.ok.action.format"));
    dialog.addCancelAction();
    dialog.setHelpId("edit.as.table.format.configuration.dialog");
    Disposer.register(dialog, disposable);
    // The form is read again on OK, so the user's choice, not the initially resolved format, is
    // returned.
    return dialog.showAndGet() ? formatsForm.getSelectedFormat() : null;
  }

  private static @NotNull String getLimitedText(@NotNull Document document) {
    // Caps the preview text at the preview character count. With a limit of 1000, a 300-character
    // document yields all 300 characters and a 5000-character one yields the first 1000.
    return document.getText().substring(0, Math.min(document.getTextLength(), getPreviewCharacterCount()));
  }
}
