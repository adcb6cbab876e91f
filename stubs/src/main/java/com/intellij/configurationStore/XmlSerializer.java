// Stand-in for the host platform: bean <-> XML for editor states, through the xmlb serializer.
package com.intellij.configurationStore;

import org.jdom.Element;

public final class XmlSerializer {
  private XmlSerializer() {}

  public static <T> T deserialize(Element element, Class<T> type) {
    return com.intellij.util.xmlb.XmlSerializer.deserialize(element, type);
  }

  public static void serializeObjectInto(Object bean, Element target) {
    com.intellij.util.xmlb.XmlSerializer.serializeInto(bean, target);
  }
}
