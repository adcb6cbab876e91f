package app.config;

import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;

/**
 * Copies every node map of the source graph onto the copied nodes, using fresh maps in the target
 * graph.
 */
public class EdgeCopyingFactory extends DelegatingGraphFactory
{
  private IntMap[] sourceMaps;
  private IntMap[] copiedMaps;

  public EdgeCopyingFactory(CopyFactory delegatingFactory)
  {
    super(delegatingFactory);
  }

  protected void onBeforeCopy(Graph from, Graph to)
  {
    super.onBeforeCopy(from, to);
    this.sourceMaps = from.getIntMaps();
    this.copiedMaps = new IntMap[this.sourceMaps.length];
    for (int i = 0; i < this.sourceMaps.length; i++)
    {
      this.copiedMaps[i] = to.newIntMap();
    }
  }

  protected void onNodeCopied(Node original, Node newNode)
  {
    super.onNodeCopied(original, newNode);
    for (int i = 0; i < this.sourceMaps.length; i++)
    {
      this.copiedMaps[i].set(newNode, this.sourceMaps[i].get(original));
    }
  }
}
