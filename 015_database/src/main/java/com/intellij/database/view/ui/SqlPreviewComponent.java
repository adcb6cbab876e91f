/*
 * Shows an SQL query in a language editor bound to a data source, marks the error fragments of a
 * composite query as error highlights with their messages, and can offer a toolbar action that
 * opens the current text in a console. Each setQuery call does the same steps in order: it
 * replaces the editor text and resets caret and scroll, disposes the old error range markers,
 * creates new ones from the query's fragments, and rebuilds the highlighters in the document's
 * markup model. myErrors and myHighlighters are kept in step, since all old highlighters are
 * removed before new ones are added from the current markers. Open-in-console listeners fire right
 * after the console is opened, for example to close the hosting dialog.
 */
package com.intellij.database.view.ui;

import com.intellij.codeInsight.daemon.impl.BackgroundUpdateHighlightersUtil;
import com.intellij.codeInsight.daemon.impl.ErrorStripeUpdateManager;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.daemon.impl.HighlightInfoType;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.database.model.DasDataSource;
import com.intellij.database.model.properties.CompositeText;
import com.intellij.database.util.DbUIUtil;
import com.intellij.database.util.SearchPath;
import com.intellij.database.view.DatabaseDialogsHelper;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.ex.EditorMarkupModel;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.impl.DocumentMarkupModel;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.ClientProperty;
import com.intellij.ui.EditorTextField;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SqlPreviewComponent {
  public interface OpenInConsoleListener extends EventListener {
    void open();
  }

  private final EditorTextField myPreviewEditor;
  private final EventDispatcher<OpenInConsoleListener> myDispatcher;
  private final DasDataSource myDataSource;

  /**
   * Each entry pairs a range marker in the preview document with its localized message; the marker
   * follows later edits, and clearErrors disposes it.
   */
  private final List<Pair<RangeMarker, @Nls String>> myErrors;
  /**
   * Highlighters this component added to the markup model; they are removed as a batch before
   * every rebuild.
   */
  private final List<RangeHighlighter> myHighlighters;

  public SqlPreviewComponent(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable SearchPath searchPath,
                             @NotNull String query, boolean isViewer) {
    myDispatcher = EventDispatcher.create(OpenInConsoleListener.class);
    myErrors = new ArrayList<>();
    myHighlighters = new ArrayList<>();
    myDataSource = dataSource;
    myPreviewEditor = DatabaseDialogsHelper.createLanguageEditorArea(project, myDataSource, searchPath, "", isViewer);
    // Runs when the underlying editor is created: it turns on the error stripe and asks for a
    // repaint so the error marks show next to the scrollbar.
    myPreviewEditor.addSettingsProvider(editor -> {
      ((EditorMarkupModel)editor.getMarkupModel()).setErrorStripeVisible(true);
      ErrorStripeUpdateManager.getInstance(project).launchRepaintErrorStripePanel(List.of(editor), false);
    });
    // The editor starts empty and the String overload fills it, so a new component has no error
    // highlights.
    setQuery(query);
  }

  public @NotNull DasDataSource getDataSource() {
    return myDataSource;
  }

  private void updateHighlighting(@NotNull MarkupModelEx mm) {
    clearHighlighting(mm);
    for (var error : myErrors) {
      // The range is read from the marker at rebuild time, so it reflects edits made since the
      // marker was created.
      HighlightInfo info = createHighlightInfo(error.second, error.first.getTextRange());
      myHighlighters.add(registerHighlighter(mm, info));
    }
  }

  private static @NotNull HighlightInfo createHighlightInfo(@Nls @NotNull String error, @NotNull TextRange rg) {
    HighlightInfo info = HighlightInfo.newHighlightInfo(HighlightInfoType.ERROR).range(rg).descriptionAndTooltip(error).createUnconditionally();
    return info;
  }

  private static @NotNull RangeHighlighterEx registerHighlighter(@NotNull MarkupModelEx mm, @NotNull HighlightInfo info) {
    // Adds an exact-range highlighter on layer 4000 using the error type's attributes key and
    // offsets; the callback ties the HighlightInfo to the highlighter it creates.
    var ex = mm.addRangeHighlighterAndChangeAttributes(info.type.getAttributesKey(), info.startOffset, info.endOffset, 4000,
                                                       HighlighterTargetArea.EXACT_RANGE, false,
                                                       highlighter -> {
                                                         BackgroundUpdateHighlightersUtil.associateInfoAndHighlighter(info, highlighter);
                                                       });
    return ex;
  }

  private void clearHighlighting(@NotNull MarkupModelEx mm) {
    myHighlighters.forEach(h -> mm.removeHighlighter(h));
    myHighlighters.clear();
  }

  public SqlPreviewComponent(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable SearchPath searchPath, @NotNull String query, boolean isViewer,
                             @NotNull Runnable closeDialog) {
    this(project, dataSource, searchPath, query, isViewer);
    // The dialog is closed only after the console action has opened the query.
    subscribeOpenInConsole(closeDialog::run);
  }

  public SqlPreviewComponent(@NotNull Project project, @NotNull DasDataSource dataSource, @Nullable SearchPath searchPath, @NotNull String query,
                             @NotNull Runnable closeDialog) {
    this(project, dataSource, searchPath, query, false, closeDialog);
  }

  public JComponent createToolbar() {
    // Lets the toolbar's action run even when the editor component is not showing.
    ClientProperty.put(myPreviewEditor, ActionUtil.ALLOW_ACTION_PERFORM_WHEN_HIDDEN, true);
    JComponent open = DbUIUtil.createToolbar(new DefaultActionGroup(createActions(myDataSource)), myPreviewEditor);
    ((ActionToolbarImpl)open).setMiniMode(true);
    return open;
  }

  public void subscribeOpenInConsole(@NotNull OpenInConsoleListener listener) {
    myDispatcher.addListener(listener);
  }

  public EditorTextField getEditor() {
    return myPreviewEditor;
  }

  /**
   * Only a LocalDataSource gets the open-in-console action; any other data source yields an empty,
   * mutable list, so the toolbar has no buttons.
   */
  public @NotNull List<AnAction> createActions(@NotNull DasDataSource delegate) {
    LocalDataSource dataSource = ObjectUtils.tryCast(delegate, LocalDataSource.class);
    if (dataSource == null) return new ArrayList<>();
    return new ArrayList<>(List.of(new DumbAwareAction(DatabaseBundle.messagePointer("action.SqlPreviewPanel.open.query.in.console.text"), AllIcons.Actions.MoveTo2) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        // Reads the editor text at click time, so edits made in a non-viewer editor are included.
        String query = getQuery();
        DbUIUtil.openInConsole(myPreviewEditor.getProject(), dataSource, null, query, false);
        myDispatcher.getMulticaster().open();
      }
    }));
  }

  public @NotNull String getQuery() {
    return myPreviewEditor.getText();
  }

  public void setQuery(@NotNull CompositeText query) {
    // The text must be in the document before extractErrors runs, because fragment offsets refer
    // to the new text.
    setQueryInner(query.getText().toString());

    clearErrors();
    myErrors.addAll(extractErrors(myPreviewEditor.getDocument(), query));
    updateHighlighting();
  }

  private static @NotNull List<Pair<RangeMarker, @Nls String>> extractErrors(@NotNull Document document, @NotNull CompositeText query) {
    List<Pair<RangeMarker, @Nls String>> errors = new ArrayList<>();
    for (CompositeText.Fragment fragment : query.getFragments()) {
      if (fragment.getError() == null) continue;
      // The marker spans the fragment with its comment prefix and outer whitespace trimmed off.
      RangeMarker marker = document.createRangeMarker(shrink(fragment));
      errors.add(Pair.create(marker, fragment.getError()));
    }
    return errors;
  }

  // skips a leading "--" marker and surrounding whitespace of the fragment
  private static @NotNull TextRange shrink(@NotNull CompositeText.Fragment fragment) {
    CharSequence text = fragment.getText();
    int beginOffset = 0;
    // Example: fragment "-- bad  " with begin 10 and end 18 skips "--" to 2, then a space to 3;
    // two trailing spaces give endOffset 2, so the range is 13..16, just "bad".
    if (StringUtil.startsWith(text, "--")) beginOffset += 2;
    while (beginOffset < text.length() && Character.isWhitespace(text.charAt(beginOffset))) beginOffset++;
    int endOffset = 0;
    while (endOffset < text.length() && Character.isWhitespace(text.charAt(text.length() - 1 - endOffset))) endOffset++;
    return TextRange.create(fragment.getBegin() + beginOffset, fragment.getEnd() - endOffset);
  }

  public void setQuery(@NotNull String query) {
    setQueryInner(query);
    // A plain string carries no fragments, so clearing leaves the document with no error
    // highlights.
    clearErrors();
    updateHighlighting();
  }

  private void clearErrors() {
    for (var error : myErrors) {
      // Disposing stops the document from tracking markers that will no longer be used.
      error.first.dispose();
    }
    myErrors.clear();
  }

  private void setQueryInner(@NotNull String query) {
    myPreviewEditor.setText(query);
    myPreviewEditor.setCaretPosition(0);
    // Scrolling is deferred until the field is first shown, since the underlying editor may not
    // exist yet; scrollToStart checks for null.
    UiNotifyConnector.doWhenFirstShown(myPreviewEditor, () -> scrollToStart());
  }

  private void updateHighlighting() {
    // The true argument creates the document's markup model if it has none yet.
    MarkupModel markupModel = DocumentMarkupModel.forDocument(myPreviewEditor.getDocument(), getEditor().getProject(), true);
    updateHighlighting((MarkupModelEx)markupModel);
  }

  private void scrollToStart() {
    Editor editor = myPreviewEditor.getEditor();
    if (editor != null) {
      ScrollingModel model = editor.getScrollingModel();
      // Animation is off during the scroll so the view jumps to the top at once.
      model.disableAnimation();
      model.scrollVertically(0);
      model.enableAnimation();
    }
  }
}
