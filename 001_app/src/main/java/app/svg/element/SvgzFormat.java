package app.svg.element;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import app.overlay.EditableValue;

/**
 * Gzipped SVG output.
 */
public class SvgzFormat extends SvgPainter {
    public String getName() {
        return "SVGZ Format";
    }

    public String getExtension() {
        return "svgz";
    }

    public void write(EditableValue graph, OutputStream os) throws IOException {
        GZIPOutputStream zip = new GZIPOutputStream(os);
        super.write(graph, zip);
        zip.finish();
    }
}
