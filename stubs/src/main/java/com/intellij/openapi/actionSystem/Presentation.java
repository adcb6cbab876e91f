// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

/** Text, description, icon and the enabled/visible flags of an action in one place. */
public final class Presentation implements Cloneable {
  /** A text supplier that gives no text. */
  public static final Supplier<String> NULL_STRING = () -> null;

  private String text;
  private String description;
  private Icon icon;
  private boolean enabled = true;
  private boolean visible = true;

  public Presentation() {}

  /** A presentation for an action's template (the one its events copy). */
  public static Presentation newTemplatePresentation() {
    return new Presentation();
  }

  /** Takes the text, description, icon and flags of the other presentation. */
  public void copyFrom(Presentation other) {
    text = other.text;
    description = other.description;
    icon = other.icon;
    enabled = other.enabled;
    visible = other.visible;
  }

  private Icon disabledIcon;
  private Icon hoveredIcon;
  private Icon selectedIcon;

  public Icon getDisabledIcon() { return disabledIcon; }
  public void setDisabledIcon(Icon icon) { this.disabledIcon = icon; }
  public Icon getHoveredIcon() { return hoveredIcon; }
  public void setHoveredIcon(Icon icon) { this.hoveredIcon = icon; }
  public Icon getSelectedIcon() { return selectedIcon; }
  public void setSelectedIcon(Icon icon) { this.selectedIcon = icon; }

  public Presentation(String text) {
    this.text = text;
  }

  public String getText() { return text; }
  private KeepPopupOnPerform keepPopupOnPerform = KeepPopupOnPerform.Never;
  public void setKeepPopupOnPerform(KeepPopupOnPerform keep) { keepPopupOnPerform = keep; }
  public KeepPopupOnPerform getKeepPopupOnPerform() { return keepPopupOnPerform; }
  public void setTextWithMnemonic(Supplier<com.intellij.openapi.util.text.TextWithMnemonic> text) { this.text = text.get().getText(); }
  public void setText(String text) { this.text = text; }
  public void setText(Supplier<String> text) { this.text = text.get(); }
  /** Sets the text; a mnemonic marker in it is kept as written. */
  public void setText(String text, boolean mayContainMnemonic) { this.text = text; }
  public String getDescription() { return description; }
  public void setDescription(String description) { this.description = description; }
  public void setDescription(@org.jetbrains.annotations.NotNull Supplier<String> description) { this.description = description.get(); }
  public Icon getIcon() { return icon; }
  public void setIcon(Icon icon) { this.icon = icon; }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public boolean isEnabledAndVisible() { return enabled && visible; }

  public void setEnabledAndVisible(boolean value) {
    enabled = value;
    visible = value;
  }

  private java.util.Map<com.intellij.openapi.util.Key<?>, Object> clientProperties = new java.util.concurrent.ConcurrentHashMap<>();

  /** Sets an extra property; null removes it. */
  public <T> void putClientProperty(com.intellij.openapi.util.Key<T> key, T value) {
    if (value == null) clientProperties.remove(key);
    else clientProperties.put(key, value);
  }

  @SuppressWarnings("unchecked")
  public <T> T getClientProperty(com.intellij.openapi.util.Key<T> key) {
    return (T)clientProperties.get(key);
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation)super.clone();
      copy.clientProperties = new java.util.concurrent.ConcurrentHashMap<>(clientProperties);
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  private boolean performGroup;
  private boolean popupGroup;
  private boolean hideGroupIfEmpty;
  private boolean disableGroupIfEmpty = true;

  /** A popup group that is also an action (clicking it performs it). */
  public boolean isPerformGroup() { return performGroup; }
  public void setPerformGroup(boolean performGroup) { this.performGroup = performGroup; }
  public boolean isPopupGroup() { return popupGroup; }
  public void setPopupGroup(boolean popupGroup) { this.popupGroup = popupGroup; }
  public boolean isHideGroupIfEmpty() { return hideGroupIfEmpty; }
  public void setHideGroupIfEmpty(boolean hide) { this.hideGroupIfEmpty = hide; }
  public boolean isDisableGroupIfEmpty() { return disableGroupIfEmpty; }
  public void setDisableGroupIfEmpty(boolean disable) { this.disableGroupIfEmpty = disable; }
}
