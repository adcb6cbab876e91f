// Stand-in for the host platform.
package com.intellij.ide;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.Supplier;

/** A tooltip with a title and a description, shown as the component's tooltip text. */
public class HelpTooltip {
  /** Where the tooltip shows beside its component. */
  public enum Alignment { BOTTOM }

  protected Supplier<String> title;
  protected String description;
  private Alignment myLocation = Alignment.BOTTOM;

  public HelpTooltip setTitle(String title) {
    this.title = title == null ? null : () -> title;
    return this;
  }

  public HelpTooltip setDescription(String description) {
    this.description = description;
    return this;
  }

  public HelpTooltip setLocation(Alignment location) {
    myLocation = location;
    return this;
  }

  public void installOn(JComponent component) {
    component.setToolTipText(html());
  }

  private String html() {
    StringBuilder text = new StringBuilder("<html>");
    if (title != null) text.append("<b>").append(title.get()).append("</b>");
    if (title != null && description != null) text.append("<br>");
    if (description != null) text.append(description);
    return text.append("</html>").toString();
  }

  /** The panel the tooltip shows; made each time it shows. */
  protected JPanel createTipPanel() {
    JPanel panel = new JPanel();
    panel.add(new JLabel(html()));
    return panel;
  }

  /** Whether the tooltip closes when its component asks to, even with the pointer over it. */
  protected boolean shouldForceHiding() {
    return true;
  }

  protected MouseListener createIsOverTipMouseListener() {
    return new OverTipMouseListener();
  }

  /** Hides the tooltip when the pointer leaves its panel. */
  protected class OverTipMouseListener extends MouseAdapter {
    @Override
    public void mouseExited(MouseEvent e) {
      doExit();
    }

    /** Ends the showing of the tooltip (the stand-in's tooltip is the component's tooltip text, which Swing hides itself). */
    protected void doExit() {
    }
  }
}
