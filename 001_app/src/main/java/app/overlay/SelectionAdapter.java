/*
 * Boolean filter view of node selection in the EditableValue. Both methods cast the item to Node,
 * so an item of another type throws ClassCastException.
 */
package app.overlay;

import app.config.AbstractFilter;
import app.graph.Node;

final class SelectionAdapter extends AbstractFilter
{
  private EditableValue graph;
  
  SelectionAdapter(EditableValue g)
  {
    graph = g;
  }
  
  public void set(Object item, boolean val)
  {
    Node n = (Node)item;
    graph.setSelected(n, val);
  }
  
  public boolean getBool(Object obj)
  {
    return graph.isSelected ((Node)obj);
  }
}
