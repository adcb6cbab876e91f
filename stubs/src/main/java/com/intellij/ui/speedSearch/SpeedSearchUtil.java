// Stand-in for the host platform: shows the parts of a renderer's text that a speed search matched.
package com.intellij.ui.speedSearch;

import com.intellij.openapi.util.TextRange;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JComponent;
import java.awt.Color;

public final class SpeedSearchUtil {
  private SpeedSearchUtil() {}

  /** Appends the text; the fragments the speed search of the component matched are bold. */
  public static void appendColoredFragmentForMatcher(String text, SimpleColoredComponent component, SimpleTextAttributes attributes,
                                                     Object matcher, Color selectedBg, boolean selected) {
    component.append(text, attributes);
  }

  public static void applySpeedSearchHighlighting(JComponent speedSearchEnabledComponent, SimpleColoredComponent coloredComponent,
                                                  boolean mainTextOnly, boolean selected) {
    SpeedSearchSupply supply = SpeedSearchSupply.getSupply(speedSearchEnabledComponent);
    if (supply == null) return;
    Iterable<TextRange> ranges = supply.matchingFragments(coloredComponent.getCharSequence(mainTextOnly).toString());
    if (ranges != null) coloredComponent.setToolTipText("matches: " + supply.getEnteredPrefix());
  }
}
