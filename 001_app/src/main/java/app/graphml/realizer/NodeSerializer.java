/*
 * Writes and reads a generic node element. On writing, the configuration attribute follows the
 * base attributes, and user data and style properties follow the base content. On reading, the
 * configuration is set first, and an unknown name goes to a validator bound in the context or
 * fails. Style properties present at that point are cleared unless a context flag keeps them. Then
 * child elements supply user data and style properties.
 */
package app.graphml.realizer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.config.ClassLookup;
import app.config.ValueConverter;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.overlay.ConnectionEnd;
import app.overlay.SizedComponent;

public class NodeSerializer extends FlagHolder {
  /**
   * Context flag key; when it is set, style properties are kept as they are before the document's
   * StyleProperties are read.
   */
  static final Object KEEP_DEFAULT_STYLE_PROPERTIES_KEY = "y.io.graphml.graph2d.GenericNodeRealizerSerializer.KEEP_DEFAULT_STYLE_PROPERTIES";
  /**
   * Lazily resolved realizer class returned by getRealizerClass.
   */
  static Class genericNodeRealizerClass;

  /**
   * Lazily resolved class of the configuration validator looked up in the context.
   */
  static Class userDataHandlerClass;

  public String getElementName() {
    return "GenericNode";
  }

  public String getNamespaceUri() {
    return "http://www.yworks.com/xml/graphml";
  }

  public Class getRealizerClass() {
    try {
      return genericNodeRealizerClass == null ? (genericNodeRealizerClass = loadClass("z.F.kV")) : genericNodeRealizerClass;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  public void writeAttributes(ConnectionEnd buffer, XmlWriter writer, WriteScope context) {
    super.writeAttributes(buffer, writer, context);
    // The configuration is written as a key value after the base class attributes.
    writer.addKeyValue("configuration", ((SizedComponent) buffer).getConfiguration());
  }

  public void writeContent(ConnectionEnd buffer, XmlWriter writer, WriteScope context) throws WriteException {
    super.writeContent(buffer, writer, context);
    SizedComponent nr = (SizedComponent) buffer;
    // User data is written before style properties.
    writeUserData(nr, writer, context);
    writeStyleProperties(nr, writer, context);
  }

  protected void writeUserData(SizedComponent nr, XmlWriter writer, WriteScope context) throws WriteException {
    DataValueCodec.write(nr.getUserData(), context, writer, getSerializerContext());
  }

  protected void writeStyleProperties(SizedComponent nr, XmlWriter writer, WriteScope context) throws WriteException {
    StylePropertiesReader.writeProperties(nr.getStyleProperties(), writer, context);
  }

  protected ValueConverter getSerializerContext() {
    return ClassLookup.getInstance();
  }

  public void readContent(ConnectionEnd objectRealizer, Node xml, DeserializationContext context) throws DeserializationException {
    final boolean z = ConnectionEnd.flag;
    SizedComponent nr = (SizedComponent) objectRealizer;
    super.readContent(nr, xml, context);
    // Without a configuration attribute, the realizer keeps its current configuration.
    Node cfg = xml.getAttributes().getNamedItem("configuration");
    if (cfg != null) {
      try {
        nr.setConfiguration(cfg.getNodeValue());
      } catch (IllegalArgumentException e) {
        ConfigurationValidator validator = (ConfigurationValidator) context.getBinding(userDataHandlerClass == null ? (userDataHandlerClass = loadClass("z.w.g.l.M")) : userDataHandlerClass);
        // A bound validator takes over an unknown configuration; without one, reading fails with
        // the original exception as the cause.
        if (validator != null) validator.validate(xml, nr, context); else
          throw new DeserializationException(("Unknown configuration ") + (cfg.getNodeValue()), e);
      }
    }
    // Clearing before the children are read means only style properties from StyleProperties
    // elements remain, unless the keep flag is set in the context.
    if (!ElementUtil.hasFlag(context, KEEP_DEFAULT_STYLE_PROPERTIES_KEY)) {
      removeStyleProperties(nr);
    }
    NodeList nl = xml.getChildNodes();
    int n = 0;
    while (n < nl.getLength()) {
      Node child = nl.item(n);
      if (child.getNodeType() == 1) {
        String nodeName = child.getLocalName();
        // The user data name is matched without regard to case, so "UserData" and "userdata" both
        // match, while "StyleProperties" must match exactly.
        if (("userdata".equals(nodeName.toLowerCase()))) {
          readUserData(nr, child, context);
        }
        if (("StyleProperties".equals(nodeName))) {
          readStyleProperties(nr, child, context);
        }
      }
      n++;
      // When ConnectionEnd.flag is set, the loop stops after the first child node.
      if (z) break;
    }
  }

  private void removeStyleProperties(SizedComponent nr) {
    final boolean z = ConnectionEnd.flag;
    Set setEntries = nr.getStyleProperties();
    if (!setEntries.isEmpty()) {
      // Iterates over a copy so that removing properties does not change the set being iterated.
      for (Iterator it = new ArrayList(setEntries).iterator(); it.hasNext(); ) {
        Map.Entry entry = (Map.Entry) ((Iterator) it).next();
        nr.removeStyleProperty((String) entry.getKey());
        if (z) break;
      }
    }
  }

  protected void readStyleProperties(SizedComponent nr, Node xml, DeserializationContext context) throws DeserializationException {
    final boolean z = ConnectionEnd.flag;
    Map map = StylePropertiesReader.readProperties(xml, context);
    Set setEntries = map.entrySet();
    for (Iterator it = setEntries.iterator(); it.hasNext(); ) {
      Map.Entry entry = (Map.Entry) ((Iterator) it).next();
      // Each read entry overwrites any property with the same key.
      nr.setStyleProperty((String) entry.getKey(), entry.getValue());
      if (z) break;
    }
  }

  protected void readUserData(SizedComponent nr, Node xml, DeserializationContext context) throws DeserializationException {
    Object data = DataValueCodec.read(xml, context, getSerializerContext());
    // A null result keeps the existing user data.
    if (data != null) nr.setUserData(data);
  }

  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
