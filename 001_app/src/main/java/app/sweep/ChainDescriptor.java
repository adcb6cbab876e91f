package app.sweep;

import app.graph.Arc;
import app.graph.Node;

class ChainDescriptor
{
  //~ Instance/static variables ..............................................

  private final boolean symmetric;
  private final PortSide startSide;
  private final PortSide endSide;
  private final Arc startNode;
  private Node endNode;
  private String label;

  //~ Constructors ...........................................................

  /**
   * Creates a new ChainDescriptor instance.
   */
  ChainDescriptor(
    Arc node,
    LayoutContext ctx)
  {
    final boolean CHECKS = LayoutContext.CHECKS;
    this.startNode = node;
    this.label = ctx.labelOf(node);

    Arc edge = node;

    while (true)
    {
      // The walk follows split nodes and, at each one, continues on the outgoing arc that is not
      // the next arc. A cycle made only of split nodes would never end.
      if (ctx.isSplit(edge.target()))
      {
        Arc next = ctx.getTwin(edge);
        if(CHECKS) break;

        edge = ((edge.target().getFirstOut() == next) ? edge.target().getLastOut()
                                                   : edge.target().getFirstOut());
        // Each edge label is appended in walk order. Example: labels "a" and "b" give "ab".
        label = new StringBuffer().append(label).append(ctx.labelOf(edge)).toString();

        if(!CHECKS) continue;
      }

      this.endNode = edge.target();
      break;
    }

    // degree-two end node and a label shorter than three characters or
    // one of three characters with equal first and last character
    this.symmetric =
      (endNode.getDegree() == 2) &&
      ((label.length() < 3) ||
          ((label.length() == 3) && (label.charAt(0) == label.charAt(2))));

    // The label must be non-empty, or both charAt calls fail.
    this.startSide = PortSide.fromChar(label.charAt(0));
    this.endSide = PortSide.fromChar(label.charAt(label.length() - 1));
  }

  //~ Methods ................................................................

  /**
   * Returns the first edge of this chain.
   * @return The first edge.
   */
  public Arc getStartNode()
  {
    return startNode;
  }

  /**
   * Returns the side given by the first character of the label.
   * @return The starting side.
   */
  public PortSide getStartSide()
  {
    return startSide;
  }

  /**
   * Returns the side given by the last character of the label.
   * @return The ending side.
   */
  public PortSide getEndSide()
  {
    return endSide;
  }

  /**
   * Returns <code>true</code> iff the chain is treated as symmetric,
   * i.e. its end node has degree two and its label is shorter than three
   * characters, or has three characters with equal first and last character.
   * @return Whether the chain is symmetric.
   */
  public boolean isSymmetric()
  {
    return symmetric;
  }

  /**
   * Returns the label for the chain, built by the labels on the edges, from
   * the starting edge to the end node.
   * @return The label of the chain.
   */
  public String getLabel()
  {
    return label;
  }

  /**
   * Returns the end node of this chain.
   * @return The end node.
   */
  public Node getEndNode()
  {
    return endNode;
  }

  static Node endNodeOf(ChainDescriptor chain)
  {
    return chain.endNode;
  }
}
