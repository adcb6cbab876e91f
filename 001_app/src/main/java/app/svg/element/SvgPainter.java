package app.svg.element;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;

import app.overlay.Coordinate;
import app.overlay.EditableValue;
import io.graphml.GraphFormat;
import io.graphml.ViewSettings;

/**
 * SVG output: the graph is painted as its current view shows it (without a view: the whole graph
 * at scale 1, with a margin) into a Batik SVG graphics, which writes the document.
 */
public class SvgPainter extends GraphFormat {
    private boolean antialiasing = true;

    public String getName() {
        return "SVG Format";
    }

    public String getExtension() {
        return "svg";
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    /** Off: the document gets no antialiasing hints. */
    public void setAntialiasing(boolean b) {
        antialiasing = b;
    }

    /** A view of the graph for export, fitted to the whole graph; it is not registered with the graph. */
    public Coordinate createPanel(EditableValue graph) {
        Coordinate view = new Coordinate();
        view.setGraph(graph);
        graph.removeView(view);
        ViewSettings settings = new ViewSettings();
        settings.setGraph(graph);
        settings.applyTo(view);
        return view;
    }

    public void write(EditableValue graph, OutputStream os) throws IOException {
        Coordinate view = graph.getCurrentView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
            view = createPanel(graph);
        Writer out = new OutputStreamWriter(os, "UTF-8");
        paint(view).stream(out, true);
        out.flush();
    }

    /** The SVG graphics holding what the view shows, at the view's size. */
    protected SVGGraphics2D paint(Coordinate view) {
        Document document = SVGDOMImplementation.getDOMImplementation()
                .createDocument(SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
        SVGGraphics2D g = antialiasing ? new SVGGraphics2D(document) : new NoAntialiasGraphics(document);
        int w = Math.max(1, view.getWidth());
        int h = Math.max(1, view.getHeight());
        g.setSVGCanvasSize(new Dimension(w, h));
        Point2D o = view.getOffset();
        double zoom = view.getZoom();
        view.paintArea(g, new Rectangle2D.Double(o.getX(), o.getY(), w / zoom, h / zoom), zoom);
        return g;
    }

    public void read(EditableValue graph, InputStream is) throws IOException {
        throw new IOException(getName() + " cannot be read");
    }
}
