/*
 * Abstract base for editor actions that run SQL from a JDBC console on the query at the caret or
 * on selected PSI elements. update() decides visibility and enablement from the editor, file and
 * console in the event, through hooks that subclasses may override: isApplicable, isEnabled and
 * isConsoleRequired. actionPerformed() commits and saves documents first, then builds a
 * JdbcConsoleProvider.Info. It tries the caret element first and the selected elements second.
 * chooseStatements then narrows the script to concrete statements, which are handed to the
 * abstract invokeImpl of the subclass.
 */
package com.intellij.database.actions;

import com.intellij.database.DatabaseBundle;
import com.intellij.database.console.JdbcConsole;
import com.intellij.database.console.JdbcConsoleProvider;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.database.util.DbeTierUtil;
import com.intellij.database.vfs.DbVFSUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Toggleable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SyntaxTraverser;
import com.intellij.sql.psi.SqlPsiFacade;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.JBIterable;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class QueryActionBase extends PerformActionBase implements Toggleable {
  @Override
  public void update(@NotNull AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    FileEditor fileEditor = e.getData(PlatformCoreDataKeys.FILE_EDITOR);
    JdbcConsole console = getConsole(e);

    PsiElement[] psiElements = e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY);

    // Applicable only when the event holds a real file editor, or a text FileEditor without an
    // Editor. A console is also needed unless the subclass says otherwise, and editor tab popups
    // are excluded.
    boolean apply = isEditorOrStructurePopup(editor, fileEditor) &&
                    (!isConsoleRequired() || console != null) &&
                    isApplicable(console, editor, file) &&
                    !"EditorTabPopup".equals(e.getPlace()); // don't show for editor tabs popups
    // Beyond applicability, enabling needs an Editor or at least one selected PSI element, because
    // actionPerformed can only build an Info from one of those two sources.
    boolean enable = apply &&
                     isEnabled(console, editor, file) &&
                     (editor != null || psiElements != null && psiElements.length > 0);

    e.getPresentation().setEnabled(enable);
    // On a toolbar the action stays visible even when not applicable, so it shows there as
    // disabled rather than disappearing.
    e.getPresentation().setVisible(apply || e.isFromActionToolbar());
    DbeTierUtil.adjustPaidTier(e);
  }

  private static boolean isEditorOrStructurePopup(@Nullable Editor editor, @Nullable FileEditor fileEditor) {
    // The second branch covers a context that carries a TextEditor as FileEditor but no Editor;
    // findInfoFromFileStructure then takes the editor from that TextEditor.
    return EditorUtil.isRealFileEditor(editor) || editor == null && fileEditor instanceof TextEditor;
  }

  /**
   * Applies the same editor test to a bare DataContext, for callers that have no AnActionEvent.
   */
  static boolean shouldBePromoted(@NotNull DataContext context) {
    FileEditor fileEditor = PlatformCoreDataKeys.FILE_EDITOR.getData(context);
    Editor editor = CommonDataKeys.EDITOR.getData(context);
    return isEditorOrStructurePopup(editor, fileEditor);
  }

  protected boolean isApplicable(@Nullable JdbcConsole console, @Nullable Editor editor, @Nullable PsiFile file) {
    // DDL virtual files are rejected first. Otherwise SQL at the caret always qualifies, while JS
    // at the caret qualifies only when a console exists.
    if (file != null && DbVFSUtils.isDdlVirtualFile(file.getVirtualFile())) return false;
    return JdbcConsoleProvider.isSqlAtPlace(file, editor) ||
           console != null && JdbcConsoleProvider.isJSAtPlace(file, editor);
  }

  protected boolean isEnabled(@Nullable JdbcConsole console, Editor editor, PsiFile file) {
    return true;
  }

  protected boolean isConsoleRequired() {
    return true;
  }

  protected @NotNull DatabaseSettings.ExecOption getExecOption() {
    return DatabaseSettings.getDefaultExecOption();
  }

  protected void onElementNotFound(@NotNull Editor editor) {
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Project project = e.getProject();
    if (project == null) return;
    // Commits PSI and saves all documents so the script model and the console both work on the
    // current text.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    FileDocumentManager.getInstance().saveAllDocuments();

    DatabaseSettings.ExecOption execOption = getExecOption();
    JBIterable<PsiElement> elements = getPsiElements(e);
    // Both arguments are evaluated before chooseNotNull picks one. The caret-based Info wins when
    // non-null, and onElementNotFound may already have run by the time the structure fallback
    // supplies the result.
    JdbcConsoleProvider.Info info = ObjectUtils.chooseNotNull(getInfoClassic(e, execOption, (editor) -> onElementNotFound(editor)),
                                                              findInfoFromFileStructure(e, execOption, elements));
    if (info == null) return;

    invokeImpl(e, getConsole(e), info);
  }

  protected @NotNull JBIterable<PsiElement> getPsiElements(@NotNull AnActionEvent e) {
    // Default source of selected elements. Subclasses may override it to supply other elements for
    // the file-structure path.
    return JBIterable.of(e.getData(PlatformCoreDataKeys.PSI_ELEMENT_ARRAY));
  }

  public static @Nullable JdbcConsoleProvider.Info getInfoClassic(@NotNull AnActionEvent e,
                                                                  @NotNull DatabaseSettings.ExecOption execOption,
                                                                  @Nullable Consumer<Editor> onElementNotFound) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    return getInfoClassic(file, editor, execOption, onElementNotFound);

  }

  public static @Nullable JdbcConsoleProvider.Info getInfoClassic(@Nullable PsiFile file,
                                                                  @Nullable Editor editor,
                                                                  @NotNull DatabaseSettings.ExecOption execOption,
                                                                  @Nullable Consumer<Editor> onElementNotFound) {
    PsiElement at = JdbcConsoleProvider.elementAt(file, null, editor);
    // With no element at the caret the callback is notified, but only if an editor exists to pass
    // it, and no Info is produced.
    if (at == null) {
      if (editor != null && onElementNotFound != null) {
        onElementNotFound.accept(editor);
      }
      return null;
    }
    return JdbcConsoleProvider.findScriptModel(file, at, editor, execOption);
  }

  private @Nullable JdbcConsoleProvider.Info findInfoFromFileStructure(@NotNull AnActionEvent e,
                                                                       @NotNull DatabaseSettings.ExecOption execOption,
                                                                       @NotNull JBIterable<PsiElement> elements) {
    // No selection means no fallback Info, so actionPerformed stops when the caret path also
    // failed.
    if (elements.isEmpty()) return null;
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    // Without a PSI file in the event, the file of the first selected element is used.
    if (file == null) file = elements.first() == null ? null : elements.first().getContainingFile();
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) {
      Object data = e.getData(PlatformCoreDataKeys.FILE_EDITOR);
      editor = data instanceof TextEditor ? ((TextEditor)data).getEditor() : null;
    }
    if (file == null || editor == null) return null;
    Set<TextRange> set = new HashSet<>();
    for (PsiElement pe : elements) {
      PsiFile containingFile = pe.getContainingFile();
      // Every selected element must lie in that one file. A single element from another file makes
      // the whole fallback return null.
      if (!file.equals(containingFile)) return null;
      TextRange range = pe.getTextRange();
      set.add(range);
    }
    Project project = file.getProject();
    final Document document = PsiDocumentManager.getInstance(project).getDocument(file);
    if (document == null) return null;
    // Builds the script model for the whole file, then keeps only nodes whose text range equals
    // one of the selected ranges.
    ScriptModel<?> model = filterRanges(SqlPsiFacade.getInstance(project).createScriptModel(file), set);
    // The editor is cast to EditorEx, so this path assumes the resolved editor is one.
    return new JdbcConsoleProvider.Info(file, file, (EditorEx)editor, model, execOption, null);
  }

  /**
   * Matching uses TextRange equality, not overlap. A selected element at (10, 40) keeps a
   * statement at (10, 40) but not one at (10, 41).
   */
  private static <V>  ScriptModel<V> filterRanges(ScriptModel<V> model, final Set<TextRange> set) {
    return model.rawTransform(new Function.Mono<SyntaxTraverser<V>>() {
      @Override
      public SyntaxTraverser<V> fun(SyntaxTraverser<V> s) {
        return s.regard(Conditions.compose(s.api.TO_RANGE, r -> set.contains(r)));
      }
    });
  }

  protected void invokeImpl(@NotNull AnActionEvent e, @Nullable JdbcConsole console, @NotNull JdbcConsoleProvider.Info info) {
    // The message key is the text chooseStatements receives for a script with no query. The
    // callback forwards the chosen statements, together with the original Info and console, to the
    // subclass.
    JdbcConsoleProvider.chooseStatements(info,
                                         DatabaseBundle.message("no.query.found"),
                                         false,
                                         result -> invokeImpl(console, result, info));
  }

  /**
   * Subclasses do the actual work here on the statements chosen from info.
   */
  protected abstract void invokeImpl(@Nullable JdbcConsole console, @NotNull ScriptModel<?> result, @NotNull JdbcConsoleProvider.Info info);
}
