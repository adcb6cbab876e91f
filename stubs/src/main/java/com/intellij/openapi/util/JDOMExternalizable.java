// Stand-in for the host platform: a state read from and written into an XML element.
package com.intellij.openapi.util;

import org.jdom.Element;

public interface JDOMExternalizable {
  void readExternal(Element element);

  void writeExternal(Element element);
}
