package app.layout2;

import java.util.HashMap;
import java.util.Map;

import app.config.CopyFactory;
import app.config.DelegatingGraphFactory;
import app.graph.Attributes;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.ports.PortKeys;

/**
 * A <code>DelegatingGraphFactory</code> that also copies the
 * port key attributes of the original graph to the copied graph.
 * Node references given by key are resolved to the
 * corresponding copied nodes.
 */
public class PortCopyLayout extends DelegatingGraphFactory {
  /** Attributes of the original graph registered under PortKeys.SOURCE */
  private Attributes sourceKeys;
  /** Attributes of the original graph registered under PortKeys.TARGET */
  private Attributes targetKeys;
  /** Attributes of the original graph registered under PortKeys.EDGE */
  private Attributes edgeKeys;
  /** Map of the copied graph registered under PortKeys.SOURCE */
  private NodeMap sourceCopies;
  /** Map of the copied graph registered under PortKeys.TARGET */
  private NodeMap targetCopies;
  /** Map of the copied graph registered under PortKeys.EDGE */
  private NodeMap edgeCopies;

  /**
   * Default constructor.
   */
  public PortCopyLayout() {
    this(new GraphCopier());
  }

  /**
   * Constructor with custom CopyFactory instance.
   */
  public PortCopyLayout(CopyFactory factory) {
    super(factory);
  }

  /**
   * Fetches the port attributes of the original graph and
   * prepares the corresponding maps of the copied graph.
   */
  public void beforeCopy(Graph oGraph, Graph nGraph) {
    // Port maps are prepared only if all three key attributes exist on the original graph;
    // otherwise targetCopies stays null and the other hooks do nothing.
    super.beforeCopy(oGraph, nGraph);
    sourceKeys = oGraph.getAttributes(PortKeys.SOURCE);
    targetKeys = oGraph.getAttributes(PortKeys.TARGET);
    edgeKeys = oGraph.getAttributes(PortKeys.EDGE);
    if (sourceKeys != null && targetKeys != null && edgeKeys != null) {
      // Existing maps on the copy are reused, and missing ones are created and registered.
      sourceCopies = (NodeMap)nGraph.getAttributes(PortKeys.SOURCE);
      targetCopies = (NodeMap)nGraph.getAttributes(PortKeys.TARGET);
      edgeCopies = (NodeMap)nGraph.getAttributes(PortKeys.EDGE);
      if (sourceCopies == null) {
        nGraph.setAttribute(PortKeys.SOURCE, sourceCopies = nGraph.newNodeMap());
      }
      if (targetCopies == null) {
        nGraph.setAttribute(PortKeys.TARGET, targetCopies = nGraph.newNodeMap());
      }
      if (edgeCopies == null) {
        nGraph.setAttribute(PortKeys.EDGE, edgeCopies = nGraph.newNodeMap());
      }
    }
  }

  /**
   * Resolves the referenced keys to the copied nodes
   * and clears the cached attributes.
   */
  public void afterCopy(Graph oGraph, Graph nGraph, Map nMap, Map eMap) {
    super.afterCopy(oGraph, nGraph, nMap, eMap);
    // targetCopies is non-null only when beforeCopy found all three key attributes.
    if (targetCopies != null) {
      HashMap newEdges = new HashMap();
      for (NodeIterator k = oGraph.newNodeIterator(); k.hasNext();) {
        Node node = k.getFirst();
        // Maps each target key back to its original node. Duplicate keys keep the last node
        // visited.
        newEdges.put(targetKeys.get(node), node);
        k.next();
      }
      for (NodeIterator k = oGraph.newNodeIterator(); k.hasNext();) {
        Node node = k.getFirst();
        Node tNode = (Node)nMap.get(node);
        // Finds the node whose target key equals this node's edge key, then takes its copy. A
        // missing key or an uncopied node gives null and the node is skipped.
        Node sNode = (Node)nMap.get((Node)newEdges.get(edgeKeys.get(node)));
        if (tNode != null && sNode != null) {
          // The copied node's edge entry becomes the target entry of the copied referenced node,
          // which keyFor by default sets to that copied node itself.
          edgeCopies.set(tNode, targetCopies.get(sNode));
        }
        k.next();
      }
    }
    // Clears cached state so one factory instance can run another copy without carrying maps over.
    edgeCopies = null;
    targetCopies = null;
    sourceCopies = null;
    edgeKeys = null;
    targetKeys = null;
    sourceKeys = null;
  }

  /**
   * Stores the target key and the source flag for the given
   * original and copied node.
   */
  protected void onNodeCopied(Node oNode, Node nNode) {
    super.onNodeCopied(oNode, nNode);
    // onNodeCopied runs between beforeCopy and afterCopy, so the maps set up in beforeCopy are in
    // place here.
    if (targetKeys != null && targetCopies != null) {
      Object targetKey = targetKeys.get(oNode);
      targetCopies.set(nNode, keyFor(targetKey, nNode));
      sourceCopies.setBool(nNode, sourceKeys.getBool(oNode));
    }
  }

  /**
   * Returns the key stored for the copied node.
   * This implementation returns the copied node itself.
   */
  protected Object keyFor(Object key, Node newNode) {
       return newNode;
   }

}
