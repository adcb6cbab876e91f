// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  private final Presentation templatePresentation = new Presentation();

  protected AnAction() {}

  protected AnAction(String text) {
    templatePresentation.setText(text);
  }

  protected AnAction(Supplier<String> text) {
    this(text.get());
  }

  protected AnAction(Icon icon) {
    templatePresentation.setIcon(icon);
  }

  protected AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  protected AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    this(text.get(), description == null ? null : description.get(), icon);
  }

  protected AnAction(Supplier<String> text, Icon icon) {
    this(text.get(), null, icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  /** Whether the action works in an injected language fragment's context (the host has no injected fragments: nothing to do). */
  public void setInjectedContext(boolean worksInInjected) {
  }

  /** Whether a toolbar shows the action's text beside its icon. */
  public boolean displayTextInToolbar() {
    return false;
  }

  /** Whether a toolbar shows the action's text in a smaller font. */
  public boolean useSmallerFontForTextInToolbar() {
    return false;
  }

  public void update(AnActionEvent e) {}

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /** The project of the event's context; null for no event. */
  public static com.intellij.openapi.project.Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getProject();
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public boolean isDumbAware() {
    return this instanceof DumbAware;
  }

  @Override
  public String toString() {
    return String.valueOf(getTemplateText());
  }

  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private boolean enabledInModalContext;

  /** Whether the action runs while a modal dialog is shown. */
  public boolean isEnabledInModalContext() {
    return enabledInModalContext;
  }

  public final void setEnabledInModalContext(boolean enabledInModalContext) {
    this.enabledInModalContext = enabledInModalContext;
  }

  private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

  public final ShortcutSet getShortcutSet() {
    return shortcutSet;
  }

  public final void setShortcutSet(ShortcutSet shortcutSet) {
    this.shortcutSet = shortcutSet == null ? CustomShortcutSet.EMPTY : shortcutSet;
  }

  /** The text, description, icon and shortcuts of the other action. */
  public final void copyFrom(AnAction source) {
    Presentation from = source.getTemplatePresentation();
    Presentation to = getTemplatePresentation();
    to.setText(from.getText());
    to.setDescription(from.getDescription());
    to.setIcon(from.getIcon());
    setShortcutSet(source.getShortcutSet());
  }

  public final void copyShortcutFrom(AnAction source) {
    setShortcutSet(source.getShortcutSet());
  }

  /** The shortcuts run this action when pressed in the component (or in what it contains). */
  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component) {
    setShortcutSet(shortcutSet);
    registerCustomShortcutSet(component, null);
  }

  public final void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    setShortcutSet(shortcutSet);
    registerCustomShortcutSet(component, parentDisposable);
  }

  public final void registerCustomShortcutSet(int keyCode, int modifiers, javax.swing.JComponent component) {
    registerCustomShortcutSet(new CustomShortcutSet(javax.swing.KeyStroke.getKeyStroke(keyCode, modifiers)), component);
  }

  public final void registerCustomShortcutSet(javax.swing.JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    if (component == null) return;
    AnAction self = this;
    String key = "AnAction." + System.identityHashCode(this);
    javax.swing.Action swingAction = new javax.swing.AbstractAction() {
      @Override
      public void actionPerformed(java.awt.event.ActionEvent event) {
        DataContext context = com.intellij.ide.DataManager.getInstance().getDataContext(component);
        AnActionEvent e = AnActionEvent.createFromAnAction(self, null, ActionPlaces.UNKNOWN, context);
        self.update(e);
        if (e.getPresentation().isEnabled()) self.actionPerformed(e);
      }
    };
    component.getActionMap().put(key, swingAction);
    java.util.List<javax.swing.KeyStroke> strokes = new java.util.ArrayList<>();
    for (Shortcut s : shortcutSet.getShortcuts()) {
      if (s instanceof KeyboardShortcut k && k.getSecondKeyStroke() == null) {
        strokes.add(k.getFirstKeyStroke());
        component.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(k.getFirstKeyStroke(), key);
      }
    }
    if (parentDisposable != null) {
      com.intellij.openapi.util.Disposer.register(parentDisposable, () -> unregisterCustomShortcutSet(component));
    }
  }

  public final void unregisterCustomShortcutSet(javax.swing.JComponent component) {
    if (component == null) return;
    String key = "AnAction." + System.identityHashCode(this);
    component.getActionMap().remove(key);
    javax.swing.InputMap map = component.getInputMap(javax.swing.JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    javax.swing.KeyStroke[] keys = map.keys();
    if (keys != null) for (javax.swing.KeyStroke k : keys) if (key.equals(map.get(k))) map.remove(k);
  }
}
