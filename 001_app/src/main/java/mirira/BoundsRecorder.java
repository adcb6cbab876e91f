/*
 * Records a Layer holding the node and graph into the caller's list on every getBounds call, then
 * returns the superclass bounds unchanged. Records build up in call order for as long as the
 * caller keeps the list.
 */
package mirira;

import app.graph.Bundle;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.bounds.BoundsProvider;
import java.awt.geom.Rectangle2D;
import java.util.List;

class BoundsRecorder extends BoundsProvider
{
  private final List records;

  BoundsRecorder(List records)
  {
    this.records = records;
  }

  public Rectangle2D getBounds(LayoutGraph g, Node n, Bundle selected)
  {
    records.add(new Layer(n, g));
    return super.getBounds(g, n, selected);
  }
}
