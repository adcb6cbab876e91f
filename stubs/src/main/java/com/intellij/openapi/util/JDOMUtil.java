// Stand-in for the host platform.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.StringReader;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Writes, reads and compares XML elements. */
public final class JDOMUtil {
  private JDOMUtil() {}

  /** Same name, attributes, trimmed text and children, in order; two nulls are equal. */
  public static boolean areElementsEqual(Element e1, Element e2) {
    if (e1 == null || e2 == null) return e1 == e2;
    if (!e1.getName().equals(e2.getName()) || !e1.getAttributes().equals(e2.getAttributes())) return false;
    if (!e1.getText().trim().equals(e2.getText().trim())) return false;
    List<Element> c1 = e1.getChildren(), c2 = e2.getChildren();
    if (c1.size() != c2.size()) return false;
    for (int i = 0; i < c1.size(); i++) {
      if (!areElementsEqual(c1.get(i), c2.get(i))) return false;
    }
    return true;
  }

  /** The element as XML text on one line. */
  public static String write(Element element) {
    StringBuilder out = new StringBuilder();
    write(element, out);
    return out.toString();
  }

  private static void write(Element e, StringBuilder out) {
    out.append('<').append(e.getName());
    for (Map.Entry<String, String> a : e.getAttributes().entrySet()) {
      out.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
    }
    if (e.getChildren().isEmpty() && e.getText().isEmpty()) {
      out.append(" />");
      return;
    }
    out.append('>').append(escape(e.getText()));
    for (Element c : e.getChildren()) write(c, out);
    out.append("</").append(e.getName()).append('>');
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
      .replace("\n", "&#10;").replace("\r", "&#13;").replace("\t", "&#9;");
  }

  /** Parses XML text into an element. */
  public static Element load(String text) throws java.io.IOException, org.jdom.JDOMException {
    try {
      org.w3c.dom.Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(text))).getDocumentElement();
      return convert(root);
    }
    catch (org.xml.sax.SAXException | javax.xml.parsers.ParserConfigurationException e) {
      throw new org.jdom.JDOMException("cannot parse XML: " + e.getMessage(), e);
    }
  }

  /** Adds the attributes and the children (copies) of the other element to the element. */
  public static void deepMerge(Element to, Element from) {
    from.getAttributes().forEach(to::setAttribute);
    for (Element child : from.getChildren()) to.addContent(child.clone());
  }

  /** Parses XML bytes (UTF-8 unless the XML says otherwise) into an element. */
  public static Element load(byte[] bytes) {
    try {
      return convert(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                       .parse(new java.io.ByteArrayInputStream(bytes)).getDocumentElement());
    }
    catch (Exception e) {
      throw new IllegalArgumentException("cannot parse XML: " + e.getMessage(), e);
    }
  }

  private static Element convert(org.w3c.dom.Element source) {
    Element result = new Element(source.getTagName());
    for (int i = 0; i < source.getAttributes().getLength(); i++) {
      Node a = source.getAttributes().item(i);
      result.setAttribute(a.getNodeName(), a.getNodeValue());
    }
    StringBuilder text = new StringBuilder();
    for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof org.w3c.dom.Element child) result.addContent(convert(child));
      else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) text.append(n.getNodeValue());
    }
    result.setText(Objects.requireNonNull(text.toString()).trim());
    return result;
  }
}
