/*
 * Wraps an XmlWriter and forwards every call to it unchanged. The chained methods return the
 * wrapper instead of the inner writer's result, so later chained calls still pass through it. The
 * two plain attribute methods also report each attribute to the subclass hook after forwarding it;
 * other writes, including qualified attributes, do not.
 */
package app.graphml.realizer;

import org.w3c.dom.DocumentFragment;

import app.graphml.writer.PrefixMapping;
import app.graphml.writer.QName;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

abstract class DelegatingWriter implements XmlWriter {
  /**
   * Called after an attribute has reached the wrapped writer; namespaceUri is null for attributes
   * added through addAttribute.
   */
  abstract void onWarning(String namespaceUri, String localName, String value);

  /**
   * Receives all output; the subclass hook may also write to it directly.
   */
  final XmlWriter writer;

  DelegatingWriter(XmlWriter writer) {
    this.writer = writer;
  }

  public PrefixMapping getNamespaces() {
    return writer.getNamespaces();
  }

  public void finish() throws WriteException {
    writer.finish();
  }

  public XmlWriter endScope() {
    writer.endScope();
    // Returning this, not the inner writer's result, keeps the wrapper in the call chain.
    return this;
  }

  public void endElement() {
    writer.endElement();
  }

  public XmlWriter addNamespacedAttribute(String namespaceUri, String localName, String value) {
    writer.addNamespacedAttribute(namespaceUri, localName, value);
    // The hook runs only after the attribute is written, so any output it adds follows the
    // attribute.
    onWarning(namespaceUri, localName, value);
    return this;
  }

  public XmlWriter addAttribute(String name, String value) {
    writer.addAttribute(name, value);
    onWarning(null, name, value);
    return this;
  }

  public XmlWriter beginScope() {
    writer.beginScope();
    return this;
  }

  public XmlWriter appendFragment(DocumentFragment fragment) {
    writer.appendFragment(fragment);
    return this;
  }

  public XmlWriter addProperty(String name, String value) {
    writer.addProperty(name, value);
    return this;
  }

  public XmlWriter addKeyValue(String name, String value) {
    writer.addKeyValue(name, value);
    return this;
  }

  public XmlWriter addText(String value) {
    writer.addText(value);
    return this;
  }

  public XmlWriter startElement(String name) {
    writer.startElement(name);
    return this;
  }

  public XmlWriter addReference(String name) {
    writer.addReference(name);
    return this;
  }

  public XmlWriter addQualifiedAttribute(String prefix, String namespaceUri, String localName, String value) {
    writer.addQualifiedAttribute(prefix, namespaceUri, localName, value);
    return this;
  }

  public XmlWriter addQualifiedName(QName name) {
    writer.addQualifiedName(name);
    return this;
  }

  public XmlWriter addDouble(String name, double value) {
    writer.addDouble(name, value);
    return this;
  }

  public XmlWriter addLong(String name, long value) {
    writer.addLong(name, value);
    return this;
  }

  public XmlWriter addBoolean(String name, boolean value) {
    writer.addBoolean(name, value);
    return this;
  }
}
