// Stand-in for the host platform: a tree node that is shown through a PresentationData.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  private PresentationData myTemplatePresentation;
  private PresentationData myUpdatedPresentation;

  protected PresentableNodeDescriptor(Project project, NodeDescriptor<?> parentDescriptor) {
    super(project, parentDescriptor);
  }

  @Override
  public final boolean update() {
    PresentationData before = myUpdatedPresentation == null ? null : myUpdatedPresentation.clone();
    PresentationData p = getPresentation();
    p.clear();
    update(p);
    myName = p.getText();
    myClosedIcon = p.getIcon(false);
    return before == null || !java.util.Objects.equals(before.getText(), p.getText()) || before.getIcon(false) != p.getIcon(false);
  }

  protected abstract void update(PresentationData presentation);

  public PresentationData getPresentation() {
    if (myUpdatedPresentation == null) myUpdatedPresentation = createPresentation();
    return myUpdatedPresentation;
  }

  public PresentationData getTemplatePresentation() {
    if (myTemplatePresentation == null) myTemplatePresentation = createPresentation();
    return myTemplatePresentation;
  }

  protected PresentationData createPresentation() {
    return new PresentationData();
  }

  /** A piece of text with its attributes. */
  public static class ColoredFragment {
    private final String myText;
    private final String myToolTip;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      this(text, null, attributes);
    }

    public ColoredFragment(String text, String toolTip, SimpleTextAttributes attributes) {
      myText = text == null ? "" : text;
      myToolTip = toolTip;
      myAttributes = attributes;
    }

    public String getText() {
      return myText;
    }

    public String getToolTip() {
      return myToolTip;
    }

    public SimpleTextAttributes getAttributes() {
      return myAttributes;
    }

    @Override
    public String toString() {
      return myText;
    }
  }
}
