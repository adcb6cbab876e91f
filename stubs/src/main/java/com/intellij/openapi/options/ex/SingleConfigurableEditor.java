// Stand-in for the host platform: a dialog that shows one settings page; OK applies it (a configuration error keeps the
// dialog open and is shown), Cancel leaves it.
package com.intellij.openapi.options.ex;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import javax.swing.JComponent;
import java.awt.Component;

public class SingleConfigurableEditor extends DialogWrapper {
  private final Configurable myConfigurable;
  private JComponent myCenterPanel;

  public SingleConfigurableEditor(Project project, Configurable configurable) {
    this(project, configurable, IdeModalityType.PROJECT);
  }

  public SingleConfigurableEditor(Project project, Configurable configurable, IdeModalityType ideModalityType) {
    super(project, null, true, ideModalityType, true);
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
    init(configurable);
  }

  public SingleConfigurableEditor(Component parent, Configurable configurable) {
    super(null, parent, true, IdeModalityType.PROJECT, true);
    myConfigurable = configurable;
    setTitle(configurable.getDisplayName());
    init(configurable);
  }

  /** Builds the dialog around the page and shows the page's settings. */
  protected void init(Configurable configurable) {
    init();
  }

  public Configurable getConfigurable() {
    return myConfigurable;
  }

  @Override
  protected JComponent createCenterPanel() {
    myCenterPanel = myConfigurable.createComponent();
    myConfigurable.reset();
    return myCenterPanel;
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    JComponent c = myConfigurable.getPreferredFocusedComponent();
    return c != null ? c : myCenterPanel;
  }

  /** Applies the page; a configuration error is shown (unless handled here) and keeps the dialog open. */
  @Override
  protected void doOKAction() {
    try {
      if (myConfigurable.isModified()) myConfigurable.apply();
    }
    catch (ConfigurationException e) {
      if (!processException(e, true)) Messages.showErrorDialog(getProject(), e.getMessage(), e.getTitle());
      return;
    }
    super.doOKAction();
  }

  /** Handles a configuration error itself; false lets the dialog show it. */
  protected boolean processException(ConfigurationException configurationException, boolean isOkAction) {
    return false;
  }

  @Override
  protected void dispose() {
    myConfigurable.disposeUIResources();
    super.dispose();
  }
}
