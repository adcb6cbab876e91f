/*
 * Gzip-wrapped GraphML: reads inflate the input before the inherited GraphMLIO reader sees it, and
 * writes deflate the inherited output.
 */
package io.graphml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import app.overlay.EditableValue;

public class GraphMLZipFormat extends GraphMLIO {
    public String getName() {
        return "Zipped GraphML file";
    }

    public String getExtension() {
        return "graphmlz";
    }

    public void read(EditableValue graph, InputStream inputStream) throws IOException {
        super.read(graph, new GZIPInputStream(inputStream));
    }

    public void write(EditableValue graph, OutputStream outputStream) throws IOException {
        GZIPOutputStream gzos = new GZIPOutputStream(outputStream);
        super.write(graph, gzos);
        // finish writes the gzip trailer without closing the caller's stream, which the caller
        // still owns.
        gzos.finish();
    }
}
