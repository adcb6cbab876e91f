/*
 * Provides a labelled text field for a data-source parameter that offers completion from a list of
 * variants loaded on demand. The constructor wraps a ProgressFieldWithCompletion and installs
 * CompletionProvider, whose non-cached requests call onCompletion, which may reload the variants
 * synchronously through the base class's updater. Loaded results come back through applyVariants,
 * which feeds the provider at once and the lookup model on the UI thread, while failures go
 * through showError, which sets the failed and dirty flags that decide the next reload. A
 * context-menu force-refresh action finds its editor through a key stored on each editor, and a
 * busy icon is overlaid at the field's right edge while loading.
 */
package com.intellij.database.dataSource.url.ui;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.database.DatabaseBundle;
import com.intellij.database.dataSource.url.DataInterchange;
import com.intellij.database.schemaEditor.ui.ManualPopupButton;
import com.intellij.database.util.AsyncUtil;
import com.intellij.database.util.DbImplUtilCore;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.impl.ContextMenuPopupHandler;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.TextFieldWithAutoCompletion;
import com.intellij.ui.TextFieldWithAutoCompletionListProvider;
import com.intellij.util.ModalityUiUtil;
import com.intellij.util.containers.JBIterable;
import com.intellij.util.ui.AsyncProcessIcon;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.accessibility.AccessibleContext;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for param editor which shows completion
 * Initially the model of variants is empty
 * After 'update model' is called or completion is invoked
 * the model is loaded and feeds the editor field
 * While the model is not ready yet, a busy icon is seen at the right of the field
 * After the model is ready, the icon is hidden and the completion uses the loaded variants
 */
public abstract class CompletionParamEditor<T> extends CompletionParamEditorBase<T, CompletionParamEditor.ProgressFieldWithCompletion<T>> {

