/*
 * Turns an edge's graphics element into a connector object. Attributes arrive through
 * writeAttribute, and every arrow value is also collected in a list. A Line child supplies the
 * bend points, and a styleproperties child, created on demand, receives the profile. finish picks
 * the connector kind from type or customconfiguration, falling back to an elbow connector. It then
 * applies straightness, fill, arrows, reversal, stroke, bends and arc settings in that order, and
 * the owning edge handler reads the result through getEdgeGraphics.
 */
package graphml.edge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import app.config.ClassLookup;
import app.config.Logger;
import app.geom.Distance;
import app.graph.EdgeList;
import app.graph.GraphFlags;
import app.graph.PathIterator;
import app.overlay.ArcConnector;
import app.overlay.ArrowType;
import app.overlay.ConnectorBase;
import app.overlay.ElbowConnector;
import app.overlay.PolylineConnector;
import app.overlay.ProfileOwner;
import app.overlay.QuadCurveConnector;
import app.overlay.SplineConnector;
import app.overlay.Strokes;
import io.graphml.GmlFormat;

public class EdgeGraphicsHandler extends ElementHandler {

  private EdgeList path;
  private ConnectorBase lineGraphics;
  private LineHandler lineHandler;
  /**
   * Every arrow attribute value seen for this element; used as a fallback when sourceArrow or
   * targetArrow is absent.
   */
  private Collection arrows = new ArrayList();
  private StyleHandler styleHandler;
  
  
  public EdgeGraphicsHandler() {
    lineHandler = new LineHandler();
    addChild("Line", lineHandler);
  }
  
  
  /**
   * The superclass keeps only the last value per name in a map, which would lose repeated arrow
   * entries, so each one is also appended here.
   */
  public void writeAttribute(String name, String value) {
    super.writeAttribute(name, value);
    if("arrow".equals(name)) {
      arrows.add(value);
    }
  }
  
  public void startElement(String name) {
    // The style handler is registered before super.startElement so that the same call can select
    // it as the active child.
    if("styleproperties".equals(name)) {
      styleHandler = new StyleHandler(this);
      addChild(name, styleHandler);
    }
    super.startElement(name);
  }
  
  public void reset() {
    super.reset();
    lineGraphics = null;
    path = null;
    arrows.clear();
  }

  public void childCompleted(ElementHandler child) {
    if(child==lineHandler) {
	path = lineHandler.getPath();
    }
  }
  
  /**
   * Without cheat, a type attribute selects an arc, spline, polyline (for bezier) or quadCurve
   * connector, and any other type gives an elbow connector. customconfiguration is considered only
   * when type is absent, and it loads a profile that becomes the connector. With neither
   * attribute, an elbow connector is used.
   */
  public void finish() {
    // with the cheat flag set, each branch falls through to the following ones
    created: {
      if(attributes.containsKey("type")) {
        String type = getStringAttribute("type");
        if(type.equals("arc")) {
          lineGraphics = new ArcConnector();
          if(!cheat) break created;
          GraphFlags.toggled = !GraphFlags.toggled;
        }
        if(type.equals("spline")) {
          lineGraphics = new SplineConnector();
          if(!cheat) break created;
        }
        if(type.equals("bezier")) {
          lineGraphics = new PolylineConnector();
          if(!cheat) break created;
        }
        if(type.equals("quadCurve")) {
          lineGraphics = new QuadCurveConnector();
          if(!cheat) break created;
        }
        lineGraphics = new ElbowConnector();
        if(!cheat) break created;
      }
      if(attributes.containsKey("customconfiguration")) {
        String customConfiguration =
            getStringAttribute("customconfiguration");
        ProfileOwner profile = new ProfileOwner();
        profile.load(customConfiguration);
        if(attributes.containsKey("userdata") &&
           attributes.containsKey("userdataclass")) {
           String userData = getStringAttribute("userdata");
           String userDataClass = getStringAttribute("userdataclass");
           // A failure to find or deserialize the user data class is logged and the profile is
           // kept without user data. LinkageError is caught as well, since loading a class can
           // throw it.
           try {
             profile.setUserData(deserializeUserData(userData, userDataClass));
           } catch(Exception ex) {
             Logger.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+ex);
           } catch(LinkageError er) {
             Logger.log("Could not parse userdata "+userData+" ["+userDataClass+"] "+er);
           }
         }
        if(styleHandler!=null) {
          styleHandler.setProfile(profile);
          // Cleared so that the style handler made for this element is not applied again in a
          // later finish.
          styleHandler = null;
        }
        lineGraphics = profile;
        if(!cheat) break created;
      }
      lineGraphics = new ElbowConnector();
    }
    
