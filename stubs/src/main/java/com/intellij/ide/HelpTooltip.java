// Stand-in for the host platform.
package com.intellij.ide;

import javax.swing.JComponent;

/** A tooltip with a title and a description, shown as the component's tooltip text. */
public class HelpTooltip {
  private String title;
  private String description;

  public HelpTooltip setTitle(String title) {
    this.title = title;
    return this;
  }

  public HelpTooltip setDescription(String description) {
    this.description = description;
    return this;
  }

  public void installOn(JComponent component) {
    StringBuilder text = new StringBuilder("<html>");
    if (title != null) text.append("<b>").append(title).append("</b>");
    if (title != null && description != null) text.append("<br>");
    if (description != null) text.append(description);
    component.setToolTipText(text.append("</html>").toString());
  }
}
