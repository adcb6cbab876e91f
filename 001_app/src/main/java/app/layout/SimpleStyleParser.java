/*
 * Turns a style element read from a graph file into a painter style during deserialization; nodes
 * that do not match the element name and namespace leave the request without a result. Two groups
 * of stroke and colors are read, the border-prefixed attributes giving the normal frame and the
 * plain line and fill attributes the selected variant.
 */
package app.layout;

import java.awt.BasicStroke;
import java.awt.Color;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;
import app.graphml.realizer.ElementUtil;
import app.overlay.Strokes;

public class SimpleStyleParser implements DeserializeListener {

    public void handleDeserialize(DeserializationRequest request) {
        Node parseNode = request.getNode();
        if ("SimpleStyle".equals(parseNode.getLocalName())
                && "http://www.yworks.com/xml/graphml".equals(parseNode.getNamespaceURI())
                && parseNode.getNodeType() == Node.ELEMENT_NODE) {
            Element styleElement = (Element) parseNode;
            // The normal stroke reads borderLineType and borderLineWidth.
            Strokes borderStroke = parseLineStyle(styleElement, "borderLine");
            Color borderColor = null;
            String colorStr = styleElement.getAttribute("borderLineColor");
            // An absent or empty attribute leaves the color null in the style.
            if (!"".equals(colorStr)) {
                borderColor = ElementUtil.parseColor(colorStr);
            }
            Color fillColor = null;
            colorStr = styleElement.getAttribute("borderFillColor");
            if (!"".equals(colorStr)) {
                fillColor = ElementUtil.parseColor(colorStr);
            }

            // The selected stroke reads lineType and lineWidth, and its colors come from lineColor
            // and fillColor.
            Strokes selectedBorderStroke = parseLineStyle(styleElement, "line");
            Color selectedBorderColor = null;
            colorStr = styleElement.getAttribute("lineColor");
            if (!"".equals(colorStr)) {
                selectedBorderColor = ElementUtil.parseColor(colorStr);
            }
            Color selectedFillColor = null;
            colorStr = styleElement.getAttribute("fillColor");
            if (!"".equals(colorStr)) {
                selectedFillColor = ElementUtil.parseColor(colorStr);
            }

            request.setResult(new PainterStyle(
                        borderStroke, borderColor, fillColor,
                        selectedBorderStroke, selectedBorderColor, selectedFillColor));
        }
    }

    /**
     * Builds a stroke only when both the Type and Width attributes under the prefix are present
     * and nonempty; otherwise it returns null and ignores the rest. Malformed numbers throw
     * NumberFormatException out of the handler.
     */
    private static Strokes parseLineStyle(Element styleElement, String propertyPrefix) {
        String type = styleElement.getAttribute(propertyPrefix + "Type");
        String widthStr = styleElement.getAttribute(propertyPrefix + "Width");
        if (!"".equals(type) && !"".equals(widthStr)) {
            float width = Float.parseFloat(widthStr);
            byte dashStyle = parseLineType(type);

            // 127 marks a custom stroke definition
            if (127 == dashStyle) {
                // Cap and join are taken as plain integers in the same code space as these
                // BasicStroke defaults, with no range check here.
                int endCap = BasicStroke.CAP_SQUARE;
                String propertyValue = styleElement.getAttribute(propertyPrefix + "Cap");
                if (!"".equals(propertyValue)) {
                    endCap = Integer.parseInt(propertyValue);
                }

                int lineJoin = BasicStroke.JOIN_ROUND;
                propertyValue = styleElement.getAttribute(propertyPrefix + "Join");
                if (!"".equals(propertyValue)) {
                    lineJoin = Integer.parseInt(propertyValue);
                }

                float miterLimit = 1f;
                propertyValue = styleElement.getAttribute(propertyPrefix + "MiterLimit");
                if (!"".equals(propertyValue)) {
                    miterLimit = Float.parseFloat(propertyValue);
                }

                float dashPhase = 0f;
                propertyValue = styleElement.getAttribute(propertyPrefix + "DashPhase");
                if (!"".equals(propertyValue)) {
                    dashPhase = Float.parseFloat(propertyValue);
                }

                float[] dashArray = null;
                propertyValue = styleElement.getAttribute(propertyPrefix + "Dash");
                if (!"".equals(propertyValue)) {
                    // The dash list is comma separated; example: 4,2 gives the array {4, 2}.
                    String[] dashStrs = propertyValue.split(",");
                    dashArray = new float[dashStrs.length];
                    for (int i = 0; i < dashArray.length; i++) {
                        dashArray[i] = Float.parseFloat(dashStrs[i]);
                    }
                }

                return Strokes.custom(width, endCap, lineJoin, miterLimit, dashArray, dashPhase);
            } else {
                // Predefined styles take an integer width rounded from the parsed value; example:
                // 2.5 becomes 3 and 1.4 becomes 1.
                return Strokes.ofType(Math.round(width), dashStyle);
            }
        }
        return null;
    }

    /**
     * Maps a type name to a dash code; unknown names get the same code as line, and custom selects
     * the branch above.
     */
    private static byte parseLineType(String typeStr) {
        if ("line".equals(typeStr)) {
            return 0;
        } else if ("dashed".equals(typeStr)) {
            return 1;
        } else if ("dotted".equals(typeStr)) {
            return 2;
        } else if ("dashed_dotted".equals(typeStr)) {
            return 3;
        } else if ("custom".equals(typeStr)) {
            return 127;
        } else {
            return 0;
        }
    }

}
