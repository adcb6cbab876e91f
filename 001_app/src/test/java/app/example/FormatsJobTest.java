package app.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.algorithm.io.AbstractGraphIo;
import app.algorithm.io.GifOutput;
import app.algorithm.io.TgfOutput;
import app.graph.Arc;
import app.overlay.AnchorLocator;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import io.graphml.GmlFormat;

class FormatsJobTest {

    @Test
    void outputModulesWriteEachFormatAndInputModulesReadTheGraphsBack(@TempDir Path dir) throws Exception {
        EditableValue graph = ViewerExample.sampleGraph();
        new Coordinate(graph).setSize(640, 480);
        AbstractGraphIo[] outputs = FormatsExample.outputs();
        for (int i = 0; i < outputs.length; i++) {
            String ext = FormatsExample.EXTENSIONS[i];
            File file = dir.resolve("g." + ext).toFile();
            FormatsExample.run(outputs[i], graph, file);
            assertTrue(file.length() > 0, ext);
            AbstractGraphIo input = FormatsExample.input(ext);
            if (input != null) {
                EditableValue read = new EditableValue();
                FormatsExample.run(input, read, file);
                boolean geometry = !ext.equals("tgf");
                assertEquals(FormatsExample.describe(graph, geometry), FormatsExample.describe(read, geometry), ext);
            } else if (!ext.startsWith("svg"))
                assertNotNull(ImageIO.read(file), ext + " is a picture");
        }
        assertTrue(new String(Files.readAllBytes(dir.resolve("g.svg"))).contains("<svg"));

        TgfOutput tgf = new TgfOutput();
        tgf.getSettings().setBoolean("IGNORE_NODE_LABELS", true);
        File file = dir.resolve("nolabels.tgf").toFile();
        FormatsExample.run(tgf, graph, file);
        assertFalse(new String(Files.readAllBytes(file.toPath())).contains("root"), "the module's option reaches the format");

        GifOutput gif = new GifOutput();
        gif.getSettings().setBoolean("TRANSPARENT_BACKGROUND", true);
        file = dir.resolve("clear.gif").toFile();
        FormatsExample.run(gif, graph, file);
        assertEquals(0, ImageIO.read(file).getRGB(0, 0) >>> 24, "a transparent background");
    }

    @Test
    void gmlKeepsAnAnchorOffsetAtTheSourceEndOfAnEdge() throws Exception {
        EditableValue graph = new EditableValue();
        Arc edge = graph.createDefaultEdge(graph.createNode(0, 0, 30, 30, "a"), graph.createNode(100, 0, 30, 30, "b"));
        graph.getRealizer(edge).setSourceOffset(new AnchorLocator(15, 0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new GmlFormat().write(graph, out);
        EditableValue read = new EditableValue();
        new GmlFormat().read(read, new ByteArrayInputStream(out.toByteArray()));
        assertEquals(15, read.getRealizer(read.firstEdge()).getAnchorLocator().getX(), 1e-9);
        assertEquals(0, read.getRealizer(read.firstEdge()).getTargetAnchorLocator().getX(), 1e-9);
    }

    @Test
    void gmlKeepsTheGraphsAddressWhenTheFileCannotBeOpened(@TempDir Path dir) throws Exception {
        EditableValue graph = new EditableValue();
        URL before = dir.resolve("g.gml").toUri().toURL();
        graph.setUrl(before);
        assertThrows(IOException.class,
                () -> new GmlFormat().read(graph, dir.resolve("missing.gml").toString()));
        assertEquals(before, graph.getUrl());
    }
}
