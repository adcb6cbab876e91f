// Stand-in for the host platform: renders a tree node from its presentation (coloured fragments, or text, and icon).
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class NodeRenderer extends ColoredTreeCellRenderer {
  @Override
  public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                    boolean hasFocus) {
    ItemPresentation presentation = getPresentation(value);
    if (presentation == null) {
      Object o = value instanceof DefaultMutableTreeNode n ? n.getUserObject() : value;
      if (o != null) append(o.toString());
      return;
    }
    setIcon(presentation.getIcon(expanded));
    if (presentation instanceof PresentationData data && !data.getColoredText().isEmpty()) {
      for (PresentableNodeDescriptor.ColoredFragment f : data.getColoredText()) {
        append(f.getText(), f.getAttributes() == null ? SimpleTextAttributes.REGULAR_ATTRIBUTES : f.getAttributes());
      }
    }
    else if (presentation.getPresentableText() != null) append(presentation.getPresentableText());
    String location = presentation.getLocationString();
    if (location != null && !location.isEmpty()) append(" " + location, SimpleTextAttributes.GRAY_ATTRIBUTES);
    if (presentation instanceof PresentationData data && data.getTooltip() != null) setToolTipText(data.getTooltip());
  }

  /** The presentation of a node: that of its descriptor (a DefaultMutableTreeNode's user object counts), or null. */
  protected ItemPresentation getPresentation(Object node) {
    Object o = node instanceof DefaultMutableTreeNode n ? n.getUserObject() : node;
    if (o instanceof PresentableNodeDescriptor<?> d) return d.getPresentation();
    if (o instanceof ItemPresentation p) return p;
    return null;
  }
}
