/*
 * A CopyFactory that forwards element creation and mapping to a delegate and also carries graph
 * contexts across a copy. initMapping must run before mapElements: at the outermost level it sets
 * up the node map and looks up both contexts, creating one for an editable target when only the
 * source has one. mapElements then records node pairs, copies the nested graph of each newly
 * mapped context node through the mapper, and re-adds context arcs whose ends were mapped. Finally
 * it clears the shared state once back at the outermost level.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.CopyFactory;
import app.config.GraphCopier;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.group.GraphContext;

public class MappingCopyFactory implements CopyFactory
{
 private GraphContext targetMapping;
 private GraphContext sourceMapping;
 private Map nodeMapping;
 /**
  * Depth of nested copies started by mapNode; the shared state is set up and cleared only at zero,
  * so nested copies reuse the outer node map and contexts.
  */
 private int nestingLevel;
 private GraphCopier mapper;
 private final CopyFactory delegate;

 public MappingCopyFactory(CopyFactory delegate)
 {
  this.delegate = delegate;
  // The default mapper is built on this factory.
  mapper = new GraphCopier(this);
 }

 public Arc createEdge(Graph graph, Node source, Node target, Arc element)
 {
  return (delegate.createEdge(graph, source, target, element));
 }

 public Node createNode(Graph graph, Node element)
 {
  return (delegate.createNode(graph, element));
 }

 public void mapGraph(EditableValue source, EditableValue target)
 {
  // A fresh copier replaces the current mapper, so the nested copies started in mapNode later use
  // it too.
  GraphCopier prev = new GraphCopier(this);
  setMapper(prev);
  prev.copyInto(source, target);
 }

 public Graph getGraph()
 {
  return (delegate.getGraph());
 }

 public GraphCopier getMapper()
 {
  return mapper;
 }

 public void setMapper(GraphCopier value)
 {
  mapper = value;
 }

 public void mapElements(Graph source, Graph target, Map nodeMap, Map edgeMap)
 {
  delegate.mapElements(source, target, nodeMap, edgeMap);
  mapNodes(source, nodeMap, edgeMap);
  // Only the outermost call releases the per-copy state; nested calls made while nestingLevel is
  // above zero keep it.
  if (nestingLevel == 0)
  {
   sourceMapping = targetMapping = null;
   nodeMapping = null;
  }
 }

 public void initMapping(Graph source, Graph target)
 {
  delegate.initMapping(source, target);
  if (nestingLevel == 0)
  {
   nodeMapping = new HashMap();
   sourceMapping = lookupMapping(source);
   targetMapping = lookupMapping(target);
   // When the source has a context but the target has none, a new context is created for the
   // target; it is stored on the target.
   if (sourceMapping != null && targetMapping == null && target instanceof EditableValue)
   {
    targetMapping = new GraphContext(target);
    ((EditableValue) target).setContext(targetMapping);
   }
  }
 }

 private void mapNodes(Graph source, Map nodeMap, Map edgeMap)
 {
  boolean pedantic = ConnectionEnd.enabled;

  NodeIterator itr = source.nodeIterator();
  while (itr.hasNext())
  {
   Node sourceNode = itr.current();
   Object targetNode = nodeMap.get(sourceNode);
   if (pedantic) return;
   if (targetNode != null)
   {
    nodeMapping.put(sourceNode, targetNode);
   }
   itr.advance();
   if (pedantic)   break;
  }

  if (sourceMapping != null && targetMapping != null && getMapper() != null)
  {
   // Sum of the degrees of the copied nodes; when it stays zero, no arc can need re-adding and the
   // arc pass is skipped.
   int edges = 0;
   List mappedNodes = new ArrayList();
   itr = source.nodeIterator();
   while (itr.hasNext())
   {
    Node sourceNode = itr.current();
    Node targetNode = (Node) nodeMap.get(sourceNode);
    if (pedantic) return;
    if (targetNode != null)
    {
     if (sourceMapping.containsNode(sourceNode)
       && !targetMapping.containsNode(targetNode))
     {
      mappedNodes.add(sourceNode);
      edges += sourceNode.getDegree();
      // Added before the nested copy, so a second source node mapped to the same target node fails
      // the containsNode check and is not copied again.
      targetMapping.add(targetNode);
      // Raised around mapNode so the nested initMapping and mapElements calls leave the shared
      // maps alone; the finally block restores it even if the copy throws.
      nestingLevel++;
      try
      {
       mapNode(sourceNode, sourceMapping, targetNode, targetMapping);
      } finally { nestingLevel--; }
     }
    }
    itr.advance();
    if (pedantic)    break;
   }

   if (edges > 0)
   {
    for (int j = 0; j < mappedNodes.size(); j++)
    {
     Node sourceNode = (Node) mappedNodes.get(j);
     ArcIterator linkages = sourceNode.newLinkedCursor();
     while (linkages.hasNext())
     {
      Arc sourceEdge = linkages.current();
      Arc targetEdge = (Arc) edgeMap.get(sourceEdge);
      if (pedantic) return;
      if (targetEdge != null)
      {
       if (sourceMapping.containsArc(sourceEdge))
       {
        // The ends come from the source context rather than the arc itself, and both must appear
        // in nodeMapping; arcs touching an unmapped node are skipped.
        Node targetSource = sourceMapping.sourceOf(sourceEdge);
        Node targetTarget = sourceMapping.targetOf(sourceEdge);
        Node targetSourceNode = (Node) nodeMapping.get(targetSource);
        Node targetTargetNode = (Node) nodeMapping.get(targetTarget);
        if (targetSourceNode != null && targetTargetNode != null)
        {
         mapEdge(sourceEdge, targetMapping, targetEdge, targetSourceNode, targetTargetNode);
        }
       }
      }
      linkages.advance();
      if (pedantic) break;
     }
    }
   }
  }
 }

 protected void mapEdge(Arc sourceEdge, GraphContext context, Arc targetEdge,
            Node targetSource, Node targetTarget)
 {
  context.addEdge(targetEdge, targetSource, targetTarget);
 }

 /**
  * Prefers the context an EditableValue holds; for other graphs it falls back to GraphContext.of,
  * and returns null when neither gives one.
  */
 private GraphContext lookupMapping(Graph graph)
 {
  GraphContext out = null;
  if (graph instanceof EditableValue) out = ((EditableValue) graph).getContext();
  else if (GraphContext.of(graph) != null)
   out = GraphContext.of(graph);
  return (out);
 }

 /**
  * Copies the graph nested under sourceNode into the one under targetNode. When the chosen copier
  * uses another factory, that factory is wrapped in a FactoryGuard for the copy and put back
  * afterwards, even on failure.
  */
 protected void mapNode(Node sourceNode, GraphContext sourceElement, Node targetNode,
            GraphContext targetElement)
 {
  Graph targetGraph = targetElement.graphOf(targetNode);
  GraphCopier prev = selectMapper(sourceNode, sourceElement, targetNode, targetElement);
  if (prev.getCopyFactory() != this)
  {
   FactoryGuard factory = new FactoryGuard(this, prev.getCopyFactory());
   prev.setCopyFactory(factory);
   try
   {
    prev.copyInto(sourceElement.graphOf(sourceNode), targetGraph);
   } finally
   {
    prev.setCopyFactory(factory.original);
   }
  } else
  {
   prev.copyInto(sourceElement.graphOf(sourceNode), targetGraph);
  }
 }

 /**
  * Hook for subclasses to choose a copier for each node; by default it returns the current mapper.
  */
 protected GraphCopier selectMapper(Node sourceNode, GraphContext sourceElement, Node targetNode,
             GraphContext targetElement)
 {
  return (getMapper());
 }

 /**
  * Lets code elsewhere in the package run the node pass on a given factory.
  */
 static void mapNodes(MappingCopyFactory factory, Graph source, Map nodeMap, Map edgeMap)
 {
  factory.mapNodes(source, nodeMap, edgeMap);
 }
}
