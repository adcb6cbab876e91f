package app.example;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.algorithm.io.AbstractGraphIo;
import app.algorithm.io.BmpImageIoOutput;
import app.algorithm.io.GifOutput;
import app.algorithm.io.GmlInput;
import app.algorithm.io.GmlOutput;
import app.algorithm.io.JpgOutput;
import app.algorithm.io.PngImageIoOutput;
import app.algorithm.io.TgfInput;
import app.algorithm.io.TgfOutput;
import app.algorithm.io.XgmlInput;
import app.algorithm.io.XgmlOutput;
import app.algorithm.io.YgfInput;
import app.algorithm.io.YgfOutput;
import app.graph.NodeIterator;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.svg.export.SvgExporter;
import app.svg.export.SvgzExporter;

/**
 * The file formats through their input and output modules (job "formats" of {@link LibraryExamples}):
 * the viewer's sample graph written to GML, XGML, TGF, YGF, PNG, BMP, JPEG, GIF, SVG and SVGZ in a
 * folder (system property {@code formats.dir}, else a new temporary one; the pictures are of a view of
 * the graph), the graph formats read back
 * with their input modules and compared, the pictures read back with {@code javax.imageio}; then TGF
 * again with the output module's option IGNORE_NODE_LABELS.
 */
class FormatsExample {
    static final String[] EXTENSIONS = {"gml", "xgml", "tgf", "ygf", "png", "bmp", "jpg", "gif", "svg", "svgz"};

    static AbstractGraphIo[] outputs() {
        return new AbstractGraphIo[] {new GmlOutput(), new XgmlOutput(), new TgfOutput(), new YgfOutput(),
                new PngImageIoOutput(), new BmpImageIoOutput(), new JpgOutput(), new GifOutput(), new SvgExporter(),
                new SvgzExporter()};
    }

    /** The input module of a graph format, or null for a picture. */
    static AbstractGraphIo input(String extension) {
        if (extension.equals("gml"))
            return new GmlInput();
        if (extension.equals("xgml"))
            return new XgmlInput();
        if (extension.equals("tgf"))
            return new TgfInput();
        if (extension.equals("ygf"))
            return new YgfInput();
        return null;
    }

    /** Runs the module on the graph with the file as its URL: writes or reads it, by the module's mode. */
    static void run(AbstractGraphIo module, EditableValue graph, File file) throws IOException {
        module.setUrl(file.toURI().toURL());
        module.runSync(graph);
    }

    /** Each node as its label, and with geometry its box. */
    static String describe(EditableValue graph, boolean geometry) {
        StringBuilder s = new StringBuilder();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            ConnectionEnd r = graph.getRealizer(it.getFirst());
            s.append(' ').append(r.getLabelText());
            if (geometry)
                s.append('@').append(r.getX()).append(',').append(r.getY()).append(',').append(r.getWidth()).append('x').append(r.getHeight());
        }
        return graph.nodeCount() + " nodes, " + graph.edgeCount() + " edges:" + s;
    }

    static void run() throws IOException {
        String dir = System.getProperty("formats.dir");
        File folder = dir != null ? new File(dir) : Files.createTempDirectory("formats").toFile();
        folder.mkdirs();
        EditableValue graph = ViewerExample.sampleGraph();
        // the pictures are of the graph's view
        Coordinate view = new Coordinate(graph);
        view.setSize(640, 480);
        view.fitContent();
        AbstractGraphIo[] outputs = outputs();
        for (int i = 0; i < outputs.length; i++) {
            File file = new File(folder, "example." + EXTENSIONS[i]);
            run(outputs[i], graph, file);
            System.out.println(outputs[i].getName() + " wrote " + file + " (" + file.length() + " bytes)");
            AbstractGraphIo input = input(EXTENSIONS[i]);
            if (input != null) {
                EditableValue read = new EditableValue();
                run(input, read, file);
                boolean geometry = !EXTENSIONS[i].equals("tgf");
                System.out.println("  " + input.getName() + " read " + describe(read, geometry) + (describe(read, geometry)
                        .equals(describe(graph, geometry)) ? " (as written)" : " (differs from " + describe(graph, geometry) + ")"));
            } else if (EXTENSIONS[i].startsWith("svg")) {
                System.out.println("  " + (EXTENSIONS[i].equals("svgz") ? "gzipped " : "") + "SVG document");
            } else {
                BufferedImage image = ImageIO.read(file);
                System.out.println("  " + image.getWidth() + "x" + image.getHeight() + " picture");
            }
        }
        TgfOutput tgf = new TgfOutput();
        tgf.getSettings().setBoolean("IGNORE_NODE_LABELS", true);
        File file = new File(folder, "nolabels.tgf");
        run(tgf, graph, file);
        System.out.println("TGF with IGNORE_NODE_LABELS:\n" + new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
