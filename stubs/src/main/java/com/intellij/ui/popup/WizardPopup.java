// Stand-in for the host platform: popups made of steps.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.PopupStep;

/** A popup that shows a step and may open the next steps as popups of their own. */
public interface WizardPopup extends JBPopup {
  Project getProject();

  PopupStep<?> getStep();
}
