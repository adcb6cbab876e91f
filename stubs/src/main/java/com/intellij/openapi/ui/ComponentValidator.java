// Stand-in for the host platform.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** Validates an input component: its problem, if any, shown as the component's tool tip. */
public class ComponentValidator {
  private static final String KEY = "ComponentValidator";
  /** How the outline of a component with a browse button is drawn: the component itself. */
  public static final Function<JComponent, JComponent> CWBB_PROVIDER = c -> c;

  private final Disposable parentDisposable;
  private Supplier<? extends ValidationInfo> validator;
  private JComponent component;
  private ValidationInfo info;

  public ComponentValidator(Disposable parentDisposable) {
    this.parentDisposable = parentDisposable;
  }

  public ComponentValidator withValidator(Supplier<? extends ValidationInfo> validator) {
    this.validator = validator;
    return this;
  }

  public ComponentValidator withOutlineProvider(Function<JComponent, JComponent> outlineProvider) {
    return this;
  }

  /** Attaches the validator to the component until the parent disposable goes away. */
  public ComponentValidator installOn(JComponent component) {
    this.component = component;
    component.putClientProperty(KEY, this);
    Disposer.register(parentDisposable, () -> component.putClientProperty(KEY, null));
    return this;
  }

  public static Optional<ComponentValidator> getInstance(JComponent component) {
    return Optional.ofNullable((ComponentValidator)component.getClientProperty(KEY));
  }

  public ValidationInfo getValidationInfo() {
    return info;
  }

  public void updateInfo(ValidationInfo info) {
    this.info = info;
    if (component != null) component.setToolTipText(info == null ? null : info.message);
  }

  /** Runs the validator and shows what it found. */
  public void revalidate() {
    if (validator != null) updateInfo(validator.get());
  }

  /** Revalidates the text component at each change of its document. */
  public ComponentValidator andRegisterOnDocumentListener(javax.swing.text.JTextComponent textComponent) {
    textComponent.getDocument().addDocumentListener(new com.intellij.ui.DocumentAdapter() {
      @Override
      protected void textChanged(javax.swing.event.DocumentEvent e) {
        revalidate();
      }
    });
    return this;
  }
}