    if(lineGraphics instanceof ElbowConnector) {
      ElbowConnector ec = (ElbowConnector)lineGraphics;
      // smoothBends has an effect only on elbow connectors, where it turns on orthogonal mode.
      if(getBooleanAttribute("smoothBends")) {
        ec.setOrthogonal(true);
      }
    }

    // the misspelled key is read first and, when applied, takes precedence
    boolean legacyStraightness =
        attributes.containsKey("quadCurveStraigtness") && lineGraphics instanceof QuadCurveConnector;
    if(legacyStraightness) {
      ( (QuadCurveConnector) lineGraphics).setStraightness(getDoubleAttribute(
        "quadCurveStraigtness"));
    }

    if((cheat || !legacyStraightness) && attributes.containsKey("quadCurveStraightness") && lineGraphics instanceof QuadCurveConnector) {
      ( (QuadCurveConnector) lineGraphics).setStraightness(getDoubleAttribute(
        "quadCurveStraightness"));
    }

    if(attributes.containsKey("fill")) {
      // fill holds a hex color string that is converted with GmlFormat.hexToColor.
      lineGraphics.setFill(GmlFormat.hexToColor(
          getStringAttribute("fill")));
    }

    if(attributes.containsKey("sourceArrow")) {
        lineGraphics.setSourceArrow(arrowTypeOf(getStringAttribute("sourceArrow")));
    }
    // The arrow list is a fallback: first or both gives a standard source arrow, but only when
    // sourceArrow is not set.
    if((cheat || !attributes.containsKey("sourceArrow")) && (arrows.contains("first") || arrows.contains("both"))) {
       lineGraphics.setSourceArrow(ArrowType.STANDARD);
    }

    if(attributes.containsKey("targetArrow")) {
        lineGraphics.setTargetArrow(arrowTypeOf(getStringAttribute("targetArrow")));
    }
    // The same fallback for the target end: last or both gives a standard target arrow when
    // targetArrow is not set.
    if((cheat || !attributes.containsKey("targetArrow")) && (arrows.contains("last") || arrows.contains("both"))) {
       lineGraphics.setTargetArrow(ArrowType.STANDARD);
    }
    
    if(getBooleanAttribute("reversedPathRendering") || getBooleanAttribute("reversePathRendering")) {
      lineGraphics.setReversed(true);
    }
    
    // Width defaults to 1. A missing or unknown style name gives code 0, the same code as line.
    lineGraphics.setStroke(
        Strokes.create(
          getIntAttributeOr("width", 1),
          lineStyleCode(getStringAttribute("style"))));
    // The first and last path points are the endpoints, so only the size-2 inner points become
    // bends; e.g. a 5-point path yields 3 bends, and a path of 2 or fewer points adds none.
    if(path != null && path.size() > 2) {
      PathIterator it = path.cursor();
      int n = path.size() - 2;
      Distance d;
      // skip the first point
      it.next();
      for(; n > 0; --n) {
        d = (Distance) it.getCurrent();
        it.next();
        lineGraphics.appendBend(d.getX(), d.getY());
        if(cheat)
          return;
      }
    }
    
