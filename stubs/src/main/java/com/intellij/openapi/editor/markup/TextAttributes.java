// Stand-in for the host platform.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/** Colors of a range of text: foreground, background and an effect (underline) color. */
public class TextAttributes {
  private Color foregroundColor;
  private Color backgroundColor;
  private Color effectColor;

  public TextAttributes() {}

  /** The attributes' values, as an unchangeable value. */
  public AttributesFlyweight getFlyweight() {
    return new AttributesFlyweight(foregroundColor, backgroundColor, effectColor);
  }

  public static TextAttributes fromFlyweight(AttributesFlyweight flyweight) {
    return new TextAttributes(flyweight.getForeground(), flyweight.getBackground(), flyweight.getEffectColor());
  }

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(Color color) {
    foregroundColor = color;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color color) {
    backgroundColor = color;
  }

  public Color getEffectColor() {
    return effectColor;
  }

  public void setEffectColor(Color color) {
    effectColor = color;
  }

  private EffectType effectType;
  private int fontType;

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this(foregroundColor, backgroundColor, effectColor);
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public EffectType getEffectType() {
    return effectType;
  }

  public void setEffectType(EffectType effectType) {
    this.effectType = effectType;
  }

  /** Font.PLAIN, BOLD, ITALIC. */
  public int getFontType() {
    return fontType;
  }

  public void setFontType(int fontType) {
    this.fontType = fontType;
  }

  public TextAttributes clone() {
    return new TextAttributes(foregroundColor, backgroundColor, effectColor, effectType, fontType);
  }

  /** The attributes of the first with the non-null ones of the second over them. */
  public static TextAttributes merge(TextAttributes under, TextAttributes above) {
    if (under == null) return above;
    if (above == null) return under;
    TextAttributes result = under.clone();
    if (above.getForegroundColor() != null) result.setForegroundColor(above.getForegroundColor());
    if (above.getBackgroundColor() != null) result.setBackgroundColor(above.getBackgroundColor());
    if (above.getEffectColor() != null) result.setEffectColor(above.getEffectColor());
    if (above.getEffectType() != null) result.setEffectType(above.getEffectType());
    if (above.getFontType() != 0) result.setFontType(above.getFontType());
    return result;
  }
}
