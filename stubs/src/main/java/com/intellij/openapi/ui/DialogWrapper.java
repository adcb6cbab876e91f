// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A dialog: its content is built into a root pane by init(); the window around it is a JDialog made when the dialog
 * is first shown or its window is asked for (so a dialog can be built, but not shown, without a display).
 */
public abstract class DialogWrapper {
  public enum IdeModalityType { IDE, PROJECT, MODELESS }

  public static final int OK_EXIT_CODE = 0;

  /** Whether the help button stands at the dialog's left (as on macOS) rather than among the others. */
  public static boolean isMoveHelpButtonLeft() {
    return com.intellij.openapi.util.SystemInfo.isMac;
  }
  public static final int CANCEL_EXIT_CODE = 1;
  /** An action value: true makes its button the default one. */
  public static final String DEFAULT_ACTION = "DefaultAction";
  /** Client property of a page's panel that is a dialog's content panel. */
  public static final String DIALOG_CONTENT_PANEL_PROPERTY = "isDialogContentPanel";

  private final Project project;
  private final Component parent;
  private final IdeModalityType modality;
  private final boolean createSouth;
  private final JRootPane rootPane = new JRootPane();
  private final Action okAction = new AbstractAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) {
      ValidationInfo problem = doValidate();
      if (problem == null || problem.okEnabled) doOKAction();
    }
  };
  private final Action cancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) {
      doCancelAction(e);
    }
  };
  /** The OK action, as subclasses change it in createDefaultActions. */
  protected final Action myOKAction = okAction;
  private JDialog window;
  private String title = "";
  private boolean undecorated;
  private int exitCode = CANCEL_EXIT_CODE;

  protected DialogWrapper(Project project) {
    this(project, null, true, IdeModalityType.IDE, true);
  }

  protected DialogWrapper(boolean canBeParent) {
    this(null, canBeParent);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    this(project, null, canBeParent, IdeModalityType.IDE, true);
  }

  /** A dialog modal to the whole application (when it can be) or to the project. */
  protected DialogWrapper(Project project, boolean canBeParent, boolean applicationModalIfPossible) {
    this(project, null, canBeParent, applicationModalIfPossible ? IdeModalityType.IDE : IdeModalityType.PROJECT, true);
  }

  protected DialogWrapper(Project project, boolean canBeParent, IdeModalityType ideModalityType) {
    this(project, null, canBeParent, ideModalityType, true);
  }

  protected DialogWrapper(Project project, Component parentComponent, boolean canBeParent, IdeModalityType ideModalityType,
                          boolean createSouth) {
    this.project = project;
    this.parent = parentComponent;
    this.modality = ideModalityType;
    this.createSouth = createSouth;
    createDefaultActions();
  }

  /** Sets up the OK and Cancel actions (called once, when the dialog is made). */
  protected void createDefaultActions() {}

  /** The window's size when first shown; null: as its content wants. */
  public java.awt.Dimension getInitialSize() {
    return null;
  }

  protected abstract JComponent createCenterPanel();

  protected Border createContentPaneBorder() {
    return BorderFactory.createEmptyBorder(8, 12, 8, 12);
  }

  /** Builds the content: the center panel and, unless turned off, the OK and Cancel buttons below it. */
  protected void init() {
    JPanel content = new JPanel(new BorderLayout());
    Border border = createContentPaneBorder();
    if (border != null) content.setBorder(border);
    JComponent center = createCenterPanel();
    centerPanel = center;
    if (center != null) content.add(center, BorderLayout.CENTER);
    if (createSouth) content.add(createSouthPanel(), BorderLayout.SOUTH);
    rootPane.setContentPane(content);
    rootPane.registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /** The buttons below the content; the default one (OK unless an action's DEFAULT_ACTION is true) answers Enter. */
  protected JComponent createSouthPanel() {
    JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton defaultButton = null;
    for (Action action : createActions()) {
      JButton button = new JButton(action);
      south.add(button);
      if (Boolean.TRUE.equals(action.getValue(DEFAULT_ACTION)) || defaultButton == null && action == getOKAction()) defaultButton = button;
    }
    rootPane.setDefaultButton(defaultButton);
    return south;
  }

  /** The actions of the buttons below the content, in their order. */
  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  /** Presses the default (OK) button. */
  protected void clickDefaultButton() {
    getOKAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
  }

  public Project getProject() {
    return project;
  }

  public JRootPane getRootPane() {
    return rootPane;
  }

  /** The dialog's window, made on first use; none without a display (an answered dialog needs none). */
  public Window getWindow() {
    if (window == null && !java.awt.GraphicsEnvironment.isHeadless()) {
      Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
      class WrapperDialog extends JDialog implements DialogWrapperDialog {
        WrapperDialog() {
          super(owner, title, modality == IdeModalityType.MODELESS || !modal ? Dialog.ModalityType.MODELESS : Dialog.ModalityType.APPLICATION_MODAL);
          setRootPane(DialogWrapper.this.rootPane);
        }

        @Override
        public DialogWrapper getDialogWrapper() {
          return DialogWrapper.this;
        }
      }
      window = new WrapperDialog();
      window.setUndecorated(undecorated);
      window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      window.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          if (!shouldCloseOnCross()) return;
          doCancelAction(e);
        }
      });
    }
    return window;
  }

  public boolean isUndecorated() {
    return undecorated;
  }

  public void setUndecorated(boolean undecorated) {
    this.undecorated = undecorated;
    if (window != null && !window.isDisplayable()) window.setUndecorated(undecorated);
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
    if (window != null) window.setTitle(title);
  }

  public Action getOKAction() {
    return okAction;
  }

  public Action getCancelAction() {
    return cancelAction;
  }

  /** Whether validation waits for the first OK; validation runs on OK here either way. */
  protected boolean postponeValidation() {
    return true;
  }

  /** What keeps the dialog from closing with OK, or null. */
  protected ValidationInfo doValidate() {
    return null;
  }

  /** The help topic of the dialog, or null. */
  protected String getHelpId() {
    return null;
  }

  protected void doOKAction() {
    applyFields();
    close(OK_EXIT_CODE);
  }

  /** Applies what the dialog's fields hold, when it closes with OK: a UI DSL center panel writes its bound properties. */
  protected void applyFields() {
    if (centerPanel instanceof DialogPanel panel) panel.apply();
  }

  private JComponent centerPanel;

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  /** Cancels on the event (a click, a key, the window closing): the same as {@link #doCancelAction()}. */
  public void doCancelAction(java.awt.AWTEvent source) {
    doCancelAction();
  }

  /** Ends the dialog with the given exit code and closes its window. */
  public void close(int exitCode) {
    this.exitCode = exitCode;
    if (window != null) window.dispose();
    if (!com.intellij.openapi.util.Disposer.isDisposed(disposable)) com.intellij.openapi.util.Disposer.dispose(disposable);
  }

  private boolean modal = true;
  private final com.intellij.openapi.Disposable disposable = new com.intellij.openapi.Disposable() {
    @Override
    public void dispose() {
      DialogWrapper.this.dispose();
    }
  };

  public boolean isModal() {
    return modal;
  }

  /** A dialog that is not modal lets the user go on working in the other windows. */
  public void setModal(boolean modal) {
    this.modal = modal;
  }

  /** Disposed when the dialog closes; what it owns registers here. */
  public com.intellij.openapi.Disposable getDisposable() {
    return disposable;
  }

  public boolean isDisposed() {
    return com.intellij.openapi.util.Disposer.isDisposed(disposable);
  }

  /** Runs once, when the dialog closes. */
  protected void dispose() {}

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public int getExitCode() {
    return exitCode;
  }

  public boolean isOK() {
    return exitCode == OK_EXIT_CODE;
  }

  /** Shows the window; a modal dialog returns when it is closed. */
  public void show() {
    com.intellij.host.HostDialogs.Answer answer = com.intellij.host.HostDialogs.take();
    if (answer != null) {
      answerWithoutWindow(answer);
      return;
    }
    Window w = getWindow();
    w.pack();
    if (getInitialSize() != null) w.setSize(getInitialSize());
    w.setLocationRelativeTo(parent);
    w.setVisible(true);
  }

  /** Closes the dialog as the typed command's answer says: its fields set, then OK (after validation) or Cancel. */
  private void answerWithoutWindow(com.intellij.host.HostDialogs.Answer answer) {
    com.intellij.util.ui.LaunchOnShowKt.runInitOnShow(rootPane.getContentPane());
    com.intellij.util.ui.update.UiNotifyConnector.notifyShown(rootPane.getContentPane());
    runPendingEvents();
    settle();
    for (java.util.function.Consumer<DialogWrapper> step : com.intellij.host.HostDialogs.takeSteps()) {
      step.accept(this);
      settle();
    }
    java.util.List<String> missing = com.intellij.host.HostDialogs.fill(rootPane.getContentPane(), answer);
    // What the fields' changes started later (as typing and then clicking OK would let it) runs before OK.
    settle();
    String line = "dialog " + title + (missing.isEmpty() ? "" : " (no field " + String.join(", ", missing) + ")");
    ValidationInfo problem = answer.ok() ? doValidate() : null;
    if (answer.ok() && (problem == null || problem.okEnabled)) {
      doOKAction();
      line += ": OK" + (problem == null ? "" : " (warning: " + problem.message + ")");
    }
    else {
      doCancelAction();
      line += ": Cancel" + (problem == null ? "" : " (" + problem.message + ")");
    }
    com.intellij.host.HostDialogs.log(line, rootPane.getContentPane());
  }

  /**
   * Waits, running the queued events, while a content loads in the background (a loading panel; 30 s at most), then 3 s more for the
   * dialog's background work to settle (work that hops off the event thread, as the import dialog's editor synchronization does, leaves
   * no sign to wait on), as a user waits before filling or clicking OK.
   */
  private void settle() {
    runPendingEvents();
    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && com.intellij.util.ui.UIUtil.uiTraverser(rootPane.getContentPane())
      .filter(com.intellij.ui.components.JBLoadingPanel.class).filter(com.intellij.ui.components.JBLoadingPanel::isLoading).isNotEmpty(); ) {
      pause(20);
      runPendingEvents();
    }
    for (long end = System.currentTimeMillis() + 3_000; System.currentTimeMillis() < end; ) {
      pause(20);
      runPendingEvents();
    }
  }

  private static void pause(long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Runs the queued events, and those they queue in turn (a dialog's set-up may hop through several invokeLater calls), until
   * the queue is empty, as a shown dialog's event loop would before the user clicks; at most 100 rounds.
   */
  private static void runPendingEvents() {
    java.awt.EventQueue queue = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
    for (int round = 0; round < 100; round++) {
      if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
        com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(() -> {});
      }
      else {
        java.awt.SecondaryLoop loop = queue.createSecondaryLoop();
        javax.swing.SwingUtilities.invokeLater(loop::exit);
        loop.enter();
      }
      if (queue.peekEvent() == null) return;
    }
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public enum DialogStyle { NO_STYLE, COMPACT }

  protected DialogStyle getStyle() {
    return DialogStyle.NO_STYLE;
  }

  /** The panel that holds the center panel and the buttons. */
  public java.awt.Container getContentPanel() {
    return rootPane.getContentPane();
  }

  public JComponent getContentPane() {
    return (JComponent)rootPane.getContentPane();
  }

  protected String getDimensionServiceKey() {
    return null;
  }

  public void setOKActionEnabled(boolean enabled) {
    okAction.setEnabled(enabled);
  }

  public boolean isOKActionEnabled() {
    return okAction.isEnabled();
  }

  public void setOKButtonText(String text) {
    okAction.putValue(Action.NAME, text);
  }

  public void setCancelButtonText(String text) {
    cancelAction.putValue(Action.NAME, text);
  }

  public void setResizable(boolean resizable) {}

  public void setSize(int width, int height) {
    if (getWindow() != null) getWindow().setSize(width, height);
  }

  public void pack() {
    if (getWindow() != null) getWindow().pack();
  }

  public boolean isShowing() {
    return window != null && window.isShowing();
  }

  public void toFront() {
    if (window != null) window.toFront();
  }

  /** Whether the validation's message stands beside the buttons (rather than under the content). */
  protected boolean shouldAddErrorNearButtons() {
    return false;
  }

  public void setErrorText(String text) {}

  public void setErrorText(String text, JComponent component) {}

  public void repaint() {
    rootPane.repaint();
  }

  /** An OK action of a subclass's own: validates, then OK; enabled while the dialog's OK is. */
  protected class OkAction extends AbstractAction {
    protected OkAction() {
      super(okAction.getValue(Action.NAME).toString());
      setEnabled(okAction.isEnabled());
      okAction.addPropertyChangeListener(e -> {
        if ("enabled".equals(e.getPropertyName())) setEnabled(okAction.isEnabled());
      });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      okAction.actionPerformed(e);
    }
  }

  public boolean isResizable() {
    return !(getWindow() instanceof Dialog d) || d.isResizable();
  }

  /** Whether the window's close button closes the dialog (as Cancel). */
  protected boolean shouldCloseOnCross() {
    return true;
  }

  /** The button of the action among those below the content, or null. */
  protected javax.swing.JButton getButton(Action action) {
    java.util.ArrayDeque<java.awt.Component> queue = new java.util.ArrayDeque<>(java.util.List.of(rootPane.getContentPane()));
    while (!queue.isEmpty()) {
      java.awt.Component c = queue.poll();
      if (c instanceof javax.swing.JButton b && b.getAction() == action) return b;
      if (c instanceof java.awt.Container container) queue.addAll(java.util.List.of(container.getComponents()));
    }
    return null;
  }

  /** A button's action of a subclass: doAction runs when it is pressed. */
  public abstract static class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }

  /** Starts validating the fields as they change; the stand-in validates them when OK is pressed (doValidate). */
  protected void initValidation() {
  }
}
