// Stand-in for the host platform: the rename dialog: the new name (its field labelled "New name:"), the processor's options,
// then, on OK, the rename processor's run.
package com.intellij.refactoring.rename;

import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ProcessingContext;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class RenameDialog extends DialogWrapper {
  private final PsiElement myPsiElement;
  private final JTextField myNameField;

  public RenameDialog(Project project, PsiElement psiElement, PsiElement nameSuggestionContext, Editor editor) {
    super(project, true);
    myPsiElement = psiElement;
    myNameField = new JTextField(psiElement instanceof PsiNamedElement named ? named.getName()
                                 : psiElement instanceof NavigationItem item ? item.getName() : "", 30);
    setTitle("Rename");
    init();
    myNameField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        processNewNameChanged();
      }
    });
  }

  /** The content: the name and the options above the center panel. */
  @Override
  protected void init() {
    super.init();
    JPanel north = new JPanel(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    JLabel label = new JLabel("New name:");
    label.setLabelFor(myNameField);
    north.add(label, constraints);
    north.add(myNameField, constraints);
    createCheckboxes(north, constraints);
    getRootPane().getContentPane().add(north, BorderLayout.NORTH);
  }

  public PsiElement getPsiElement() {
    return myPsiElement;
  }

  public String getNewName() {
    return myNameField.getText().trim();
  }

  /** The files whose references are renamed too: the project's. */
  public SearchScope getRefactoringScope() {
    return GlobalSearchScope.projectScope(getProject());
  }

  public boolean isSearchInComments() {
    return false;
  }

  public boolean isSearchInNonJavaFiles() {
    return false;
  }

  @Override
  protected JComponent createCenterPanel() {
    return null;
  }

  /** Adds the processor's options below the name (none here). */
  protected void createCheckboxes(JPanel panel, GridBagConstraints gbConstraints) {
  }

  protected boolean areButtonsValid() {
    return !getNewName().isEmpty();
  }

  protected void processNewNameChanged() {
    setOKActionEnabled(areButtonsValid());
  }

  /** Refuses a name that the validators registered for the element reject. */
  protected void canRun() throws ConfigurationException {
    for (RenameInputValidator validator : RenameInputValidator.EP_NAME.getExtensionList()) {
      ProcessingContext context = new ProcessingContext();
      if (validator.getPattern().accepts(myPsiElement, context) && !validator.isInputValid(getNewName(), myPsiElement, context)) {
        throw new ConfigurationException("'" + getNewName() + "' is not a valid name");
      }
    }
  }

  @Override
  protected ValidationInfo doValidate() {
    try {
      canRun();
      return null;
    }
    catch (ConfigurationException e) {
      return new ValidationInfo(e.getMessage());
    }
  }

  @Override
  protected void doOKAction() {
    ValidationInfo problem = doValidate();
    if (problem != null) setErrorText(problem.message);
    else doAction();
  }

  /** Closes the dialog and runs the rename. */
  protected void doAction() {
    RenameProcessor processor = createRenameProcessor(getNewName());
    close(OK_EXIT_CODE);
    processor.run();
  }

  protected RenameProcessor createRenameProcessor(String newName) {
    return new RenameProcessor(getProject(), myPsiElement, newName, getRefactoringScope(), isSearchInComments(), isSearchInNonJavaFiles());
  }
}
