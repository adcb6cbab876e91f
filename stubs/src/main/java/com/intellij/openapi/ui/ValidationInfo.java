// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JComponent;

/** A problem with an input field's value; okEnabled tells whether the dialog may still be confirmed. */
public final class ValidationInfo {
  public final String message;
  public final JComponent component;
  public boolean okEnabled;

  public ValidationInfo(String message, JComponent component) {
    this.message = message;
    this.component = component;
  }

  /** A problem of the dialog as a whole. */
  public ValidationInfo(String message) {
    this(message, null);
  }

  public boolean warning;

  /** A warning, not an error. */
  public ValidationInfo asWarning() {
    warning = true;
    return this;
  }

  public ValidationInfo withOKEnabled() {
    okEnabled = true;
    return this;
  }

  /** The same problem, of the component. */
  public ValidationInfo forComponent(JComponent component) {
    ValidationInfo result = new ValidationInfo(message, component);
    result.warning = warning;
    result.okEnabled = okEnabled;
    return result;
  }
}
