// Stand-in for the host platform: the look and feel's component outlines: line and focus-ring widths, arc, outline kinds.
package com.intellij.ide.ui.laf.darcula;

import com.intellij.util.ui.JBValue;

import javax.swing.JComponent;

public final class DarculaUIUtil {
  private DarculaUIUtil() {}

  /** How a component's outline is drawn: as an error, a warning, the default button's or the focus ring. */
  public enum Outline { error, warning, defaultButton, focus }

  /** The width of a component's border line. */
  public static final JBValue LW = new JBValue(1);
  /** The width of the focus ring around a component. */
  public static final JBValue BW = new JBValue(2);
  public static final JBValue COMPONENT_ARC = new JBValue(6);

  /** The outline the component asks for with its "JComponent.outline" client property, or null. */
  public static Outline getOutline(JComponent component) {
    Object outline = component.getClientProperty("JComponent.outline");
    return outline == null ? null : Outline.valueOf(outline.toString());
  }
}
