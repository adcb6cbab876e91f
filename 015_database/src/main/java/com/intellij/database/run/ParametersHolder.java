/*
 * Manages the query-parameter panel for one script document and its editor. attachToEditor adds a
 * document listener that waits 300 ms and then refreshes the panel, and it creates the F4
 * edit-parameter action. initParameterView does the same and also binds F4 on the editor, then
 * returns a toggle action that shows or hides the panel through the optional VisibilityController.
 * Before queries run, beforeExecuteQueries commits the panel and asks for values if any are
 * unassigned or a review is required. MyParametersPanel highlights the selected parameter ranges
 * in every editor open on the document.
 */
package com.intellij.database.run;

import com.google.common.collect.Iterables;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.editor.DatabaseColors;
import com.intellij.database.run.ui.ParametersPanel;
import com.intellij.database.script.ScriptModel;
import com.intellij.database.settings.DatabaseSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.Alarm;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.concurrency.Promise;
import org.jetbrains.concurrency.Promises;

public final class ParametersHolder implements Disposable {
  private final Alarm myUpdateAlarm;
  private final Project myProject;
  private final ScriptModel.PStorage myStorage;
  private final Helper myHelper;
  private final ParametersPanel myParamPanel;
  private final VisibilityController myVisibilityController;

  public ParametersHolder(@NotNull Project project,
                          @NotNull ScriptModel.PStorage storage,
                          @NotNull ScriptModel<?> scriptModel,
                          @NotNull Helper helper,
                          @Nullable VisibilityController controller) {
    myProject = project;
    myStorage = storage;
    myHelper = helper;
    // The panel is built before the alarm because the alarm is bound to it as its component, and
    // the alarm's parent disposable is this holder.
    myParamPanel = new MyParametersPanel(project, this, scriptModel, myStorage, helper);
    myUpdateAlarm = new Alarm(myParamPanel, this);
    myVisibilityController = controller;
  }

  private boolean isToggled() {
    // With no controller the panel is never treated as shown.
    return myVisibilityController != null && myVisibilityController.isToggled();
  }

  public boolean isEnabled() {
    // The holder is enabled exactly when a visibility controller was supplied.
    return myVisibilityController != null;
  }

  public boolean beforeExecuteQueries(@NotNull ScriptModel<?> model) {
    // Pending panel edits are committed first, so the static check below sees the current
    // parameter values.
    myParamPanel.commit();
    return beforeExecuteQueries(myHelper.getVirtualFile(), myStorage, myProject, model);
  }

  public static boolean beforeExecuteQueries(@NotNull VirtualFile file,
                                             @NotNull ScriptModel.PStorage storage,
                                             @NotNull Project project,
                                             @NotNull ScriptModel<?> model) {
    // Documents are committed so the model reflects the latest editor text.
    PsiDocumentManager.getInstance(project).commitAllDocuments();
    // A script with no statements returns false and nothing is run.
    if (model.statements().isEmpty()) return false;
    // A review is forced when the model belongs to a different file than the one given, or when
    // the alwaysReviewParameters setting is on.
    boolean showParamsPopup = !model.getVirtualFile().equals(file) || DatabaseSettings.getSettings().alwaysReviewParameters;
    // Because && binds tighter than ||, the condition reads (review forced and parameters present)
    // or unassigned parameters exist. For example, with the same file, the setting off and every
    // parameter assigned, no prompt is shown and the method returns true. If the prompt is shown
    // and ensureAllParametersAreSet returns false, the method returns false.
    if ((showParamsPopup && !model.parameters().isEmpty() || ParametersPanel.hasUnassignedParameters(model, storage)) &&
        !ParametersPanel.ensureAllParametersAreSet(project, model, storage)) {
      return false;
    }
    return true;
  }

  public ParametersPanel getParamPanel() {
    return myParamPanel;
  }

  public ScriptModel.PStorage getPStorage() {
    return myStorage;
  }

  @Override
  public void dispose() {
  }

