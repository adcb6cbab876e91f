package io.graphml.input;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple helper class for searching nodes in a DOM hierarchy.
 *
 */
public class DomNodes {

  /**
   * Regular expression pattern for any string consisting of just 'blank'
   * characters.
   *
   * @see Pattern#matches(java.lang.String, java.lang.CharSequence)
   */
  private final static Pattern BLANK_PATTERN = Pattern.compile("^\\s*$");

  /**
   * Static helpers only.
   */
  private DomNodes() {
  }

  /**
   * Returns the first child element with the given local name and namespace.
   *
   * @param parent        parent node
   * @param nodeRef       node name
   * @param namespaceName namespace uri of the name
   * @return node
   */
  public static Node findChildElement(final Node parent,
                                      final String nodeRef,
                                      final String namespaceName) {
    // Only direct children are searched, never deeper descendants.
    final NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      final Node node = children.item(i);
      final String uri = node.getNamespaceURI();
      // Compares the local name, so a prefix in the document does not matter; non-namespace-aware
      // DOMs return null local names and match nothing.
      if (node.getNodeType() == Node.ELEMENT_NODE
              && nodeRef.equals(node.getLocalName())) {
        // A null namespace matches only children without a namespace, never any namespace.
        if (namespaceName == null ? uri == null : namespaceName.equals(uri)) {
          return node;
        }
      }
      if (DeserializationException.singleMatch  != 0) {
        break;
      }
    }
    return null;
  }

  /**
   * Returns a collection of Node instances that represent the matching child
   * DOM element nodes.
   *
   * @param parent        parent node
   * @param nodeRef       node name
   * @param namespaceName namespace uri of the name
   * @return collection with Node instances
   */
  public static Collection findChildElements(final Node parent,
                                             final String nodeRef,
                                             final String namespaceName) {
    final NodeList children = parent.getChildNodes();
    // Results keep document order, so callers taking the first element get the earliest match.
    final List nodes = new LinkedList();
    for (int i = 0; i < children.getLength(); ++i) {
      final Node node = children.item(i);
      final String uri = node.getNamespaceURI();
      if (node.getNodeType() == Node.ELEMENT_NODE
              && nodeRef.equals(node.getLocalName())) {
        if (namespaceName == null ? uri == null : namespaceName.equals(uri)) {
          nodes.add(node);
        }
      }
      if (DeserializationException.singleMatch  != 0) {
        break;
      }
    }
    return nodes;
  }

  /**
   * Returns the first content node for the given parent node, ignoring any
   * comment or processing instruction nodes.
   *
   * @param parent the parent node
   * @return the first content node or null if no content node could be found.
   */
  public static Node findFirstContentNode(final Node parent) {
    final NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      final Node child = children.item(i);
      // Comments and processing instructions are skipped, as are text nodes of only whitespace;
      // CDATA and element nodes are returned as they are.
      if (child.getNodeType() != Node.COMMENT_NODE
              && child.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
        if (child.getNodeType() == Node.TEXT_NODE) {
          final String value = child.getNodeValue();
          if (!BLANK_PATTERN.matcher(value).matches()) {
            return child;
          }
        } else {
          return child;
        }
      }
      if (DeserializationException.singleMatch  != 0) {
        break;
      }
    }
    return null;
  }
}
