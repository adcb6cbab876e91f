// Stand-in for the host platform: the unchangeable values of text attributes.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

public final class AttributesFlyweight {
  private final Color myForeground;
  private final Color myBackground;
  private final Color myEffectColor;

  AttributesFlyweight(Color foreground, Color background, Color effectColor) {
    myForeground = foreground;
    myBackground = background;
    myEffectColor = effectColor;
  }

  public Color getForeground() {
    return myForeground;
  }

  public Color getBackground() {
    return myBackground;
  }

  public Color getEffectColor() {
    return myEffectColor;
  }

  public AttributesFlyweight withForeground(Color foreground) {
    return new AttributesFlyweight(foreground, myBackground, myEffectColor);
  }

  public AttributesFlyweight withBackground(Color background) {
    return new AttributesFlyweight(myForeground, background, myEffectColor);
  }
}
