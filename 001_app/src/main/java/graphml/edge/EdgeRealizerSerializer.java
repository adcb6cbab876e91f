/*
 * Writes the appearance of one edge connector as attributes and child elements on the current GML
 * output element. The connector's concrete kind is tested in a fixed order, and only the first
 * matching branch adds its kind-specific attributes. Stroke width, line style, fill, arrows and
 * the reversed-rendering flag follow for every connector, each written only when it differs from
 * its default. A Line element then lists the source end position, each bend point and the target
 * end position. The static name helpers and the arrowNames table turn internal codes into the
 * strings that are written.
 */
package graphml.edge;

import java.io.Externalizable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.config.ClassLookup;
import app.config.Logger;
import app.config.ValueConverter;
import app.graph.Arc;
import app.overlay.ArcConnector;
import app.overlay.ArrowType;
import app.overlay.ConnectionEnd;
import app.overlay.ConnectorBase;
import app.overlay.ElbowConnector;
import app.overlay.EditableValue;
import app.overlay.NodeEdgeIterator;
import app.overlay.PolylineConnector;
import app.overlay.ProfileOwner;
import app.overlay.QuadCurveConnector;
import app.overlay.SplineConnector;
import app.overlay.Strokes;
import io.graphml.GmlFormat;

/**
 * A serializer for {@link app.overlay.ConnectorBase ConnectorBase} objects
 * 
 */
public class EdgeRealizerSerializer implements ObjectWriter {

	/**
	 * Maps each known arrow constant to the name written for it; arrowName falls back to other
	 * rules when a constant is not in the table.
	 */
	static Map arrowNames = new HashMap();
	static {
		arrowNames.put(ArrowType.DELTA, "delta");
		arrowNames.put(ArrowType.STANDARD, "standard");
		arrowNames.put(ArrowType.DIAMOND, "diamond");
		arrowNames.put(ArrowType.SHORT, "short");
		arrowNames.put(ArrowType.WHITE_DELTA, "white_delta");
		arrowNames.put(ArrowType.WHITE_DELTA_BAR, "white_delta_bar");
		arrowNames.put(ArrowType.WHITE_DIAMOND, "white_diamond");
		arrowNames.put(ArrowType.NONE, "none");

		arrowNames.put(ArrowType.PLAIN, "plain");
		arrowNames.put(ArrowType.CONCAVE, "concave");
		arrowNames.put(ArrowType.CONVEX, "convex");

		arrowNames.put(ArrowType.CIRCLE, "circle");
		arrowNames.put(ArrowType.TRANSPARENT_CIRCLE, "transparent_circle");
		arrowNames.put(ArrowType.WHITE_CIRCLE, "white_circle");
		arrowNames.put(ArrowType.DASH, "dash");
		arrowNames.put(ArrowType.SKEWED_DASH, "skewed_dash");
		arrowNames.put(ArrowType.CROSS, "cross");
		arrowNames.put(ArrowType.T_SHAPE, "t_shape");
		arrowNames.put(ArrowType.CROWS_FOOT_ONE_OPTIONAL, "crows_foot_one_optional");
		arrowNames.put(ArrowType.CROWS_FOOT_MANY_OPTIONAL, "crows_foot_many_optional");
		arrowNames.put(ArrowType.CROWS_FOOT_ONE_MANDATORY, "crows_foot_one_mandatory");
		arrowNames.put(ArrowType.CROWS_FOOT_MANY_MANDATORY, "crows_foot_many_mandatory");
		arrowNames.put(ArrowType.CROWS_FOOT_ONE, "crows_foot_one");
		arrowNames.put(ArrowType.CROWS_FOOT_MANY, "crows_foot_many");
		arrowNames.put(ArrowType.CROWS_FOOT_OPTIONAL, "crows_foot_optional");
	}

