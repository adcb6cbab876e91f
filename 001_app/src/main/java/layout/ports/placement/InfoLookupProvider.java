/*
 * Answers NodeEdgeInfoProvider queries straight from two maps given at construction: nodeInfoMap
 * for a node's PortInfo and edgeInfoMap for an edge's EdgeDirection. Stored values are cast, so
 * each map must hold only that type.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.Node;

final class InfoLookupProvider implements NodeEdgeInfoProvider {
   IntMap nodeInfoMap;
   CapacityMap edgeInfoMap;

   public InfoLookupProvider(IntMap nodeInfoMap, CapacityMap edgeInfoMap) {
      this.nodeInfoMap = nodeInfoMap;
      this.edgeInfoMap = edgeInfoMap;
   }

   public EdgeDirection getEdgeInfo(Arc edge) {
      return (EdgeDirection)this.edgeInfoMap.get(edge);
   }

   public PortInfo getNodeInfo(Node node) {
      return (PortInfo)this.nodeInfoMap.get(node);
   }
}
