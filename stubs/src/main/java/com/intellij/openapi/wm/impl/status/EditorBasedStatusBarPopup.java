// Stand-in for the host platform.
package com.intellij.openapi.wm.impl.status;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.CustomStatusBarWidget;
import com.intellij.openapi.wm.StatusBar;
import com.intellij.openapi.wm.StatusBarWidget;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.messages.MessageBusConnection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A status bar widget that shows a state for the selected file (text, tooltip, icon) and opens a popup when clicked
 * while its state allows. update() asks getWidgetState again, on the event thread; so does opening a file.
 */
public abstract class EditorBasedStatusBarPopup implements CustomStatusBarWidget {
  private final Project project;
  private final boolean writeableFileRequired;
  protected final MessageBusConnection myConnection;
  private JPanel component;
  private JLabel label;
  private boolean actionEnabled;
  private volatile boolean disposed;

  protected EditorBasedStatusBarPopup(Project project, boolean isWriteableFileRequired) {
    this.project = project;
    this.writeableFileRequired = isWriteableFileRequired;
    myConnection = project.getMessageBus().connect(this);
  }

  public final Project getProject() {
    return project;
  }

  /** The state for the file (null when no file is selected); one of the constants leaves the shown state as it is. */
  protected abstract WidgetState getWidgetState(VirtualFile file);

  protected abstract ListPopup createPopup(DataContext context);

  protected abstract StatusBarWidget createInstance(Project project);

  @Override
  public void install(StatusBar statusBar) {
    myConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerListener() {
      @Override
      public void fileOpened(FileEditorManager source, VirtualFile file) {
        update();
      }
    });
    update();
  }

  @Override
  public synchronized JPanel getComponent() {
    if (component == null) component = createComponent();
    return component;
  }

  protected JPanel createComponent() {
    JPanel panel = new JPanel(new BorderLayout());
    label = new JLabel();
    panel.add(label, BorderLayout.CENTER);
    panel.setVisible(false);
    panel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (actionEnabled) showPopup();
      }
    });
    return panel;
  }

  private void showPopup() {
    VirtualFile file = selectedFile();
    DataContext context = SimpleDataContext.builder()
      .add(CommonDataKeys.PROJECT, project)
      .add(CommonDataKeys.VIRTUAL_FILE, file)
      .add(CommonDataKeys.EDITOR, FileEditorManager.getInstance(project).getSelectedTextEditor())
      .build();
    ListPopup popup = createPopup(context);
    if (popup != null) popup.show(new RelativePoint(getComponent(), new Point(0, 0)));
  }

  private VirtualFile selectedFile() {
    VirtualFile[] files = FileEditorManager.getInstance(project).getSelectedFiles();
    return files.length == 0 ? null : files[0];
  }

  public void update() {
    update(null);
  }

  public void update(Runnable finishUpdate) {
    ApplicationManager.getApplication().invokeLater(() -> {
      if (disposed || project.isDisposed()) return;
      VirtualFile file = selectedFile();
      if (file != null && writeableFileRequired && !file.isValid()) file = null;
      apply(getWidgetState(file));
      if (finishUpdate != null) finishUpdate.run();
    });
  }

  private void apply(WidgetState state) {
    JPanel panel = getComponent();
    if (state == WidgetState.NO_CHANGE) return;
    if (state == WidgetState.HIDDEN) {
      panel.setVisible(false);
      return;
    }
    if (state != WidgetState.NO_CHANGE_MAKE_VISIBLE) {
      label.setText(state.text == null ? "" : state.text);
      label.setIcon(state.icon);
      panel.setToolTipText(state.toolTip);
      actionEnabled = state.actionEnabled;
    }
    panel.setVisible(true);
  }

  @Override
  public void dispose() {
    disposed = true;
  }

  /** What the widget shows: a tooltip, a text and an icon; actionEnabled tells whether a click opens the popup. */
  public static class WidgetState {
    public static final WidgetState HIDDEN = new WidgetState(null, null, false);
    public static final WidgetState NO_CHANGE = new WidgetState(null, null, false);
    public static final WidgetState NO_CHANGE_MAKE_VISIBLE = new WidgetState(null, null, false);

    private final String toolTip;
    private final String text;
    private final boolean actionEnabled;
    private Icon icon;

    public WidgetState(String toolTip, String text, boolean actionEnabled) {
      this.toolTip = toolTip;
      this.text = text;
      this.actionEnabled = actionEnabled;
    }

    public String getToolTip() {
      return toolTip;
    }

    public String getText() {
      return text;
    }

    public boolean isActionEnabled() {
      return actionEnabled;
    }

    public Icon getIcon() {
      return icon;
    }

    public void setIcon(Icon icon) {
      this.icon = icon;
    }
  }
}
