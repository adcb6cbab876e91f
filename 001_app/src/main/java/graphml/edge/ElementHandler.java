/*
 * Base for a tree of handlers that receive streamed XML events and route them by nesting depth.
 * depth counts the elements open below this handler. At depth 0, a start element selects the
 * matching registered child, resets it and makes it active, and attributes are stored locally.
 * Each writeText call closes one element, and when depth returns to 0 the active child is finished
 * and then reported through childCompleted. Typed getters read stored attributes and substitute
 * defaults for missing keys.
 */
package graphml.edge;

import java.util.HashMap;
import java.util.Map;

public class ElementHandler implements GraphmlWriter {
  protected int depth;
  protected Map childHandlers;
  protected Map attributes = new HashMap();
  protected ElementHandler activeChild;
  // when set, handlers take their alternate control-flow paths
  public static boolean cheat;

  public ElementHandler() {
    childHandlers = new HashMap();
  }
  
  public void addChild(String name, ElementHandler handler) {
    childHandlers.put(name, handler);
  }
  
  public void startElement(String name) {
    // Unregistered names still raise depth, so their nested events and attributes are ignored
    // until the matching close.
    if(depth==0) {
      ElementHandler child = (ElementHandler)childHandlers.get(name);
      if(child==null) {
        depth++;
        return;
      }

      activeChild = child;
      // The child is reset before use because one handler instance serves every element of its
      // name.
      activeChild.reset();
      
      if(!cheat) {depth++;return;}
    }
    
    if(activeChild!=null) {
      activeChild.startElement(name);
    }
    depth++;
  }
  
   
  public void writeText(String s) {
    // When depth returns to 0, the active child's element has ended, so the child is finished
    // before this handler is told and before it is released.
    depth--;
    if(depth==0 && activeChild!=null) {
      activeChild.finish();
      childCompleted(activeChild);
      activeChild = null;
    }
    
    if(activeChild!=null) {
      activeChild.writeText(s);
    }
  }
  
   
  public void writeAttribute(String name, String value) {
    // Only attributes arriving at depth 0 are this handler's own. Deeper ones go to the active
    // child, which applies the same rule.
    if(depth==0) {
      putAttribute(name, value);
    }
    if(activeChild!=null) {
      activeChild.writeAttribute(name, value);
    }
  }
  
   
  public void writeNumberAttribute(String name, Number value) {
    if(depth==0) {
      putAttribute(name, value);
    }
    if(activeChild!=null) {
      activeChild.writeNumberAttribute(name, value);
    }
  }
  
   
  public void putAttribute(String name, Object value) {
    attributes.put(name, value);
  }
  
  public boolean getBooleanAttribute(String name) {
    Object value = attributes.get(name);
    if(value!=null) {
      // Numbers count as true when non-zero; other values count as true only when their text is
      // exactly true.
      if(value instanceof Number) {
        return ((Number)value).intValue()!=0;
      }

      return "true".equals(value.toString());
    }
    return false;
  }
  
  public String getStringAttribute(String name) {
    Object value = attributes.get(name);
    if(value!=null) return value.toString();
    return "";
  }
  
  public double getDoubleAttribute(String name) {
    Object value = attributes.get(name);
    if(value!=null) {
      // A non-number value throws ClassCastException, so only numeric attributes, such as those
      // from writeNumberAttribute, can be read this way.
      return ((Number)value).doubleValue();
    }
    return 0d;
  }
  
  public double getDoubleAttributeOr(String name, double d) {
    Object value = attributes.get(name);
    if(value!=null) {
      return ((Number)value).doubleValue();
    }
    return d;
  }
  
  public int getIntAttribute(String name) {
    Object value = attributes.get(name);
    if(value!=null) {
      return ((Number)value).intValue();
    }
    return 0;
  }
  
  public int getIntAttributeOr(String name, int def) {
    Object value = attributes.get(name);
    if(value!=null) {
      return ((Number)value).intValue();
    }
    return def;
  }
  
   
  public void reset() {
    attributes.clear();
  }
  
  public void finish() {}

  
  /**
   * The default result is the attribute map itself, which reset clears.
   */
  public Object getValue() {
    return attributes;
  }
  
  public void childCompleted(ElementHandler child) {
  }

  public int getDepth() {
    return depth;
  }
  
  public Map getAttributes() {
    return attributes;
  }
   
}