  /**
   * Set on every editor the field creates, so the single static MyForceRefresh action can get from
   * the data context's editor back to the owning param editor.
   */
  private final static Key<CompletionParamEditor<?>> PARAM_EDITOR_KEY = Key.create("CompletionParamEditor");
  /**
   * Marks an update request as forced; only updateModelForce puts it into the request map, with
   * the value TRUE.
   */
  protected final static Key<Boolean> FORCED_KEY = Key.create("FORCED_KEY");
  private final CompletionProvider myProvider;
  private boolean myValidateOnDirtyCompletion = false;
  private boolean myReportErrorOnAutoPopup = false;
  /**
   * Used only for text lookups in getItemByText; it is replaced as a whole, never changed in
   * place, and may lag the provider's items briefly after applyVariants.
   */
  protected List<T> myModel = Collections.emptyList();
  /**
   * Starts true, so with dirty validation enabled the first completion request always loads the
   * variants.
   */
  private boolean myDirty = true;
  /**
   * Set by showError and cleared by applyVariants; while set, an explicit (not auto-popup)
   * completion retries the load.
   */
  private boolean myFailed = false;
  private @NlsActions.ActionText String myForceRefreshTitle = null;
  /**
   * Children are rebuilt on each request, so a later setForceRefresh call shows up the next time
   * the menu opens.
   */
  private final ActionGroup myContextMenu = new ActionGroup() {
    @Override
    public AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
      List<AnAction> items = getContextMenuEntries().toList();
      return items.toArray(AnAction.EMPTY_ARRAY);
    }
  };

  public CompletionParamEditor(@NlsContexts.Label @NotNull String label, @NotNull DataInterchange interchange) {
    super(new ProgressFieldWithCompletion<>(interchange.getProject()), interchange, label);
    // Registering the field as a child disposable makes disposing this editor also dispose the
    // busy icon.
    Disposer.register(this, getEditorComponent());
    myProvider = new CompletionProvider();
    getEditorComponent().getField().installProvider(myProvider);
    getEditorComponent().getField().addSettingsProvider(new UniformLookSettingsProvider());

    getEditorComponent().getField().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(@NotNull DocumentEvent e) {
        // Every edit of the field's document notifies listeners of a change, including edits made
        // through setText.
        fireChanged();
      }
    });
    // Runs for each editor the field creates, so the popup handler and the back-reference key are
    // present even if the editor is recreated.
    getEditorComponent().getField().addSettingsProvider(editor -> {
      editor.installPopupHandler(new ContextMenuPopupHandler.Simple(myContextMenu));
      PARAM_EDITOR_KEY.set(editor, this);
    });
    ManualPopupButton.INSTANCE.install(getEditorComponent().getField(), false);
  }

  protected @NotNull JBIterable<AnAction> getContextMenuEntries() {
    // The refresh entry appears only after setForceRefresh was given a non-null title.
    return myForceRefreshTitle == null ? JBIterable.empty() : JBIterable.of(MyForceRefresh.INSTANCE);
  }

  public void setSupersedeTasks(boolean supersedeTasks) {
    // The same flag also makes canRefresh report true while an update is still running.
    getMyUpdater().setMySupersedeTasks(supersedeTasks);
  }

  public void setReportErrorOnAutoPopup(boolean report) {
    myReportErrorOnAutoPopup = report;
  }

  public void setValidateOnDirtyCompletion(boolean validateOnDirtyCompletion) {
    myValidateOnDirtyCompletion = validateOnDirtyCompletion;
  }

  protected void addUpdateOnShow() {
    UiNotifyConnector.installOn(getEditorComponent(), new Activatable() {
      @Override
      public void showNotify() {
        updateModelAtShow();
      }
    });
  }

  @Override
  public @NotNull JComponent getPreferredFocusableComponent() {
    return getEditorComponent().getField();
  }

  @Override
  public void addFocusListener(@NotNull FocusListener listener) {
    getEditorComponent().getField().addFocusListener(listener);
  }

  protected void onCompletion(@NotNull CompletionParameters parameters) {
    // With dirty validation off, completion never triggers a load here; variants come only from
    // explicit updates.
    if (!myValidateOnDirtyCompletion) return;
    // A reload happens if the model is dirty, the completion is not basic, or the last load failed
    // and the user invoked completion explicitly. Example: clean model, basic auto-popup after a
    // failure gives no reload, while pressing the completion shortcut in that state reloads.
    if (myDirty ||
        parameters.getCompletionType() != CompletionType.BASIC ||
        myFailed && !parameters.isAutoPopup()) {
      // Cleared before loading; a successful load keeps it clear, and showError with an empty
      // message sets it again.
      myDirty = false;
      AsyncUtil.markAsyncFriendly(ProgressIndicatorProvider.getGlobalProgressIndicator(), true);
      updateModelSync(parameters.isAutoPopup());
    }
  }

  protected void setDirty(boolean dirty) {
    myDirty = dirty;
  }

  protected void setUpdateTitle(@NlsContexts.ProgressTitle String title) {
    getMyUpdater().setMyUpdateTitle(title);
  }

  private @NotNull MyUpdater<T> getMyUpdater() {
    return getMyUpdater$intellij_database_impl();
  }

  protected void resetVariants() {
    // Empties both the provider and the model and marks them dirty, so the next validated
    // completion loads again.
    myModel = Collections.emptyList();
    myProvider.setItems(myModel);
    setDirty(true);
  }

  protected void setVariantsAndCompletionVariants(@NotNull List<T> variants) {
    // The provider gets the list first and the model second, the same order applyVariants uses.
    setCompletionVariants(variants);
    setVariants(variants);
  }

  protected void setVariants(@NotNull List<T> variants) {
    myModel = variants;
  }

  protected void setCompletionVariants(@NotNull List<T> variants) {
    myProvider.setItems(variants);
    // Any new completion list counts as fresh, so validated completion will not reload until the
    // editor is marked dirty again.
    setDirty(false);
  }

  @Nullable
  public T getItemByText(@NotNull String text) {
    for (T item : myModel) {
      if (text.equals(getText(item))) return item;
    }
    for (T item : myModel) {
      if (StringUtil.equalsIgnoreCase(text, getText(item))) return item;
    }
    return null;
  }

  public @NotNull String getText() {
    String text = getEditorComponent().getField().getText();
    return text;
  }

  public void setText(@NotNull String text) {
    // Skipping equal text avoids a document change and thus a spurious change notification.
    if (!text.equals(getEditorComponent().getField().getText())) getEditorComponent().getField().setText(text);
  }

  protected void updateModelAsync() {
    getMyUpdater().update(true, Collections.emptyMap());
  }

  protected void updateModelForce() {
    getMyUpdater().update(false, Collections.singletonMap(FORCED_KEY, Boolean.TRUE));
  }

  protected void updateModelSync(boolean isAutoPopup) {
    getMyUpdater().updateSync(isAutoPopup, Collections.emptyMap());
  }

  /**
   * Called each time the component becomes shown once addUpdateOnShow was installed; subclasses
   * may override to choose another kind of load.
   */
  protected void updateModelAtShow() {
    updateModelAsync();
  }

  protected abstract @NotNull String getText(@NotNull T item);

  protected @Nullable String getTailText(@NotNull T item) {
    return null;
  }

  protected @Nullable String getTypeText(@NotNull T item) {
    return null;
  }

  protected @Nullable Icon getIcon(@NotNull T item) {
    return null;
  }

  public void setForceRefresh(@NlsActions.ActionText @Nullable String title) {
    myForceRefreshTitle = title;
  }

  @Override
  protected void applyVariants(@NotNull List<T> res) {
    // Clears the failure state so later completions use these variants without forcing a retry.
    myFailed = false;
    setCompletionVariants(res);
    // The provider is fed immediately, possibly off the UI thread, while the lookup model is
    // swapped on the UI thread under the default modality state.
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState(), () -> setVariants(res));
  }

  private class CompletionProvider extends TextFieldWithAutoCompletionListProvider<T> {

    protected CompletionProvider() {
      // Starts with no items; the list is filled later through setItems.
      super(null);
    }

    @Override
    public @NotNull Collection<T> getItems(String prefix, boolean cached, CompletionParameters parameters) {
      // Only non-cached requests may trigger a reload, so filtering an open lookup as the prefix
      // changes does not start new loads.
      if (!cached) onCompletion(parameters);
      return super.getItems(prefix, cached, parameters);
    }

    @Override
    public boolean isDumbAware() {
      return true;
    }

    @Override
    protected @Nullable Icon getIcon(@NotNull T item) {
      return CompletionParamEditor.this.getIcon(item);
    }

    @Override
    protected @NotNull String getLookupString(@NotNull T item) {
      return CompletionParamEditor.this.getText(item);
    }

    @Override
    protected @Nullable String getTailText(@NotNull T item) {
      return CompletionParamEditor.this.getTailText(item);
    }

    @Override
    protected @Nullable String getTypeText(@NotNull T item) {
      return CompletionParamEditor.this.getTypeText(item);
    }

    @Override
    public int compare(T item1, T item2) {
      // Natural ordering puts numeric parts in value order, so "db2" sorts before "db10".
      return StringUtil.naturalCompare(getLookupString(item1), getLookupString(item2));
    }
  }

  public boolean canRefresh() {
    // Refresh is allowed when nothing is running, or when a new task may replace the running one.
    return !getMyUpdater().isRunning() || getMyUpdater().getMySupersedeTasks();
  }

  @Override
  protected void setBusy(boolean busy) {
    getEditorComponent().setBusy(busy);
  }

  @Override
  protected void showError(boolean isAutoPopup, @Nls String message) {
    // Any error counts as a failure, so the next explicit completion retries.
    myFailed = true;
    if (!message.isEmpty()) {
      // Errors from auto-popup completion stay silent unless setReportErrorOnAutoPopup(true) was
      // called.
      if (!isAutoPopup || myReportErrorOnAutoPopup) {
        getInterchange().showError(message, this);
      }
    }
    else {
      // An empty message shows nothing but marks the model dirty, so the next validated completion
      // reloads.
      myDirty = true;
    }
  }

  /**
   * One shared instance serves every param editor; each event finds its editor through
   * PARAM_EDITOR_KEY on the focused editor.
   */
  private static class MyForceRefresh extends DumbAwareAction {
    public static final AnAction INSTANCE = new MyForceRefresh();

    MyForceRefresh() {
      super(DatabaseBundle.messagePointer("action.CompletionParamEditor.text"), AllIcons.Actions.Refresh);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
      // Update runs on a background thread and only reads the editor's state.
      return ActionUpdateThread.BGT;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
      Presentation presentation = e.getPresentation();
      CompletionParamEditor<?> editor = getParamEditor(e.getDataContext());
      if (editor == null) {
        presentation.setEnabledAndVisible(false);
        return;
      }
      presentation.setVisible(true);
      presentation.setEnabled(editor.canRefresh());
      // The action text is the title given to setForceRefresh; if no editor is found the entry is
      // hidden instead.
      presentation.setText(editor.myForceRefreshTitle);
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
      CompletionParamEditor<?> editor = getParamEditor(e.getDataContext());
      if (editor == null) return;
      editor.updateModelForce();
    }

    @Nullable CompletionParamEditor<?> getParamEditor(@NotNull DataContext context) {
      Editor editor = CommonDataKeys.EDITOR.getData(context);
      if (editor == null) return null;
      return PARAM_EDITOR_KEY.get(editor);
    }
  }

  public static class ProgressFieldWithCompletion<T> extends JPanel implements Disposable, Runnable {
    private final AsyncProcessIcon myBusyIcon = new AsyncProcessIcon("updating");
    private boolean myBusy;
    private final TextFieldWithAutoCompletion<T> myField;

    public ProgressFieldWithCompletion(Project project) {
      // OverlayLayout stacks the children, and the icon is added first so it is painted above the
      // field.
      setLayout(new OverlayLayout(this));
      myField = new TextFieldWithAutoCompletion<>(project, TextFieldWithAutoCompletion.EMPTY_COMPLETION, true, null);
      myBusyIcon.setVisible(false);
      myBusyIcon.suspend();
      add(myBusyIcon);
      add(myField);
    }

    public @NotNull TextFieldWithAutoCompletion<T> getField() {
      return myField;
    }

    @Override
    public void dispose() {
      Disposer.dispose(myBusyIcon);
    }

    @Override
    public void doLayout() {
      super.doLayout();
      updateBusyLocation();
    }

    @Override
    public void paint(Graphics g) {
      super.paint(g);
      updateBusyLocation();
    }

    public void setBusy(boolean busy) {
      // Repeated calls with the same value are ignored; the actual show, hide and animation switch
      // happens in run on the UI thread.
      if (myBusy == busy) return;
      myBusy = busy;
      DbImplUtilCore.invokeLaterIfNeeded(this);
    }

    @Override
    public void run() {
      myBusyIcon.setVisible(myBusy);
      if (myBusy) {
        myBusyIcon.resume();
      }
      else {
        myBusyIcon.suspend();
      }
      // Revalidation lays the panel out again, which moves the icon through doLayout.
      revalidate();
    }

    /**
     * Called from both layout and paint, so the bounds are reset and a repaint queued only when
     * they change; otherwise painting would keep scheduling repaints.
     */
    public void updateBusyLocation() {
      Rectangle rec;
      if (myField.getEditor() != null) {
        JComponent component = myField.getEditor().getComponent();
        // Uses the editor component's visible area in this panel's coordinates when an editor
        // exists, falling back to the field's own area.
        rec = SwingUtilities.convertRectangle(component, component.getVisibleRect(), this);
      } else {
        rec = myField.getVisibleRect();
      }
      Dimension iconSize = myBusyIcon.getPreferredSize();
      // The icon is centred vertically with an equal gap at the right edge. Example: a visible
      // area at (0,0) of 200x24 and a 16x16 icon give a gap of 4 and bounds (180,4,16,16); a field
      // shorter than the icon gives a gap of 0.
      int displacement = Math.max((rec.height - iconSize.height) / 2, 0);
      Rectangle newBounds = new Rectangle(rec.x + rec.width - iconSize.width - displacement,
                                          rec.y + displacement, iconSize.width, iconSize.height);
      if (!newBounds.equals(myBusyIcon.getBounds())) {
        myBusyIcon.setBounds(newBounds);
        SwingUtilities.invokeLater(() -> repaint());
      }
    }

    @Override
    public AccessibleContext getAccessibleContext() {
      if (accessibleContext == null) {
        // The accessible name set on the panel is passed to the field, so screen readers announce
        // the label on the focusable component.
        accessibleContext = new AccessibleJPanel() {
          @Override
          public void setAccessibleName(@Nls String name) {
            myField.getAccessibleContext().setAccessibleName(name);
          }
        };
      }
      return accessibleContext;
    }
  }
}
