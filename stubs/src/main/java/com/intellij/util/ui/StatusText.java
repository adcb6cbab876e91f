// Stand-in for the host platform.
package com.intellij.util.ui;

import java.awt.Component;

/** The text a component shows while it has nothing else to show. */
public class StatusText {
  public static final com.intellij.ui.SimpleTextAttributes DEFAULT_ATTRIBUTES = com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES;
  private final Component owner;
  private String text = "";

  public StatusText(Component owner) {
    this.owner = owner;
  }

  public String getText() {
    return text;
  }

  /** Replaces the whole text, its second lines too. */
  public StatusText setText(String text) {
    secondary.clear();
    secondaryListeners.clear();
    this.text = text == null ? "" : text;
    owner.repaint();
    return this;
  }

  private final java.util.List<String> secondary = new java.util.ArrayList<>();
  private final java.util.List<java.awt.event.ActionListener> secondaryListeners = new java.util.ArrayList<>();

  /** A second line (a link when it has a listener). */
  public StatusText appendSecondaryText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    secondary.add(text);
    secondaryListeners.add(listener);
    owner.repaint();
    return this;
  }

  public StatusText appendText(String text) {
    this.text = this.text + text;
    owner.repaint();
    return this;
  }

  public StatusText appendText(String text, com.intellij.ui.SimpleTextAttributes attributes) {
    return appendText(text);
  }

  public StatusText clear() {
    secondary.clear();
    secondaryListeners.clear();
    return setText("");
  }

  /** The second lines, in order. */
  public java.util.List<String> getSecondaryTexts() {
    return java.util.List.copyOf(secondary);
  }

  /** Clicks the second line of that index (runs its listener). */
  public void clickSecondary(int index) {
    java.awt.event.ActionListener l = secondaryListeners.get(index);
    if (l != null) l.actionPerformed(new java.awt.event.ActionEvent(owner, java.awt.event.ActionEvent.ACTION_PERFORMED, secondary.get(index)));
  }

  /** Paints the text in the middle of the owner. */
  public void paint(java.awt.Component owner, java.awt.Graphics g) {
    String text = getText();
    if (text == null || text.isEmpty() || owner == null || !isStatusVisible()) return;
    java.awt.FontMetrics fm = g.getFontMetrics();
    int x = Math.max(0, (owner.getWidth() - fm.stringWidth(text)) / 2);
    int y = Math.max(fm.getAscent(), owner.getHeight() / 2);
    g.setColor(java.awt.Color.GRAY);
    g.drawString(text, x, y);
  }

  /** Whether the text is painted: while there is one (a subclass may hide it while its owner shows something). */
  protected boolean isStatusVisible() {
    return getText() != null && !getText().isEmpty();
  }

  /** A line of its own: the first line is the text, the next ones are second lines (links when they have a listener). */
  public StatusText appendLine(String text) {
    return appendLine(text, com.intellij.ui.SimpleTextAttributes.REGULAR_ATTRIBUTES, null);
  }

  public StatusText appendLine(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    if (getText().isEmpty() && secondary.isEmpty() && listener == null) return setText(text);
    return appendSecondaryText(text, attributes, listener);
  }

  /** A line with an icon before its text (the stand-in draws text only). */
  public StatusText appendLine(javax.swing.Icon icon, String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    return appendLine(text, attributes, listener);
  }

  /** Text added to the last line (a link of its own when it has a listener). */
  public StatusText appendText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    if (listener != null) return appendSecondaryText(text, attributes, listener);
    if (secondary.isEmpty()) return appendText(text);
    secondary.set(secondary.size() - 1, secondary.get(secondary.size() - 1) + text);
    owner.repaint();
    return this;
  }

  /** The point just below the text, in the owner. */
  public com.intellij.ui.awt.RelativePoint getPointBelow() {
    int lines = 1 + secondary.size();
    return new com.intellij.ui.awt.RelativePoint(owner, new java.awt.Point(owner.getWidth() / 2, owner.getHeight() / 2 + lines * 16));
  }
}