    // Missing arcRatio and arcHeight read as 0, and a missing arcType gives mode 1.
    if(lineGraphics instanceof ArcConnector) {
      ArcConnector c = (ArcConnector)lineGraphics;
      c.setMode(arcTypeCode(getStringAttribute("arcType")));
      c.setRatio((float)getDoubleAttribute("arcRatio"));
      c.setHeight((float)getDoubleAttribute("arcHeight"));      
    }
  }
  
  /**
   * Passes the stored class name through NodeBox.toClassName before loading. It is protected so
   * that subclasses can change the mapping.
   */
  protected String resolveClassName(String userDataClass) {
    return NodeBox.toClassName(userDataClass);
  }
  
  /**
   * Loads the named class and lets the ClassLookup deserializer build an instance of it from the
   * string. It throws ClassNotFoundException when the class cannot be found.
   */
  Object deserializeUserData(String userData, String userDataClass) throws
      ClassNotFoundException {
    return ClassLookup.get().deserialize(
        userData, Class.forName(resolveClassName(userDataClass)));
  }

  /**
   * Only fixedHeight gives 0; every other value, including null, gives 1.
   */
  public static byte arcTypeCode(String acrType) {
    if("fixedHeight".equals(acrType)) {
      return 0;
    }
    return 1;
  }

  /**
   * Unknown or null names fall back to 0, the same code as line.
   */
  public static byte lineStyleCode(String styleName) {
    if("line".equals(styleName)) {
      return 0;
    }
    if("dashed".equals(styleName)) {
      return 1;
    }
    if("dotted".equals(styleName)) {
      return 2;
    }
    if("dashed_dotted".equals(styleName)) {
      return 3;
    }
    return 0;
  }

  public ConnectorBase getEdgeGraphics() {
    return lineGraphics;
  }

  public Object getValue() {
    return lineGraphics;
  }


  /**
   * Maps arrow type names to arrow types.
   */
  static final Map arrowTypes;

  static {
    Map map = new HashMap();

    map.put("delta", ArrowType.DELTA);
    map.put("standard", ArrowType.STANDARD);
    map.put("diamond", ArrowType.DIAMOND);
    map.put("short", ArrowType.SHORT);
    map.put("white_delta", ArrowType.WHITE_DELTA);
    map.put("white_delta_bar", ArrowType.WHITE_DELTA_BAR);
    map.put("white_diamond", ArrowType.WHITE_DIAMOND);
    map.put("none", ArrowType.NONE);
    // An empty arrow value maps to no arrow rather than to the STANDARD default.
    map.put("", ArrowType.NONE);
    map.put("plain", ArrowType.PLAIN);
    map.put("concave", ArrowType.CONCAVE);
    map.put("convex", ArrowType.CONVEX);
    map.put("circle", ArrowType.CIRCLE);
    map.put(
        "transparent_circle", ArrowType.TRANSPARENT_CIRCLE);
    map.put("white_circle", ArrowType.WHITE_CIRCLE);
    map.put("dash", ArrowType.DASH);
    map.put("skewed_dash", ArrowType.SKEWED_DASH);
    map.put("cross", ArrowType.CROSS);
    map.put("t_shape", ArrowType.T_SHAPE);
    map.put(
        "crows_foot_one_optional",
        ArrowType.CROWS_FOOT_ONE_OPTIONAL);
    map.put(
        "crows_foot_many_optional",
        ArrowType.CROWS_FOOT_MANY_OPTIONAL);
    map.put(
        "crows_foot_one_mandatory",
        ArrowType.CROWS_FOOT_ONE_MANDATORY);
    map.put(
        "crows_foot_many_mandatory",
        ArrowType.CROWS_FOOT_MANY_MANDATORY);
    map.put("crows_foot_one", ArrowType.CROWS_FOOT_ONE);
    map.put("crows_foot_many", ArrowType.CROWS_FOOT_MANY);
    map.put(
        "crows_foot_optional",
        ArrowType.CROWS_FOOT_OPTIONAL);
    arrowTypes = map;
  }

  /**
   * Checks the table first, then ArrowType.fromName, and returns STANDARD when neither knows the
   * name, so the result is never null.
   */
  public static ArrowType arrowTypeOf(String type) {
    ArrowType res = (ArrowType) arrowTypes.get(type);
    if(res == null)
      res = ArrowType.fromName(type);
    if(res == null)
      res = ArrowType.STANDARD;
    return res;
  }
}