	/**
	 * Expects a ConnectorBase; the source and target end positions are looked up here but used
	 * only as the first and last points of the Line element.
	 */
	public void write(Object object, GmlOutput out) throws IOException {
		ConnectorBase con = (ConnectorBase) object;
		Arc edge = con.getEdge();
		EditableValue graph = (EditableValue) edge.getGraph();
		ConnectionEnd source = graph.getConnectionEnd(edge.getSource());
		ConnectionEnd target = graph.getConnectionEnd(edge.getTarget());

		// This is an if-else chain, so a connector matching several of these types gets only the
		// attributes of the first branch it matches.
		if (con instanceof ArcConnector) {
			out.writeAttribute("type", "arc");
		} else if (con instanceof SplineConnector) {
			out.writeAttribute("type", "spline");
		} else if (con instanceof PolylineConnector) {
			out.writeAttribute("type", "bezier");
		} else if (con instanceof QuadCurveConnector) {
			out.writeAttribute("type", "quadCurve");
			out.writeNumberAttribute("quadCurveStraightness",
					((QuadCurveConnector) con).getQuadCurveStraightness());
		} else if (con instanceof ProfileOwner) {
			ProfileOwner profileOwner = (ProfileOwner) con;
			out.writeAttribute("customconfiguration", profileOwner.getCustomConfiguration());

			Object userData = profileOwner.getUserData();
			if (userData != null) {
				try {
					// The value is converted before either attribute is written, so a converter
					// that throws leaves out both userdata attributes and the failure is only
					// logged.
					String converted = ClassLookup.getInstance().getConverter(userData,
							userData.getClass());
					out.writeAttribute("userdataclass", encodeValue(userData.getClass().getName()));
					out.writeAttribute("userdata", converted);
				} catch (Exception ex) {

					Logger.log("Could not write userdata " + userData + " " + ex);
				}
			}

			Set styleProperties = profileOwner.getStyleProperties();
			if (styleProperties.size() > 0) {
				out.startElement("styleproperties");

				Iterator it = styleProperties.iterator();
				while (it.hasNext()) {
					out.startElement("property");
					// Each entry's key is cast to String for the name; a null value yields a
					// property element holding just the name.
					Map.Entry entry = (Map.Entry) it.next();
					out.writeAttribute("name", (String) entry.getKey());
					Object value = entry.getValue();

					if (value != null) {
						ValueConverter converter = ClassLookup.getInstance().findConverter(
								value.getClass());

						// A registered converter takes precedence over Externalizable encoding; a
						// value with neither gets a property element that has no value attribute.
						if (converter != null) {
							out.writeAttribute("valueClass",
									encodeValue(value.getClass().getName()));
							out.writeAttribute("value", converter.convert(value, value.getClass()));
						} else if (value instanceof Externalizable) {

							out.writeAttribute("binaryValue",
									NodeBox.getInstance().encode(value, value.getClass()));
						} else {
							Logger.log("Could not write style properties " + value);
						}
					}

					out.endElement();
				}

				out.endElement();
			}
		} else if (con instanceof ElbowConnector) {
			ElbowConnector elbow = (ElbowConnector) con;
			if (elbow.getOrthogonal()) {
				out.writeAttribute("smoothBends", true);
			}
		}

		Strokes strokes = con.getStrokes();
		// Width is truncated to an int, so 2.5 is written as 2, and the default width of 1 is
		// omitted.
		if (strokes.getLineWidth() != 1f) {
			out.writeNumberAttribute("width", (int) strokes.getLineWidth());
		}
		if (strokes.getLineType() != 0) {
			out.writeAttribute("style", lineTypeName(strokes.getLineType()));
		}
		if (con.getFillColor() != null) {
			out.writeAttribute("fill", GmlFormat.colorToHex(con.getFillColor()));
		}
		ArrowType arrow = con.getSourceArrow();
		if (arrow != ArrowType.NONE) {
			out.writeAttribute("sourceArrow", arrowName(arrow));
		}
		arrow = con.getTargetArrow();
		if (arrow != ArrowType.NONE) {
			out.writeAttribute("targetArrow", arrowName(arrow));
		}
		if (con.isReversedPathRendering()) {
			out.writeAttribute("reversedPathRendering", true);
		}

		if (con instanceof ArcConnector) {
			ArcConnector arc = (ArcConnector) con;

			out.writeAttribute("arcType", heightModeName(arc.getMode()));
			out.writeNumberAttribute("arcHeight", arc.getHeight());
			out.writeNumberAttribute("arcRatio", arc.getRatio());

		}
		// With no bend points no Line element is written, so the endpoints are left out too; with
		// two bends the element holds four points.
		if (con.getPointCount() > 0) {
			out.startElement("Line");
			out.startElement("point");
			out.writeNumberAttribute("x", source.getX());
			out.writeNumberAttribute("y", source.getY());
			out.endElement();
			NodeEdgeIterator cur = con.getPointCursor();
			while (cur.isValid()) {
				out.startElement("point");
				out.writeNumberAttribute("x", cur.current().getX());
				out.writeNumberAttribute("y", cur.current().getY());
				out.endElement();
				cur.next();
			}
			out.startElement("point");
			out.writeNumberAttribute("x", target.getX());
			out.writeNumberAttribute("y", target.getY());
			out.endElement();
			out.endElement();
		}
	}

	protected String encodeValue(String value) {
		return NodeBox.encode(value);
	}

	/**
	 * Only 0 means fixed height; every other byte, such as 1 or 5, yields fixedRatio.
	 */
	public static String heightModeName(byte hm) {
		String s = "fixedRatio";
		if (hm == 0) {
			s = "fixedHeight";
		}
		return s;
	}

	/**
	 * Table names win; a constant missing from the table uses its own name when its type is 0, and
	 * otherwise defaults to standard.
	 */
	public static String arrowName(ArrowType a) {
		String s = "standard";
		Object object = arrowNames.get(a);
		if (object != null) {
			s = object.toString();
		} else if (a.getType() == 0) {
			s = a.getName();
		}
		return s;
	}

	/**
	 * Codes 0 to 3 map to line, dashed, dotted and dashed_dotted; any other code, such as 7,
	 * yields line.
	 */
	public static String lineTypeName(byte lt) {
		String s = "line";
		switch (lt) {
		case 0:
			s = "line";
			break;
		case 1:
			s = "dashed";
			break;
		case 2:
			s = "dotted";
			break;
		case 3:
			s = "dashed_dotted";
		}
		return s;
	}
}
