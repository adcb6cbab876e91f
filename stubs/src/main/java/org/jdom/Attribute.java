// Stand-in for the host platform's XML element (its repackaged JDOM): one attribute of an element.
package org.jdom;

public class Attribute {
  private final String name;
  private final String value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
