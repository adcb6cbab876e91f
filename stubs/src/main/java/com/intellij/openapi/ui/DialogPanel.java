// Stand-in for the host platform.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.awt.Color;
import java.awt.GridBagLayout;

/** The panel the UI DSL builds. */
public class DialogPanel extends JPanel {
  public DialogPanel() {
    super(new GridBagLayout());
  }

  public DialogPanel withBorder(javax.swing.border.Border border) {
    setBorder(border);
    return this;
  }

  public DialogPanel withMinimumWidth(int width) {
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
    return this;
  }

  public DialogPanel withPreferredWidth(int width) {
    setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    return this;
  }

  private final java.util.List<Runnable> applyCallbacks = new java.util.ArrayList<>();
  private final java.util.List<Runnable> resetCallbacks = new java.util.ArrayList<>();
  private final java.util.List<java.util.function.Supplier<ValidationInfo>> validators = new java.util.ArrayList<>();

  /** A binding of the panel: apply writes the component's value to its property, reset the other way. */
  public void registerBinding(Runnable apply, Runnable reset) {
    applyCallbacks.add(apply);
    resetCallbacks.add(reset);
  }

  /** Starts the cells' validators for the parent's lifetime (they run from the start here, on validateAll()). */
  public void registerValidators(com.intellij.openapi.Disposable parent) {
  }

  /**
   * Starts the cells' validators for the parent's lifetime; the callback hears each component's problem (of those that
   * have one) whenever a component the validators check changes.
   */
  public void registerValidators(com.intellij.openapi.Disposable parent,
                                 java.util.function.Consumer<java.util.Map<javax.swing.JComponent, ValidationInfo>> callback) {
    com.intellij.ui.UserActivityWatcher watcher = new com.intellij.ui.UserActivityWatcher();
    watcher.addUserActivityListener(() -> {
      java.util.Map<javax.swing.JComponent, ValidationInfo> result = new java.util.LinkedHashMap<>();
      for (ValidationInfo info : validateAll()) result.putIfAbsent(info.component, info);
      callback.accept(result);
    });
    watcher.register(this);
  }

  public void registerValidator(java.util.function.Supplier<ValidationInfo> validator) {
    validators.add(validator);
  }

  /** The cells' validators, each giving its component's problem or null. */
  public java.util.List<kotlin.jvm.functions.Function0<ValidationInfo>> getValidateCallbacks() {
    java.util.List<kotlin.jvm.functions.Function0<ValidationInfo>> result = new java.util.ArrayList<>();
    for (java.util.function.Supplier<ValidationInfo> validator : validators) result.add(validator::get);
    return result;
  }

  private final java.util.List<java.util.function.BooleanSupplier> modifiedChecks = new java.util.ArrayList<>();
  private com.intellij.ui.UserActivityWatcher activityWatcher;
  private boolean userChanged;

  /** A check of whether a binding's component differs from its property. */
  public void registerModifiedCheck(java.util.function.BooleanSupplier check) {
    modifiedChecks.add(check);
  }

  /** Whether a binding differs from its property, or the user changed a field since the last reset or apply. */
  public boolean isModified() {
    for (java.util.function.BooleanSupplier check : modifiedChecks) if (check.getAsBoolean()) return true;
    return userChanged;
  }

  private void watchUser() {
    if (activityWatcher != null) return;
    activityWatcher = new com.intellij.ui.UserActivityWatcher();
    activityWatcher.addUserActivityListener(() -> userChanged = true);
    activityWatcher.register(this);
  }

  /** Writes the components' values to their properties. */
  public void apply() {
    applyCallbacks.forEach(Runnable::run);
    userChanged = false;
    watchUser();
  }

  /** Sets the components from their properties. */
  public void reset() {
    resetCallbacks.forEach(Runnable::run);
    userChanged = false;
    watchUser();
  }

  private final java.util.List<DialogPanel> integratedPanels = new java.util.ArrayList<>();

  /** Makes the applying, resetting, validating and modification of another panel (a tab inside this one) go through this one. */
  public void registerIntegratedPanel(DialogPanel panel) {
    integratedPanels.add(panel);
    registerBinding(panel::apply, panel::reset);
    registerModifiedCheck(panel::isModified);
  }

  /** What the validators find wrong, in the order they were added (then the integrated panels'). */
  public java.util.List<ValidationInfo> validateAll() {
    java.util.List<ValidationInfo> result = new java.util.ArrayList<>();
    for (java.util.function.Supplier<ValidationInfo> validator : validators) {
      ValidationInfo info = validator.get();
      if (info != null) result.add(info);
    }
    for (DialogPanel panel : integratedPanels) result.addAll(panel.validateAll());
    return result;
  }

  public DialogPanel withBackground(Color background) {
    setBackground(background);
    return this;
  }
}
