/*
 * Reads port constraint extension data for an edge. accepts picks out elements in the extension
 * scope whose type attribute is portconstraints, and deserialize walks their PortConstraint
 * children. For each source or target endpoint it stores a side constraint and a group id on the
 * edge, through data accessors registered on the graph under layout keys. Group ids are converted
 * by a static lookup context when one has been set; otherwise interned strings are used, so equal
 * ids share one object.
 */
package app.graphml.realizer;

import app.config.ValueConverter;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.layout2.LayoutKeys;
import app.layout2.PortConstraint;
import graphml.io.EventScope;
import graphml.io.GraphmlBaseReader;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.Deserializer;
import io.graphml.input.HandlerKey;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PortConstraintHandler
implements Deserializer {

  /**
   * Shared by all instances; set through setLookupContext and read during every deserialize call.
   */
  private static ValueConverter lookupContext = null;
  
  public static void setLookupContext(ValueConverter cvt) {
    PortConstraintHandler.lookupContext = cvt;
  }
  
  /**
   * The argument is not read; the static field is returned.
   */
  public static ValueConverter getLookupContext(ValueConverter unused) {
    return lookupContext;
  }

  public boolean accepts(Element el) {
    if (!GraphmlBaseReader.isScoped(el, EventScope.EXTENSION)) {
      return false;
    }
    String typeAttrib = el.getAttribute("yfiles.type");
    return "portconstraints".equals(typeAttrib);
  }

  /**
   * Gives null when the attributes under the key are absent or are not a DataAccessor, and callers
   * then skip storing the value.
   */
  protected DataAccessor findPortOwner(Graph g, Object key) {
    Attributes attrs = g.getAttributes(key);
    if (attrs instanceof DataAccessor) {
      return (DataAccessor)attrs;
    }
    return null;
  }

  PortConstraint parseSideConstraint(String side, String strong) {
    // side flags: north = 1, south = 2, east = 4, west = 8
    byte direction = 0;
    // An unknown or empty side leaves direction at 0. Strong counts only for the exact string
    // true, so side east with strong yes gives direction 4, not strong.
    if ("north".equals(side))
      direction = 1;
    if ("south".equals(side))
      direction = 2;
    if ("east".equals(side))
      direction = 4;
    if ("west".equals(side))
      direction = 8;
    return PortConstraint.of(direction, "true".equals(strong));
  }

  
  public HandlerKey getType() {
    return HandlerKey.EDGE;
  }

  public void initialize(DeserializationContext ctx) throws DeserializationException {
  }

  public void deserialize(DeserializationContext ctx, Node n) throws DeserializationException {
    // The context value is expected to be the edge being read.
    Arc e = (Arc)ctx.getValue();
    Graph g = ctx.getGraph();
    Node section = n.getFirstChild();
    for (; section != null; section = section.getNextSibling()) {
      if (section.getNodeType() != Node.ELEMENT_NODE) {
        continue;
      }
      Element curElement = (Element)section;
      if ("PortConstraint".equals(curElement.getLocalName())) {
        // DOM getAttribute returns an empty string for an absent attribute, so the empty checks
        // mean "not given". Endpoints other than source or target are ignored.
        String endp = curElement.getAttribute("endpoint");
        if ("source".equals(endp)) {
          String side = curElement.getAttribute("side");
          String strong = curElement.getAttribute("strong");
          // A constraint is written when either attribute is present; a missing side then yields
          // direction 0.
          if (!"".equals(side) || !"".equals(strong)) {
            DataAccessor accessor = findPortOwner(g, LayoutKeys.SOURCE_PORT_CONSTRAINT_KEY);
            if (accessor != null) {
              accessor.set(e, parseSideConstraint(side,strong));
            }
          }

          // The side variable is reused to hold the group id text, and an empty id skips to the
          // next element.
          side     = curElement.getAttribute("groupid");
          if ("".equals(side)) {
            continue;
          }
          Object groupid;
          DataAccessor accessor = findPortOwner(g, LayoutKeys.SOURCE_GROUP_ID_KEY);
          // group ids go through the lookup context if one is set, else they are interned
          if (lookupContext != null)
            groupid = lookupContext.convert(side, objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass);
          else
            groupid = side.intern();
          // The id is computed even when no accessor exists, and is then dropped.
          if (accessor != null) {
            accessor.set(e, groupid);
          }
          continue;
        }
        if ("target".equals(endp)) {
          String side = curElement.getAttribute("side");
          String strong = curElement.getAttribute("strong");
          if (!"".equals(side) || !"".equals(strong)) {
            DataAccessor accessor = findPortOwner(g, LayoutKeys.TARGET_PORT_CONSTRAINT_KEY);
            if (accessor != null) {
              accessor.set(e, parseSideConstraint(side,strong));
            }
          }
          side     = curElement.getAttribute("groupid");
          if ("".equals(side)) {
            continue;
          }
          Object groupid;
          DataAccessor accessor = findPortOwner(g, LayoutKeys.TARGET_GROUP_ID_KEY);
          if (lookupContext != null)
            groupid = lookupContext.convert(side, objectClass == null ? objectClass = loadClass("java.lang.Object") : objectClass);
          else
            groupid = side.intern();
          if (accessor != null) {
            accessor.set(e, groupid);
          }
          continue;
        }
      }
    }
  }
  /**
   * Object class, loaded lazily on first use and passed to the converter as the target type.
   */
  static Class objectClass;

  /**
   * A failed class lookup becomes a NoClassDefFoundError, which is unchecked.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cle) {
      throw new NoClassDefFoundError(cle.getMessage());
    }
  }
}
