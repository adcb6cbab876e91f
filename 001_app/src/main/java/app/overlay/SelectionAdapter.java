package app.overlay;

import app.config.SelectionAccessor;
import app.graph.Node;

final class SelectionAdapter extends SelectionAccessor
{
  private EditableValue graph;
  
  SelectionAdapter(EditableValue g)
  {
    graph = g;
  }
  
  public void applySelection(Object item, boolean val)
  {
    // Items must be Node; anything else throws ClassCastException.
    Node n = (Node)item;
    graph.setSelected(n, val);
  }
  
  public boolean getBool(Object obj)
  {
    return graph.isSelected ((Node)obj);
  }
}
