package com.intellij.database.view;

import com.intellij.database.DatabaseDataKeysCore;
import com.intellij.database.Dbms;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.psi.DbDataSource;
import com.intellij.database.util.DbSqlUtilCore;
import com.intellij.database.util.SearchPath;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.sql.dialects.SqlLanguageDialect;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.EditorTextField;
import com.intellij.util.ui.JBUI;

import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers of the database tools' dialogs. */
public class DatabaseDialogsHelper {
  /** The scroll pane around a dialog's page: no border of its own, scrolled by lines of text. */
  public static void setupEnclosingScrollPane(@NotNull JScrollPane pane) {
    pane.setBorder(JBUI.Borders.empty());
    pane.getVerticalScrollBar().setUnitIncrement(JBUI.scale(16));
  }

  /** A multi-line editor of a query in the data source's language, resolving names in the data source on the search path. */
  public static @NotNull EditorTextField createLanguageEditorArea(@NotNull Project project, @NotNull DasDataSource dataSource,
                                                                  @Nullable SearchPath searchPath, @NotNull String text, boolean isViewer) {
    return createLanguageEditorArea(project, DbSqlUtilCore.getLanguage(dataSource),
                                    dataSource instanceof DbDataSource ds ? ds : null, searchPath, text, isViewer);
  }

  public static @NotNull EditorTextField createLanguageEditorArea(@NotNull Project project, @Nullable Dbms dbms, @Nullable DbDataSource dataSource,
                                                                  @Nullable SearchPath searchPath, @NotNull String text, boolean isViewer) {
    return createLanguageEditorArea(project, DbSqlUtilCore.getLanguage(dbms), dataSource, searchPath, text, isViewer);
  }

  public static @NotNull EditorTextField createLanguageEditorArea(@NotNull Project project, @NotNull Language language, @Nullable DbDataSource dataSource,
                                                                  @Nullable SearchPath searchPath, @NotNull String text, boolean isViewer) {
    LightVirtualFile file = new LightVirtualFile("query.sql", language, text);
    PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
    if (psiFile != null) {
      DatabaseDataKeysCore.DATA_SOURCE_KEY.set(psiFile, dataSource);
      DatabaseDataKeysCore.SEARCH_PATH_KEY.set(psiFile, searchPath);
    }
    Document document = FileDocumentManager.getInstance().getDocument(file);
    return new EditorTextField(document, project, file.getFileType(), isViewer, false);
  }

  /** A multi-line editor of the file's text in the file's language; a viewer does not let it be changed. */
  public static @NotNull EditorTextField createEditorTextArea(@NotNull PsiFile file, boolean isViewer, boolean showLineNumbers,
                                                              boolean softWraps) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    return new EditorTextField(document, file.getProject(), file.getFileType(), isViewer, false);
  }

  /** Makes the field edit its text as a file of the dialect (no change without one). */
  public static void setTextFieldLanguage(@NotNull EditorTextField field, @Nullable SqlLanguageDialect dialect) {
    if (dialect == null) return;
    var current = FileDocumentManager.getInstance().getFile(field.getDocument());
    if (current instanceof LightVirtualFile light && light.getLanguage() == dialect) return;
    LightVirtualFile file = new LightVirtualFile("script.sql", dialect, field.getText());
    field.setNewDocumentAndFileType(file.getFileType(), FileDocumentManager.getInstance().getDocument(file));
  }

  /** A one-line editor of the file's text (a query fragment, an expression). */
  public static @NotNull EditorTextField createLanguageEditorField(@NotNull PsiFile file) {
    Document document = com.intellij.psi.PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    if (document == null) document = com.intellij.openapi.editor.EditorFactory.getInstance().createDocument(file.getText());
    return new EditorTextField(document, file.getProject(),
                               com.intellij.openapi.fileTypes.FileTypeManager.getInstance().findFileTypeByLanguage(file.getLanguage()), false, true);
  }
}
