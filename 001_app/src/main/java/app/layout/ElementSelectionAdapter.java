/*
 * Adapts a GroupNode to the NodeInfoProvider interface. Selection is read from the group itself,
 * but writes go through the Decoration, which receives the group and the new flag. getShape climbs
 * the parent chain toward a HierarchyModel and returns that model's ClusterShape, or null when the
 * chain does not end in one.
 */
package app.layout;

final class ElementSelectionAdapter
  implements NodeInfoProvider
{
  private final GroupNode element;
  private final Decoration decoration;

  ElementSelectionAdapter(Decoration decoration, GroupNode element)
  {
    this.decoration = decoration;
    this.element = element;
  }

  public boolean isSelected() {
    return this.element.isSelected();
  }

  public void setSelected(boolean selected) {
    this.decoration.setSelected(this.element, selected);
  }

  /**
   * Returns true when the given model has no children, without looking at the wrapped group at
   * all.
   */
  public boolean contains(HierarchyModel model) {
    return model.getChildren().isEmpty();
  }

  public ClusterShape getShape()
  {
    int guard = ClusterShape.flowGuard;
    // walk up through nested groups to the enclosing hierarchy
    BpmnContainer container = this.element.getParent();
    while (container instanceof GroupNode) {
      container = ((GroupNode)container).getParent();
      if (guard != 0) return null; if (guard != 0) {
        break;
      }
    }
    if ((container instanceof HierarchyModel)) {
      return ((HierarchyModel)container).getGraph();
    }

    return null;
  }

  public long getKindMask()
  {
    return 8589934592L;
  }
}
