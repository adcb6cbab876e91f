package io.graphml.input;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import app.graph.Graph;
import graphml.io.ConfigNode;
import graphml.io.EventScope;

/**
 * Walks a GraphML document for one read: the key definitions first (each key's handlers come from
 * the reader's parse listeners and read the key's default), then each graph's nodes and edges,
 * made through the realizer factory. Every element's data is handed to the handlers of its key,
 * after the defaults of the keys declared for its kind. Parse events go to the context's listener
 * registry around each element.
 */
final class Dispatcher {
  private final GraphmlReader reader;
  private final RealizerFactory factory;
  /** Key id to the handlers of its definition. */
  private final Map handlersByKey = new HashMap();
  /** Key id to the element kind of its "for" attribute. */
  private final Map keyScopes = new HashMap();
  /** Node id to the node made for it, over all graphs of the document. */
  private final Map nodesById = new HashMap();
  private String namespace;

  Dispatcher(GraphmlReader reader, RealizerFactory factory) {
    this.reader = reader;
    this.factory = factory;
  }

  void dispatch(DeserializationContext context, Document document, Graph graph) throws DeserializationException {
    Element root = document.getDocumentElement();
    namespace = root.getNamespaceURI();
    DelegatingContext rootContext = new DelegatingContext(context);
    if (namespace != null) {
      rootContext.putBinding(DeserializationKeys.GRAPHML_CORE_NAMESPACE, namespace);
    }
    ParseEventMulticaster events = rootContext.getRegistry();
    events.onStart(new NodeEvent(reader, rootContext, root));
    for (Iterator it = children(root, "key").iterator(); it.hasNext();) {
      readKey(rootContext, (Element) it.next());
    }
    for (Iterator it = children(root, "graph").iterator(); it.hasNext();) {
      readGraph(rootContext, (Element) it.next(), graph);
    }
    events.onEnd(new NodeEvent(reader, rootContext, root));
  }

  private void readKey(DelegatingContext context, Element key) throws DeserializationException {
    NodeEvent event = new NodeEvent(reader, context, key);
    context.getRegistry().onKeyStart(event);
    Collection handlers = reader.deserializeChildren(context, key);
    for (Iterator it = handlers.iterator(); it.hasNext();) {
      Object handler = it.next();
      if (handler instanceof AbstractPropertyDeserializer) {
        ((AbstractPropertyDeserializer) handler).deserializeDefault(context, key);
      }
    }
    String id = key.getAttribute("id");
    handlersByKey.put(id, handlers);
    keyScopes.put(id, key.hasAttribute("for") ? key.getAttribute("for") : EventScope.ANY.toString());
    context.getRegistry().onKeyEnd(event);
  }

  private void readGraph(DeserializationContext parent, Element element, Graph graph) throws DeserializationException {
    DelegatingContext context = new DelegatingContext(parent, graph);
    context.putBinding(DeserializationKeys.CURRENT_SCOPE, EventScope.GRAPH);
    NodeEvent event = new NodeEvent(reader, context, element);
    context.getRegistry().onGraphStart(event);
    readData(context, element, EventScope.GRAPH);
    for (Iterator it = children(element, "node").iterator(); it.hasNext();) {
      readNode(context, (Element) it.next(), graph);
    }
    for (Iterator it = children(element, "edge").iterator(); it.hasNext();) {
      readEdge(context, (Element) it.next());
    }
    context.getRegistry().onGraphEnd(event);
  }

  private void readNode(DeserializationContext graphContext, Element element, Graph graph) throws DeserializationException {
    app.graph.Node node = factory.createNodeRealizer(graphContext);
    String id = element.getAttribute("id");
    if (nodesById.put(id, node) != null) {
      throw new DeserializationException("Duplicate node id " + id);
    }
    DelegatingContext context = new DelegatingContext(graphContext, node);
    context.putBinding(DeserializationKeys.CURRENT_SCOPE, EventScope.NODE);
    context.putBinding(PropertyKeys.NODE_ID, id);
    NodeEvent event = new NodeEvent(reader, context, element);
    context.getRegistry().onNodeStart(event);
    readData(context, element, EventScope.NODE);
    // A nested graph (a group's content) is read into the same graph, its nodes beside the others.
    for (Iterator it = children(element, "graph").iterator(); it.hasNext();) {
      readGraph(context, (Element) it.next(), graph);
    }
    context.getRegistry().onNodeEnd(event);
  }

  private void readEdge(DeserializationContext graphContext, Element element) throws DeserializationException {
    app.graph.Node source = nodeOf(element, "source");
    app.graph.Node target = nodeOf(element, "target");
    ConfigNode sourceDescriptor = factory.createNodeMatcher(graphContext, source);
    ConfigNode targetDescriptor = factory.createNodeMatcher(graphContext, target);
    app.graph.Arc edge = factory.createEdgeRealizer(graphContext, source, sourceDescriptor, target, targetDescriptor);
    DelegatingContext context = new DelegatingContext(graphContext, edge);
    context.putBinding(DeserializationKeys.CURRENT_SCOPE, EventScope.EDGE);
    NodeEvent event = new NodeEvent(reader, context, element);
    context.getRegistry().onEdgeStart(event);
    readData(context, element, EventScope.EDGE);
    context.getRegistry().onEdgeEnd(event);
  }

  private app.graph.Node nodeOf(Element edge, String end) throws DeserializationException {
    String id = edge.getAttribute(end);
    app.graph.Node node = (app.graph.Node) nodesById.get(id);
    if (node == null) {
      throw new DeserializationException("Edge " + edge.getAttribute("id") + " names no known " + end + " node: " + id);
    }
    return node;
  }

  /**
   * The defaults of the keys declared for this kind of element (or for all) first, then the
   * element's own data elements, each read by the handlers of its key.
   */
  private void readData(DeserializationContext context, Element element, EventScope scope) throws DeserializationException {
    for (Iterator it = handlersByKey.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Object keyScope = keyScopes.get(entry.getKey());
      if (scope.toString().equals(keyScope) || EventScope.ANY.toString().equals(keyScope)) {
        for (Iterator h = ((Collection) entry.getValue()).iterator(); h.hasNext();) {
          Object handler = h.next();
          if (handler instanceof AbstractPropertyDeserializer) {
            ((AbstractPropertyDeserializer) handler).applyCurrentValue(context);
          }
        }
      }
    }
    for (Iterator it = children(element, "data").iterator(); it.hasNext();) {
      Element data = (Element) it.next();
      NodeEvent event = new NodeEvent(reader, context, data);
      context.getRegistry().onDataStart(event);
      Collection handlers = (Collection) handlersByKey.get(data.getAttribute("key"));
      if (handlers != null) {
        for (Iterator h = handlers.iterator(); h.hasNext();) {
          Object handler = h.next();
          if (handler instanceof AbstractPropertyDeserializer) {
            ((AbstractPropertyDeserializer) handler).deserializeNode(context, data);
          }
        }
      }
      context.getRegistry().onDataEnd(event);
    }
  }

  private List children(Element parent, String name) {
    List result = new ArrayList();
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getLocalName())
          && (namespace == null ? child.getNamespaceURI() == null : namespace.equals(child.getNamespaceURI()))) {
        result.add(child);
      }
    }
    return result;
  }
}
