// Stand-in for the host platform's XML element (its repackaged JDOM): a name, attributes, text and child elements.
package org.jdom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Element implements Cloneable {
  private final String name;
  private Map<String, String> attributes = new LinkedHashMap<>();
  private List<Element> children = new ArrayList<>();
  private String text = "";

  public Element(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Element setAttribute(String name, String value) {
    attributes.put(name, value);
    return this;
  }

  public String getAttributeValue(String name) {
    return attributes.get(name);
  }

  public String getAttributeValue(String name, String defaultValue) {
    String value = attributes.get(name);
    return value == null ? defaultValue : value;
  }

  /** Whether the attribute says "true"; false when it is missing. */
  public boolean getAttributeBooleanValue(String name) {
    return Boolean.parseBoolean(attributes.get(name));
  }

  /** The attribute of that name, or null. */
  public Attribute getAttribute(String name) {
    String value = attributes.get(name);
    return value == null ? null : new Attribute(name, value);
  }

  public boolean removeAttribute(String name) {
    return attributes.remove(name) != null;
  }

  /** The attributes by name, in the order they were set. */
  public Map<String, String> getAttributes() {
    return java.util.Collections.unmodifiableMap(attributes);
  }

  public Element addContent(Element child) {
    children.add(child);
    return this;
  }

  public List<Element> getChildren() {
    return java.util.Collections.unmodifiableList(children);
  }

  public List<Element> getChildren(String name) {
    return children.stream().filter(c -> c.name.equals(name)).toList();
  }

  public Element getChild(String name) {
    for (Element c : children) {
      if (c.name.equals(name)) return c;
    }
    return null;
  }

  public String getText() {
    return text;
  }

  public Element setText(String text) {
    this.text = text == null ? "" : text;
    return this;
  }

  /** A deep copy. */
  @Override
  public Element clone() {
    try {
      Element copy = (Element)super.clone();
      copy.attributes = new LinkedHashMap<>(attributes);
      copy.children = new ArrayList<>();
      for (Element c : children) copy.children.add(c.clone());
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }

  @Override
  public String toString() {
    return "[Element: <" + name + "/>]";
  }
}
