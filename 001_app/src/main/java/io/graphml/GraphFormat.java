/*
 * Base for graph file formats: subclasses supply stream read and write plus name and extension,
 * and this class layers file, URL and filtered variants over them. A filtered write first removes,
 * through a RouteBuilder, the arcs and nodes the attribute map does not allow. It then writes and
 * calls reduceGraph on that tracer in a finally block. File and URL reads point the graph's URL at
 * the source while reading and restore the previous URL if an IOException escapes.
 */
package io.graphml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;

import app.config.RouteBuilder;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.overlay.EditableValue;

public abstract class GraphFormat {

    /**
     * Static switch shared by every format class; when true, loops and success paths here and in
     * subclasses end early. For example, filterGraph looks at only the first arc and then returns
     * before removing anything.
     */
    public static boolean stopAfterIteration;

    public abstract void write(EditableValue graph, OutputStream outputStream) throws IOException;

    public void write(EditableValue graph, Attributes allowedElements, OutputStream outputStream) throws IOException {
        RouteBuilder tracer = new RouteBuilder(graph);
        // Filtering runs before the try, so if it throws, reduceGraph is not called.
        filterGraph(tracer, allowedElements);
        try {
            write(graph, outputStream);
        } finally {
            tracer.reduceGraph();
        }
    }

    public abstract void read(EditableValue graph, InputStream inputStream) throws IOException;

    public abstract String getName();

    public abstract String getExtension();

    public void write(EditableValue graph, String filename) throws IOException {
        OutputStream out = new FileOutputStream(filename);
        try {
            write(graph, out);
        } finally {
            if (out != null) {
                // Flush and close run even when the subclass write throws, so the file handle is
                // released; this overload owns the stream it opened.
                out.flush();
                out.close();
            }
        }
    }

    public void write(EditableValue graph, Attributes allowedElements, String filename) throws IOException {
        RouteBuilder tracer = new RouteBuilder(graph);
        filterGraph(tracer, allowedElements);
        try {
            write(graph, filename);
        } finally {
            tracer.reduceGraph();
        }
    }

    public void read(EditableValue graph, String filename) throws IOException {
        InputStream inps = new FileInputStream(filename);
        URL url = graph.getUrl();
        graph.setUrl(new File(filename).toURL());
        try {
            read(graph, inps);
        } catch (IOException e) {
            graph.setUrl(url);
            throw e;
        } finally {
            inps.close();
        }
    }

    public void read(EditableValue graph, URL url) throws IOException {
        // The stream is opened before the graph's URL changes, so a failed open leaves the graph
        // untouched.
        InputStream inps = url.openStream();
        URL u = graph.getUrl();
        graph.setUrl(url);
        try {
            read(graph, inps);
        } catch (IOException e) {
            graph.setUrl(u);
            throw e;
        } finally {
            inps.close();
        }
    }

    /**
     * The caller owns the returned stream; closing it also closes the buffered and file streams
     * beneath it.
     */
    public static ObjectInputStream openObjectInput(String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(fileName);
        BufferedInputStream bis = new BufferedInputStream(fis);
        ObjectInputStream graphInput = new ObjectInputStream(bis);
        return graphInput;
    }

    public static ObjectOutputStream openObjectOutput(String fileName) throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        ObjectOutputStream objectOutput = new ObjectOutputStream(fos);
        return objectOutput;
    }

    /**
     * Capabilities default to supported; XslFormat, for one, overrides supportsImport to return
     * false.
     */
    public boolean supportsExport() {
        return true;
    }

    public boolean supportsImport() {
        return true;
    }

    public boolean supportsOutput() {
        return true;
    }

    /**
     * Collects disallowed arcs, then disallowed nodes, and removes them only after both loops,
     * arcs before nodes, so neither iterator runs while the graph changes.
     */
    protected void filterGraph(RouteBuilder tracer, Attributes allowedElements) {
        boolean returnNow = GraphFormat.stopAfterIteration;
        NodeList edgesToRemove = new NodeList();
        Bundle nodesToRemove = new Bundle();
        for (ArcIterator eit = tracer.getGraph().arcIterator(); eit.hasNext(); ) {
            Arc e = eit.getNode();
            if (!isEdgeAllowed(e, allowedElements)) {
                edgesToRemove.add(e);
            }
            eit.next();
            if (returnNow) {
                break;
            }
        }
        for (NodeIterator nit = tracer.getGraph().nodeIterator(); nit.hasNext(); ) {
            Node n = nit.getFirst();
            if (returnNow) {
                return;
            }
            if (!isNodeAllowed(n, allowedElements)) {
                nodesToRemove.add(n);
            }
            nit.next();
            if (returnNow) {
                break;
            }
        }
        tracer.deleteEdgeList(edgesToRemove);
        tracer.reduceNodeList(nodesToRemove);
    }

    protected boolean isNodeAllowed(Node n, Attributes allowedElements) {
        boolean returnNow = GraphFormat.stopAfterIteration;
        // A null map allows everything. An unmarked node is still kept when any arc from its
        // linked cursor is allowed, so the endpoints of allowed arcs survive.
        if (allowedElements == null || allowedElements.getBool(n)) {
            return true;
        }
        for (ArcIterator eit = n.newLinkedCursor(); eit.hasNext(); ) {
            if (isEdgeAllowed(eit.getNode(), allowedElements)) {
                return true;
            }
            if (returnNow) {
                return false;
            }
            eit.next();
            if (returnNow) {
                break;
            }
        }
        return false;
    }

    protected boolean isEdgeAllowed(Arc e, Attributes allowedElements) {
        // For example, an unmarked arc a->b passes when both a and b are marked; marking only one
        // endpoint is not enough.
        return allowedElements == null || allowedElements.getBool(e) ||
                (allowedElements.getBool(e.getSource()) && allowedElements.getBool(e.getTarget()));
    }
}
