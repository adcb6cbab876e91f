/*
 * Supplies border and fill styling for a ClusterShape node and switches between its normal and
 * selected look by whether the node's hierarchy has any positive inset. With insets, the normal
 * stroke and fill are returned and the selected ones are null; without insets it is the reverse.
 * Border colors are passed through in both states.
 */
package app.layout;

import java.awt.Color;
import java.awt.Stroke;

import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;
import app.overlay.Strokes;

class LineStyleProvider
  implements NodeStyle
{
  private final boolean widenStroke;

  LineStyleProvider(boolean widenStroke)
  {
    this.widenStroke = widenStroke;
  }

  public Stroke getBorderStroke(ConnectionEnd node)
  {
    return hasInsets(node) ? createStroke(node) : null;
  }

  public Color getFillColor(ConnectionEnd node) {
    return hasInsets(node) ? node.getFillColor() : null;
  }

  public Color getBorderColor(ConnectionEnd node)
  {
    return node.getBorderColor();
  }

  public Stroke getSelectedBorderStroke(ConnectionEnd node) {
    return hasInsets(node) ? null : createStroke(node);
  }

  public Color getSelectedFillColor(ConnectionEnd node)
  {
    return hasInsets(node) ? null : node.getFillColor();
  }

  public Color getSelectedBorderColor(ConnectionEnd node)
  {
    return node.getBorderColor();
  }

  /**
   * With widenStroke, the width is rounded up and grown by 2 while the line type is kept, so 1.5
   * becomes 4.
   */
  private Stroke createStroke(ConnectionEnd node) {
    Strokes stroke = node.getStroke();
    if (this.widenStroke) {
      return Strokes.create((int)Math.ceil(stroke.getLineWidth()) + 2, stroke.getLineType());
    }

    return stroke;
  }

  private boolean hasInsets(ConnectionEnd node) {
    DoubleInsets insets = getInsets(node);
    return (insets.top > 0.0D) || (insets.left > 0.0D) || (insets.bottom > 0.0D) || (insets.right > 0.0D);
  }

  private DoubleInsets getInsets(ConnectionEnd node)
  {
    if ((node instanceof ClusterShape)) {
      return ((ClusterShape)node).getHierarchy().getInsets();
    }

    return null;
  }
}
