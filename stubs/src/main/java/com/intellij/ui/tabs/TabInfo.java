// Stand-in for the host platform: one tab: its component, text, icon, tooltip and an object of the caller's.
package com.intellij.ui.tabs;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.util.text.HtmlChunk;
import com.intellij.ui.tabs.impl.TabLabel;

import javax.swing.Icon;
import javax.swing.JComponent;

public class TabInfo {
  private JComponent myComponent;
  private String myText = "";
  private Icon myIcon;
  private String myTooltip;
  private Object myObject;
  private boolean myHidden;
  private boolean myEnabled = true;
  private JComponent myPreferredFocusable;
  private ActionGroup myTabLabelActions;
  /** The label the tabs show for this tab, once the tab is added. */
  public TabLabel tabLabel;

  public TabInfo(JComponent component) {
    myComponent = component;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public TabInfo setComponent(JComponent component) {
    myComponent = component;
    return this;
  }

  public String getText() {
    return myText;
  }

  public TabInfo setText(String text) {
    myText = text == null ? "" : text;
    if (tabLabel != null) tabLabel.setText(myText);
    return this;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public TabInfo setIcon(Icon icon) {
    myIcon = icon;
    return this;
  }

  public String getTooltipText() {
    return myTooltip;
  }

  public TabInfo setTooltipText(String text) {
    myTooltip = text;
    return this;
  }

  public TabInfo setTooltipText(HtmlChunk text) {
    return setTooltipText(text == null ? null : text.toString());
  }

  public Object getObject() {
    return myObject;
  }

  public TabInfo setObject(Object object) {
    myObject = object;
    return this;
  }

  public boolean isHidden() {
    return myHidden;
  }

  public void setHidden(boolean hidden) {
    myHidden = hidden;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public TabInfo setEnabled(boolean enabled) {
    myEnabled = enabled;
    return this;
  }

  public boolean isPinned() {
    return false;
  }

  public JComponent getPreferredFocusableComponent() {
    return myPreferredFocusable != null ? myPreferredFocusable : myComponent;
  }

  public TabInfo setPreferredFocusableComponent(JComponent component) {
    myPreferredFocusable = component;
    return this;
  }

  public TabInfo setTabLabelActions(ActionGroup group, String place) {
    myTabLabelActions = group;
    return this;
  }

  public ActionGroup getTabLabelActions() {
    return myTabLabelActions;
  }

  @Override
  public String toString() {
    return myText;
  }

  private JComponent myLastFocusOwner;
  private java.awt.Color myDefaultForeground;

  public JComponent getLastFocusOwner() {
    return myLastFocusOwner;
  }

  public void setLastFocusOwner(JComponent owner) {
    myLastFocusOwner = owner;
  }

  public java.awt.Color getDefaultForeground() {
    return myDefaultForeground;
  }

  public TabInfo setDefaultForeground(java.awt.Color color) {
    myDefaultForeground = color;
    return this;
  }

  /** Empties the text (to be built again by appending fragments). */
  public TabInfo clearText(boolean invalidate) {
    return setText("");
  }

  /** Appends a fragment to the text; the stand-in's tab label shows plain text, so the attributes are not kept. */
  public TabInfo append(String fragment, com.intellij.ui.SimpleTextAttributes attributes) {
    return setText(myText + fragment);
  }
}
