/*
 * Reads and writes the XML variant of GML under the xgml extension. Writing streams the graph
 * through a factory-made GmlWriter into a PrintGmlOutput framed by an xgml element. Every read
 * overload ends in a SAX InputSource that GraphMLReader parses, using a handler the parser factory
 * builds for the target graph.
 */
package io.graphml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URL;

import org.xml.sax.InputSource;

import app.config.Logger;
import app.overlay.EditableValue;
import graphml.edge.GmlOutput;
import graphml.edge.GmlWriter;
import graphml.edge.GraphMLReader;
import graphml.edge.GraphmlWriter;
import graphml.edge.PrintGmlOutput;

/**
 * This class handles the XGML (XML based GML) file format.
 */
public class GmlXmlFormat extends GmlFormat {

    public String getName() {
        return "GML/XML Format";
    }

    public String getExtension() {
        return "xgml";
    }

    public void write(EditableValue graph, OutputStream outputStream) throws IOException {
        PrintWriter pw = new PrintWriter(outputStream);
        GmlOutput output = new PrintGmlOutput(pw);
        GmlWriter gmlWriter = getWriterFactory().create();
        Logger.info(this, "saving in xgml format....");
        output.begin("xgml");
        gmlWriter.write(graph, output);
        output.end();
        // PrintWriter buffers, so without this flush the output may not reach the stream; the
        // stream itself is left open for the caller.
        pw.flush();
    }

    /**
     * Unlike the InputStream overload, this path does not bracket parsing with beginUpdate and
     * endUpdate.
     */
    protected void read(EditableValue graph, Reader in) throws IOException {
        read(graph, new InputSource(in));
    }

    public void read(EditableValue graph, InputStream inputStream) throws IOException {
        graph.beginUpdate();
        try {
            read(graph, new InputSource(inputStream));
        } finally {
            // Runs even when parsing throws, so the graph's update bracket is closed on failure
            // too.
            graph.endUpdate();
        }
    }

    protected void read(EditableValue graph, InputSource source) throws IOException {
        GraphmlWriter handler = getParserFactory().createHandler(graph);
        GraphMLReader parser = new GraphMLReader(handler);
        parser.parse(source);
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


}
