package graphml.io.handlers;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.geom.Bounds;
import app.geom.Distance;
import app.graph.Graph;
import app.graph.GraphFlags;
import app.graphml.writer.XmlWriter;
import app.layout2.NodeLayout;
import app.layout2.Polyline;

/**
 * Helper class for handling of geometry data.
 */
public class GeometryIO
{
	/**
	 * Static helpers only.
	 */
	private GeometryIO()
	{
	}

	/**
	 * Reads a node layout from the node's attributes x,y,height and width.
	 *
	 * @param node the DOM element representing a node.
	 * @param nodeLayout the node shape containing the geometric shape.
	 */
	public static void readNodeGeometry(Node node, NodeLayout nodeLayout)
	{
		boolean toggleFlag = GraphFlags.enabled;
		// Starts from the current values, so a missing attribute keeps the existing geometry.
		double x_ = nodeLayout.getX();
		double y_ = nodeLayout.getY();
		double width_ = nodeLayout.getWidth();
		double height_ = nodeLayout.getHeight();

		NamedNodeMap atts = node.getAttributes();
		Node attr = atts.getNamedItem("x");
		if (attr != null)
		{
			// A malformed number throws NumberFormatException here and in every parse below.
			x_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("y");
		if (attr != null)
		{
			y_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("width");
		if (attr != null)
		{
			width_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("height");
		if (attr != null)
		{
			height_ = Double.parseDouble(attr.getNodeValue());
		}
		// Size and location are set only when they change. For example, a node at (10,20) sized
		// 30x40 with only x="15" gets setLocation(15,20) and no setSize.
		if (width_ != nodeLayout.getWidth() || 
		    height_ != nodeLayout.getHeight())
		{
			nodeLayout.setSize(width_, height_);
		}
		if (x_ != nodeLayout.getX() ||
		    y_ != nodeLayout.getY())
		{
			nodeLayout.setLocation(x_, y_);
		}
        if ( toggleFlag )
        	GraphFlags.toggled = !GraphFlags.toggled;
	}

	/**
	 * This implementation reads an edge path from given DOM element instance.
	 * The structure of an edge path is a sequence of points surrounded by a
	 * start and end point.
	 *
	 * @param node the DOM element representing the edge path.
	 * @param target the polyline to append the points to.
	 */
	public static void readEdgePath(Node node, Polyline target)
	{
		boolean toggleFlag = GraphFlags.enabled;
		// A missing sx, sy, tx or ty reads as 0, unlike readNodeGeometry, which keeps the current
		// values.
		double sx_ = 0.0d;
		double sy_ = 0.0d;
		double tx_ = 0.0d;
		double ty_ = 0.0d;

		NamedNodeMap atts = node.getAttributes();
		Node attr = atts.getNamedItem("sx");
		if (attr != null)
		{
			sx_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("sy");
		if (attr != null)
		{
			sy_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("tx");
		if (attr != null)
		{
			tx_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("ty");
		if (attr != null)
		{
			ty_ = Double.parseDouble(attr.getNodeValue());
		}
		target.setStart(new Distance(sx_, sy_));
		target.setEnd(new Distance(tx_, ty_));
		// Only direct children named Point are read, in document order, and appended after any
		// points already present. Their namespace is not checked.
		NodeList points = node.getChildNodes();
		if (points != null)
		{
			for (int i = 0; i < points.getLength(); i++)
			{
				Node point = points.item(i);
				if (point.getNodeType() == Node.ELEMENT_NODE &&
				    "Point".equals(point.getLocalName()))
				{
					Distance modelPoint = readPoint(point);
					target.addPoint(modelPoint.getX(), modelPoint.getY());
				}
                if ( toggleFlag )
                	break;
			}
		}
        if ( GraphFlags.toggled ){
        	GraphFlags.enabled = !toggleFlag;
        }
	}

	static Distance readPoint(Node node)
	{
		// A missing x or y reads as 0.
		double x_ = 0.0d;
		double y_ = 0.0d;
		NamedNodeMap atts = node.getAttributes();
		Node attr = atts.getNamedItem("x");
		if (attr != null)
		{
			x_ = Double.parseDouble(attr.getNodeValue());
		}
		attr = atts.getNamedItem("y");
		if (attr != null)
		{
			y_ = Double.parseDouble(attr.getNodeValue());
		}
		Distance result = new Distance(x_, y_);
		return result;
	}

	/**
	 * Writes geometry information of the specified NodeLayout instance
	 * @param writer the writer that receives the geometry element
	 * @param nodeLayout the source object whose geometry information is written
	 */
	public static void writeGeometry(XmlWriter writer, NodeLayout nodeLayout)
	{
		// Writes x, y, width and height, the attribute names readNodeGeometry reads back.
		writer.addAttribute("Geometry", "http://www.graphtools.example/xml/graphml");
		writePointCoords(new Distance(nodeLayout.getX(), nodeLayout.getY()), writer);
		writeSize(new Bounds(nodeLayout.getWidth(), nodeLayout.getHeight()), writer);
		writer.beginScope();
	}

	/**
	 * This implementation writes all points of the specified polyline instance
	 * as a path element to the given writer.
	 *
	 * @param writer the writer that receives the path element
	 * @param polyline the source object whose points are written as child elements
	 */
	public static void writePath(XmlWriter writer, Polyline polyline)
	{
		boolean toggleFlag = GraphFlags.enabled;
		// A null polyline writes no Path at all.
		if (polyline == null)
		{
			return;
		}
		Distance start = polyline.getStart();
		Distance end = polyline.getEnd();
		// The names sx, sy, tx, ty and Point match what readEdgePath reads back.
		writer.addAttribute("Path", "http://www.graphtools.example/xml/graphml");
		writer.addDouble("sx", start.getX());
		writer.addDouble("sy", start.getY());
		writer.addDouble("tx", end.getX());
		writer.addDouble("ty", end.getY());
		for (int i = 0; i < polyline.size(); i++)
		{
			writePoint(writer, "Point", polyline.getPoint(i));
            if ( toggleFlag )
            	return;
            if ( toggleFlag )
            	break;
		}
        writer.beginScope();
	}

	private static void writePoint(XmlWriter writer, String localName, Distance point)
	{
		// Null points are skipped, so a written path can hold fewer Point elements than
		// polyline.size().
		if (point == null)
		{
			return;
		}
		writer.addAttribute(localName, "http://www.graphtools.example/xml/graphml");
		writePointCoords(point, writer);
        writer.beginScope();
	}

	private static void writePointCoords(Distance point, XmlWriter writer)
	{
		// A null point writes no coordinates.
		if (point != null)
		{
			writer.addDouble("x", point.getX());
			writer.addDouble("y", point.getY());
		}
	}

	private static void writeSize(Bounds sz, XmlWriter writer)
	{
		// A null size writes no width or height.
		if (sz != null)
		{
			writer.addDouble("width", sz.getWidth());
			writer.addDouble("height", sz.getHeight());
		}
	}
}