  public AnAction attachToEditor() {
    // The listener's parent disposable is this holder, so it is removed when the holder is
    // disposed.
    myHelper.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent event) {
        // Each change cancels the pending refresh and schedules a new one 300 ms later, so a burst
        // of typing produces a single refresh after the typing pauses.
        myUpdateAlarm.cancelAllRequests();
        myUpdateAlarm.addComponentRequest(() -> {
          myParamPanel.onModelUpdated();
          // The caret offset is read when the refresh runs, not when the change event fires.
          myParamPanel.caretPositionChanged(myHelper.getEditor().getCaretModel().getOffset());
        }, 300);
      }
    }, this);

    AnAction editParameter = new EditParameterAction(myHelper);
    // F4 is bound on the panel here, and the action is returned so callers can bind it on other
    // components too.
    editParameter.registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)), myParamPanel);

    return editParameter;
  }

  public @NotNull AnAction initParameterView() {
    AnAction editParameter = attachToEditor();
    JComponent shortcutTarget = myHelper.getEditor().getComponent();
    // Binding F4 on the editor as well lets the shortcut work from the editor and from the panel.
    editParameter.registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)), shortcutTarget);
    return new ToggleParametersPanelAction();
  }

  public @NotNull Promise<Void> toggleParamContent(boolean show) {
    // With no controller the request is rejected, and if the panel is already in the requested
    // state the promise resolves with nothing done.
    if (myVisibilityController == null) return Promises.rejectedPromise();
    if (show == isToggled()) return Promises.resolvedPromise();
    if (show) {
      // The panel is refreshed from the model before it is shown, so it lists the current
      // parameters.
      myParamPanel.onModelUpdated();
      return myVisibilityController.show(myProject, this);
    }
    else {
      myVisibilityController.hide();
      return Promises.resolvedPromise();
    }
  }

  private class EditParameterAction extends DumbAwareAction {
    private final Helper myHelper;

    EditParameterAction(@NotNull Helper helper) {
      myHelper = helper;
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // update and actionPerformed read the Swing focus owner and the editor caret, so they run on
      // the EDT.
      return ActionUpdateThread.EDT;
    }

    @Override
    public void update(@NotNull AnActionEvent event) {
      // The action is never visible in menus; its enabled state only decides whether the shortcut
      // fires.
      event.getPresentation().setEnabled(isEnabled());
      event.getPresentation().setVisible(false);
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
      // If focus is inside this editor, the panel is shown and, once the show promise resolves,
      // the parameter at the caret is edited.
      Component owner = FocusManager.getCurrentManager().getFocusOwner();
      Editor currentEditor = myHelper.getEditor();
      if (owner != null && SwingUtilities.isDescendingFrom(owner, currentEditor.getComponent())) {
        int offset = currentEditor.getCaretModel().getOffset();
        toggleParamContent(true).onSuccess(__ -> myParamPanel.tryEditParameterValue(offset));
        return;
      }
      // If the editor is showing but another component has focus, F4 only moves focus into the
      // editor.
      if (currentEditor.getContentComponent().isShowing()) {
        IdeFocusManager.getInstance(myProject).requestFocus(currentEditor.getContentComponent(), true);
        return;
      }
      // Otherwise the file is opened at the caret offset, but only when the helper allows it.
      if (!myHelper.shouldOpenFileOnEditParameters()) return;
      int offset = currentEditor.getCaretModel().getOffset();
      OpenFileDescriptor descriptor = new OpenFileDescriptor(myProject, myHelper.getVirtualFile(), offset);
      FileEditorManager.getInstance(myProject).openTextEditor(descriptor, true);
    }

    private boolean isEnabled() {
      Component owner = FocusManager.getCurrentManager().getFocusOwner();
      Editor currentEditor = myHelper.getEditor();
      boolean onReady = owner != null && SwingUtilities.isDescendingFrom(owner, currentEditor.getComponent());
      int offset = currentEditor.getCaretModel().getOffset();
      // When focus is outside the editor the action stays enabled; inside the editor it is enabled
      // only if a parameter sits at the caret.
      return !onReady || myParamPanel.findParameterAtOffset(offset) != null;
    }
  }

  private final class ToggleParametersPanelAction extends ToggleAction {
    ToggleParametersPanelAction() {
      super(DatabaseBundle.messagePointer("action.ToggleParametersPanelAction.text"), IconManager.getInstance().getPlatformIcon(PlatformIcons.Parameter));
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      return ActionUpdateThread.BGT;
    }

    @Override
    public boolean isDumbAware() {
      return true;
    }

    @Override
    public boolean isSelected(@NotNull AnActionEvent e) {
      return isToggled();
    }

    @Override
    public void setSelected(@NotNull AnActionEvent e, boolean state) {
      // The promise is ignored, so the toggle state follows whatever the controller reports
      // afterward.
      toggleParamContent(state);
    }
  }

  private static final class MyParametersPanel extends ParametersPanel {
    /**
     * This list holds the highlighters added by the last call, so the next call can remove them.
     */
    private final List<RangeHighlighter> myHighlighters;
    private final Project myProject;
    private final Helper myHelper;

    MyParametersPanel(@NotNull Project project,
                      @NotNull ParametersHolder holder,
                      @NotNull ScriptModel<?> model,
                      @NotNull ScriptModel.PStorage storage,
                      @NotNull Helper helper) {
      super(project, model, storage, holder);
      myHelper = helper;
      myProject = project;
      myHighlighters = new ArrayList<>();
    }

    @Override
    protected void selectRanges(Iterable<TextRange> rr) {
      // The first pass clears the selection and the previous highlighters in every editor open on
      // the document; the list is then emptied.
      HighlightManager highlightManager = HighlightManager.getInstance(myProject);
      EditorFactory.getInstance().editors(myHelper.getDocument(), myProject).forEach(editor -> {
        editor.getSelectionModel().removeSelection();
        for (RangeHighlighter highlighter : myHighlighters) {
          highlightManager.removeSegmentHighlighter(editor, highlighter);
        }
      });
      myHighlighters.clear();
      TextRange first = Iterables.getFirst(rr, null);
      // With no ranges the method only clears the old highlights and navigates nowhere.
      if (first == null) return;
      OpenFileDescriptor descriptor = new OpenFileDescriptor(myProject, myHelper.getVirtualFile(), first.getStartOffset());
      EditorFactory.getInstance().editors(myHelper.getDocument(), myProject).forEach(editor -> {
        for (TextRange r : rr) {
          // Passing myHighlighters collects every new highlighter so the next call can remove it.
          highlightManager.addRangeHighlight(editor, r.getStartOffset(), r.getEndOffset(), DatabaseColors.CONSOLE_SELECTED_PARAMETER,
                                             true, myHighlighters);
        }
        // Each editor scrolls to the start offset of the first range.
        descriptor.navigateIn(editor);
      });
    }
  }

  /**
   * Supplies the document, file and editor that the holder attaches to, and whether F4 may open
   * the file.
   */
  public interface Helper {
    @NotNull
    Document getDocument();

    @NotNull
    VirtualFile getVirtualFile();

    @NotNull
    Editor getEditor();

    boolean shouldOpenFileOnEditParameters();
  }

  /**
   * Shows or hides the parameter panel and reports whether it is currently shown; show completes
   * asynchronously.
   */
  public interface VisibilityController {
    @NotNull
    Promise<Void> show(@NotNull Project project, @NotNull ParametersHolder holder);

    void hide();

    boolean isToggled();
  }
}
