/*
 * Translates the SQL statement under the caret with the translator registered for the file's SQL
 * dialect and passes the translated text to a subclass. Both update and actionPerformed resolve
 * the editor (preferring an injected one), its PSI file, the dialect and the outermost statement
 * at the caret. update shows the action only when a translator exists and the caret is inside a
 * statement. actionPerformed repeats these checks and also requires an error handler for the
 * dialect's DBMS. It then translates and hands the text, with the language of the event's PSI
 * file, to handleTranslatedQueryText; a TranslateException becomes an error hint instead.
 */
package com.intellij.database.actions;

import com.intellij.codeInsight.actions.BaseCodeInsightAction;
import com.intellij.codeInsight.hint.HintManager;
import com.intellij.database.dialects.DatabaseErrorHandler;
import com.intellij.database.script.translator.ToDatabaseScriptTranslator;
import com.intellij.database.script.translator.TranslateException;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilBase;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.sql.psi.SqlStatement;
import com.intellij.util.ObjectUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base action that translates the SQL statement at the caret and hands the translated text to subclasses.
 */
public abstract class ToDatabaseScriptTranslationAction extends AnAction {
  @Override
  public @NotNull ActionUpdateThread getActionUpdateThread() {
    // Presentation checks run on a background thread, so update must do only read-side lookups
    // like the PSI and extension queries below.
    return ActionUpdateThread.BGT;
  }

  /**
   * When the caret sits in an injected language fragment, getInjectedEditor yields the fragment's
   * editor and that one wins; otherwise chooseNotNull falls back to the host editor, and without a
   * project the host editor is returned unchanged.
   */
  private static @Nullable Editor getEditor(AnActionEvent e) {
    var editor = e.getData(CommonDataKeys.EDITOR);
    var project = e.getProject();
    if (editor != null && project != null) {
      return ObjectUtils.chooseNotNull(BaseCodeInsightAction.getInjectedEditor(project, editor, false), editor);
    }
    return editor;
  }

  /**
   * Returns null when no leaf exists at the caret offset or when no SqlStatement encloses it.
   */
  private static @Nullable PsiElement getQueryRootPsiElement(@NotNull Editor editor, @NotNull PsiFile psiFile) {
    int queryOffset = editor.getCaretModel().getOffset();
    PsiElement caretPsiElement = psiFile.findElementAt(queryOffset);
    if (caretPsiElement == null) {
      return null;
    }

    // Topmost rather than nearest, so a caret inside a nested statement still selects the whole
    // enclosing statement for translation.
    return PsiTreeUtil.getTopmostParentOfType(caretPsiElement, SqlStatement.class);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    var project = e.getProject();
    var editor = getEditor(e);
    PsiFile psiFile = project != null && editor != null ? PsiUtilBase.getPsiFileInEditor(editor, project) : null;
    // Only files whose language is itself a SqlLanguageDialect qualify; any other language leaves
    // the dialect null, which hides the action.
    SqlLanguageDialect sqlLanguageDialect = psiFile == null || !(psiFile.getLanguage() instanceof SqlLanguageDialect) ? null : (SqlLanguageDialect)psiFile.getLanguage();
    boolean isSupported = sqlLanguageDialect != null && ToDatabaseScriptTranslator.Companion.getEP().forLanguage(sqlLanguageDialect) != null;
    boolean isSqlStatement = editor != null && psiFile != null && getQueryRootPsiElement(editor, psiFile) != null;
    // Both conditions are needed: a supported dialect with the caret outside any statement, or a
    // statement in an unsupported dialect, both hide the action.
    e.getPresentation().setEnabledAndVisible(isSupported && isSqlStatement);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    var project = e.getProject();
    if (project == null) {
      return;
    }

    var editor = getEditor(e);
    if (editor == null) {
      return;
    }

    // Stops when the editor's component is not on screen, but unit tests run without a visible
    // component, so the check is skipped in test mode.
    if (!ApplicationManager.getApplication().isUnitTestMode() && !editor.getContentComponent().isShowing()) {
      return;
    }

    var psiFile = PsiUtilBase.getPsiFileInEditor(editor, project);
    if (psiFile == null) {
      return;
    }

    var language = psiFile.getLanguage();
    SqlLanguageDialect sqlLanguageDialect = (language instanceof SqlLanguageDialect) ? (SqlLanguageDialect) language : null;
    if (sqlLanguageDialect == null) {
      return;
    }

    var translator = ToDatabaseScriptTranslator.Companion.getEP().forLanguage(sqlLanguageDialect);
    if (translator == null) {
      return;
    }

    // Without an error handler for the dialect's DBMS the action does nothing.
    var errorHandler = DatabaseErrorHandler.EP.forDbms(sqlLanguageDialect.getDbms());
    if (errorHandler == null) {
      return;
    }

    var psiRootElement = getQueryRootPsiElement(editor, psiFile);
    if (psiRootElement == null) {
      return;
    }

    try {
      var translatedText = translator.translate(psiRootElement);
      // The target language comes from the event's PSI file rather than from psiFile, so with an
      // injected editor it can differ from the dialect used for translation.
      var globalPsiFile = e.getData(CommonDataKeys.PSI_FILE);
      if (globalPsiFile == null) {
        return;
      }

      var translatedLanguage = globalPsiFile.getLanguage();

      handleTranslatedQueryText(e, project, translatedLanguage, translatedText);
    } catch (TranslateException exception) {
      // The hint is posted with invokeLater so it is shown later on the UI thread, anchored to the
      // same editor, using the exception's message as text.
      ApplicationManager.getApplication().invokeLater(() -> HintManager.getInstance().showErrorHint(editor, exception.getMessage()));
    }
  }

  /**
   * Package-private, so only subclasses in this package can implement it; text is the translator's
   * output and language is the context file's language.
   */
  abstract void handleTranslatedQueryText(@NotNull final AnActionEvent e,
                                          @NotNull final Project project,
                                          @NotNull final Language language,
                                          @NotNull final String text);
}
