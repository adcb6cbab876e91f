/*
 * During a graph copy, gives each capacity map of the source graph a fresh counterpart in the
 * target and copies each edge's values into it. onBeforeCopy pairs the maps by index, and
 * onEdgeCopied then writes each value under the new edge.
 */
package app.config;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Graph;

public class DataCopyingFactory extends DelegatingGraphFactory
{
  private CapacityMap[] sourceDataMaps;
  private CapacityMap[] copiedDataMaps;

  public DataCopyingFactory(CopyFactory delegatingFactory)
  {
    super(delegatingFactory);
  }

  protected void onBeforeCopy(Graph from, Graph to)
  {
    super.onBeforeCopy(from, to);
    this.sourceDataMaps = from.getCapacityMaps();

    this.copiedDataMaps = new CapacityMap[this.sourceDataMaps.length];

    for (int i = 0; i < this.sourceDataMaps.length; i++)
    {
      this.copiedDataMaps[i] = to.newCapacityMap();
    }
  }

  protected void onEdgeCopied(Arc originalEdge, Arc newEdge)
  {
    super.onEdgeCopied(originalEdge, newEdge);

    for (int i = 0; i < this.sourceDataMaps.length; i++)
    {
      CapacityMap sourceMap = this.sourceDataMaps[i];
      this.copiedDataMaps[i].set(newEdge, transformValue(originalEdge, newEdge, sourceMap.get(originalEdge)));
    }
  }

  /**
   * Hook for converting a value per edge; the default passes the value through unchanged.
   */
  protected Object transformValue(Arc originalEdge, Arc newEdge, Object value)
  {
    return value;
  }
}
