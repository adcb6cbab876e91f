/*
 * Shows translated query text in a dialog whose editor is set up with the current console's data
 * source and search path, so the text resolves against that console. The Run button runs the
 * editor's current contents in the same console and closes the dialog. When the dialog ends with
 * OK, SubmitMutations.submitChangesIfExists is called with the original event. Cancel closes the
 * dialog without running anything.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.psi.DbPsiFacade;
import com.intellij.database.run.actions.SubmitMutations;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.ui.EditorTextField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the translated query in a preview dialog and runs it in the current console.
 */
public class ToDatabaseScriptTranslationPreviewAction extends ToDatabaseScriptTranslationAction {
  /**
   * Returns null when the preview file has no document; otherwise builds run info from a fresh
   * script model of that file and the default execution option.
   */
  private static @Nullable JdbcConsoleProvider.Info getInfo(@NotNull PsiFile psiFile, @NotNull Editor editor) {
    var project = psiFile.getProject();
    var document = PsiDocumentManager.getInstance(project).getDocument(psiFile);
    if (document == null) {
      return null;
    }

    var model = SqlPsiFacade.getInstance(project).createScriptModel(psiFile);
    // The preview file serves as both of the first two arguments, and the cast requires the
    // preview area's editor to be an EditorEx.
    return new JdbcConsoleProvider.Info(psiFile, psiFile, (EditorEx)editor, model, DatabaseSettings.getDefaultExecOption(), null);
  }

  private static @NotNull EditorTextField createArea(
    @NotNull final AnActionEvent e,
    @NotNull final Project project,
    @NotNull final Language language,
    @NotNull final String text) {
    var console = JdbcConsole.findConsole(e);
    SearchPath searchPath = console == null ? null : console.getSearchPath();
    // The data source is found again by the console's unique id; without a console both the data
    // source and the search path stay null, and the area is created without them.
    var dataSource = console == null ? null : DbPsiFacade.getInstance(project).findDataSource(console.getDataSource().getUniqueId());
    return DatabaseDialogsHelper.createLanguageEditorArea(project, language, dataSource, searchPath, text, false);
  }

  @Override
  void handleTranslatedQueryText(
    final @NotNull AnActionEvent e,
    final @NotNull Project project,
    final @NotNull Language language,
    final @NotNull String text) {
    var area = createArea(e, project, language, text);
    var panel = new JPanel(new BorderLayout());
    panel.add(area,"Center");
    var builder = new DialogBuilder();
    builder.setCenterPanel(panel);
    builder.addOkAction().setText(DatabaseBundle.message("database.cli.integration.run.action"));
    // Because this operation replaces the default OK handling, the dialog closes only through the
    // explicit close below; each early return keeps it open with nothing run.
    builder.setOkOperation(() -> {
      var console = JdbcConsole.findConsole(e);
      if (console == null) {
        return;
      }

      var editor = area.getEditor();
      if (editor == null) {
        return;
      }

      var psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
      if (psiFile == null) {
        return;
      }

      var info = getInfo(psiFile, editor);
      if (info == null) {
        return;
      }

      JdbcConsoleProvider.doRunQueryInConsole(console, info);
      builder.getDialogWrapper().close(DialogWrapper.OK_EXIT_CODE);
    });
    builder.setOkActionEnabled(true);
    builder.addCancelAction();
    builder.setTitle(DatabaseBundle.message("dialog.title.js.script.preview"));

    // showAndGet is true only when the dialog closed with the OK exit code, which happens only
    // after the query was sent to the console.
    if (builder.showAndGet()) {
      SubmitMutations.submitChangesIfExists(e);
    }
  }
}
