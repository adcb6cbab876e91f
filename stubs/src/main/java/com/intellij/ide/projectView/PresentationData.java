// Stand-in for the host platform: how a node is shown (text, coloured fragments, icon, tooltip, location).
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.Icon;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class PresentationData implements ItemPresentation, Cloneable {
  private final List<PresentableNodeDescriptor.ColoredFragment> myColoredText = new ArrayList<>();
  private String myPresentableText;
  private String myLocationString;
  private String myTooltip;
  private Icon myIcon;
  private Color myForcedTextForeground;
  private Color myBackground;

  public PresentationData() {}

  public PresentationData(String presentableText, String locationString, Icon icon, Object attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
  }

  @Override
  public String getPresentableText() {
    return myPresentableText;
  }

  public void setPresentableText(String presentableText) {
    myPresentableText = presentableText;
  }

  @Override
  public String getLocationString() {
    return myLocationString;
  }

  public void setLocationString(String locationString) {
    myLocationString = locationString;
  }

  @Override
  public Icon getIcon(boolean open) {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public Color getForcedTextForeground() {
    return myForcedTextForeground;
  }

  public void setForcedTextForeground(Color color) {
    myForcedTextForeground = color;
  }

  public Color getBackground() {
    return myBackground;
  }

  public void setBackground(Color background) {
    myBackground = background;
  }

  public List<PresentableNodeDescriptor.ColoredFragment> getColoredText() {
    return myColoredText;
  }

  public void addText(String text, SimpleTextAttributes attributes) {
    myColoredText.add(new PresentableNodeDescriptor.ColoredFragment(text, attributes));
  }

  public void addText(PresentableNodeDescriptor.ColoredFragment fragment) {
    myColoredText.add(fragment);
  }

  public void clearText() {
    myColoredText.clear();
  }

  public void clear() {
    myColoredText.clear();
    myPresentableText = null;
    myLocationString = null;
    myTooltip = null;
    myIcon = null;
    myForcedTextForeground = null;
    myBackground = null;
  }

  /** The coloured fragments' text, or the presentable text when there are none. */
  public String getText() {
    if (myColoredText.isEmpty()) return myPresentableText;
    StringBuilder b = new StringBuilder();
    for (PresentableNodeDescriptor.ColoredFragment f : myColoredText) b.append(f.getText());
    return b.toString();
  }

  public void copyFrom(PresentationData from) {
    if (from == this) return;
    clear();
    myColoredText.addAll(from.myColoredText);
    myPresentableText = from.myPresentableText;
    myLocationString = from.myLocationString;
    myTooltip = from.myTooltip;
    myIcon = from.myIcon;
    myForcedTextForeground = from.myForcedTextForeground;
    myBackground = from.myBackground;
  }

  @Override
  public PresentationData clone() {
    PresentationData copy = new PresentationData();
    copy.copyFrom(this);
    return copy;
  }
}
