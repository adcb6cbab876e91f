// Stand-in for the host platform.
package com.intellij.ide.wizard;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A dialog of steps shown one at a time with Back, Next, Finish and Cancel. Leaving a step commits it;
 * Finish commits the steps up to the last one (the last with finishChosen) and closes with OK.
 */
public abstract class AbstractWizard<T extends Step> extends DialogWrapper {
  private final List<T> mySteps = new ArrayList<>();
  private final CardLayout myCards = new CardLayout();
  private final JPanel myContent = new JPanel(myCards);
  private int myCurrent = -1;
  private final Action myPrevious = new AbstractAction("< Back") {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (myCurrent > 0) showStep(myCurrent - 1);
    }
  };
  private final Action myNext = new AbstractAction("Next >") {
    @Override
    public void actionPerformed(ActionEvent e) {
      if (isLastStep()) return;
      if (commitCurrent(false)) showStep(myCurrent + 1);
    }
  };

  public AbstractWizard(String title, Project project) {
    super(project, true);
    setTitle(title);
    getOKAction().putValue(Action.NAME, "Finish");
  }

  protected void addStep(T step) {
    mySteps.add(step);
  }

  @Override
  protected void init() {
    for (int i = 0; i < mySteps.size(); i++) {
      JComponent component = mySteps.get(i).getComponent();
      myContent.add(component == null ? new JPanel() : component, String.valueOf(i));
    }
    super.init();
    if (!mySteps.isEmpty()) showStep(0);
  }

  @Override
  protected JComponent createCenterPanel() {
    return myContent;
  }

  @Override
  protected Action[] createActions() {
    return new Action[]{myPrevious, myNext, getOKAction(), getCancelAction()};
  }

  private void showStep(int index) {
    myCurrent = index;
    T step = mySteps.get(index);
    step._init();
    myContent.remove(index);
    JComponent component = step.getComponent();
    myContent.add(component == null ? new JPanel() : component, String.valueOf(index), index);
    myCards.show(myContent, String.valueOf(index));
    updateWizardButtons();
  }

  private boolean commitCurrent(boolean finishChosen) {
    try {
      mySteps.get(myCurrent)._commit(finishChosen);
      return true;
    }
    catch (CommitStepException e) {
      Messages.showErrorDialog(myContent, e.getMessage());
      return false;
    }
  }

  public T getCurrentStepObject() {
    return myCurrent < 0 ? null : mySteps.get(myCurrent);
  }

  public int getCurrentStep() {
    return myCurrent;
  }

  public int getStepCount() {
    return mySteps.size();
  }

  protected boolean isFirstStep() {
    return myCurrent == 0;
  }

  protected boolean isLastStep() {
    return myCurrent == mySteps.size() - 1;
  }

  protected boolean canGoNext() {
    return !isLastStep();
  }

  protected boolean canFinish() {
    return isLastStep();
  }

  protected void updateWizardButtons() {
    if (myCurrent < 0) return;
    myPrevious.setEnabled(!isFirstStep());
    myNext.setEnabled(canGoNext());
    getOKAction().setEnabled(canFinish());
  }

  @Override
  protected void doOKAction() {
    while (!isLastStep()) {
      if (!commitCurrent(false)) return;
      showStep(myCurrent + 1);
    }
    if (commitCurrent(true)) super.doOKAction();
  }
}
