// Stand-in for the host platform: builds a dialog from a center panel and actions.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class DialogBuilder implements Disposable {
  private final MyDialogWrapper myDialog;
  private final List<Action> myActions = new ArrayList<>();
  private final List<Disposable> myDisposables = new ArrayList<>();
  private JComponent myCenterPanel;
  private JComponent myNorthPanel;
  private JComponent myPreferredFocus;
  private Runnable myOkOperation;
  private Runnable myCancelOperation;
  private CustomizableAction myOkAction;
  private boolean myOkEnabled = true;

  public DialogBuilder() {
    this((Project)null);
  }

  public DialogBuilder(Project project) {
    myDialog = new MyDialogWrapper(project, null);
  }

  public DialogBuilder(Component parent) {
    myDialog = new MyDialogWrapper(null, parent);
  }

  /** An action whose text can be set. */
  public interface CustomizableAction {
    void setText(String text);
  }

  private final class BuilderAction extends AbstractAction implements CustomizableAction {
    private final boolean myOk;

    BuilderAction(String name, boolean ok) {
      super(name);
      myOk = ok;
    }

    @Override
    public void setText(String text) {
      putValue(NAME, text);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      if (myOk) {
        if (myOkOperation != null) myOkOperation.run();
        else myDialog.close(DialogWrapper.OK_EXIT_CODE);
      }
      else {
        if (myCancelOperation != null) myCancelOperation.run();
        else myDialog.close(DialogWrapper.CANCEL_EXIT_CODE);
      }
    }
  }

  public DialogBuilder title(String title) {
    setTitle(title);
    return this;
  }

  public DialogBuilder centerPanel(JComponent panel) {
    setCenterPanel(panel);
    return this;
  }

  public DialogBuilder dimensionKey(String key) {
    return this;
  }

  public DialogBuilder resizable(boolean resizable) {
    return this;
  }

  public DialogBuilder okActionEnabled(boolean enabled) {
    setOkActionEnabled(enabled);
    return this;
  }

  public void setTitle(String title) {
    myDialog.setTitle(title);
  }

  public void setCenterPanel(JComponent panel) {
    myCenterPanel = panel;
  }

  public void setNorthPanel(JComponent panel) {
    myNorthPanel = panel;
  }

  public void setPreferredFocusComponent(JComponent component) {
    myPreferredFocus = component;
  }

  public void setDimensionServiceKey(String key) {}

  public void setHelpId(String helpId) {}

  public void setOkActionEnabled(boolean enabled) {
    myOkEnabled = enabled;
    if (myOkAction instanceof Action a) a.setEnabled(enabled);
  }

  public void setOkOperation(Runnable runnable) {
    myOkOperation = runnable;
  }

  public void setCancelOperation(Runnable runnable) {
    myCancelOperation = runnable;
  }

  public CustomizableAction addOkAction() {
    BuilderAction action = new BuilderAction("OK", true);
    action.setEnabled(myOkEnabled);
    myOkAction = action;
    myActions.add(action);
    return action;
  }

  public CustomizableAction addCancelAction() {
    BuilderAction action = new BuilderAction("Cancel", false);
    myActions.add(action);
    return action;
  }

  public void addAction(Action action) {
    myActions.add(action);
  }

  public void removeAllActions() {
    myActions.clear();
    myOkAction = null;
  }

  public CustomizableAction getOkAction() {
    return myOkAction;
  }

  public void addDisposable(Disposable disposable) {
    myDisposables.add(disposable);
  }

  public DialogWrapper getDialogWrapper() {
    return myDialog;
  }

  public java.awt.Window getWindow() {
    return myDialog.getWindow();
  }

  public int show() {
    myDialog.build();
    myDialog.show();
    return myDialog.getExitCode();
  }

  public boolean showAndGet() {
    return show() == DialogWrapper.OK_EXIT_CODE;
  }

  public void showNotModal() {
    myDialog.setModal(false);
    myDialog.build();
    myDialog.show();
  }

  @Override
  public void dispose() {
    for (Disposable d : myDisposables) Disposer.dispose(d);
    myDisposables.clear();
  }

  private final class MyDialogWrapper extends DialogWrapper {
    MyDialogWrapper(Project project, Component parent) {
      super(project, parent, true, IdeModalityType.IDE, false);
    }

    void build() {
      init();
    }

    @Override
    protected JComponent createCenterPanel() {
      JPanel panel = new JPanel(new BorderLayout());
      if (myNorthPanel != null) panel.add(myNorthPanel, BorderLayout.NORTH);
      if (myCenterPanel != null) panel.add(myCenterPanel, BorderLayout.CENTER);
      List<Action> actions = myActions.isEmpty() ? List.of(getOKAction(), getCancelAction()) : myActions;
      JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      for (Action a : actions) south.add(new JButton(a));
      panel.add(south, BorderLayout.SOUTH);
      return panel;
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return myPreferredFocus;
    }

    /** OK runs the builder's OK operation, as its OK button does. */
    @Override
    protected void doOKAction() {
      if (myCenterPanel instanceof DialogPanel panel) panel.apply();
      if (myOkOperation != null) myOkOperation.run();
      else super.doOKAction();
    }

    /** A disabled OK button can't be pressed (an answered dialog is closed with Cancel then). */
    @Override
    protected ValidationInfo doValidate() {
      return myOkAction instanceof Action a && !a.isEnabled() ? new ValidationInfo("OK is disabled") : null;
    }

    @Override
    protected void dispose() {
      DialogBuilder.this.dispose();
    }
  }

  private final CustomizableAction myCancelAction = new CustomizableAction() {
    private String myText = "Cancel";

    @Override
    public void setText(String text) {
      myText = text;
    }
  };

  public CustomizableAction getCancelAction() {
    return myCancelAction;
  }
}
